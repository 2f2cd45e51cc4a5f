/*
 * Plays an animated image through AnimationDrawable, swapping in decoded frames as it goes. Each
 * selectDrawable call first takes the oldest buffered frame from the helper, puts it as a bitmap
 * into the chosen child slot and records its delay, then lets the superclass show it. The recorded
 * delays replace the added durations both in getDuration and in scheduleSelf timing.
 * setConstantState must have run before any selection, because the child slots come from the
 * stored container state.
 */
package miuix.graphics.drawable;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.os.SystemClock;

import java.util.ArrayList;

import miuix.graphics.gif.DecodeGifImageHelper;

public class GifAnimationDrawable extends AnimationDrawable {

    private final DecodeGifImageHelper frameDecoder = new DecodeGifImageHelper();
    private int currentIndex;
    private Resources resources;
    private DrawableContainerState containerState;

    private ArrayList<Integer> durations = new ArrayList<>();
    private ArrayList<Integer> originalDurations = new ArrayList<>();

    private void showFrame(int frame) {
        if (frameDecoder.frames.isEmpty()) {
            return;
        }
        // The head is dropped only when another frame is queued, so the list never empties and the
        // last frame repeats until more arrive; preloadNextFrame relies on that nonempty list.
        DecodeGifImageHelper.GifFrame gifFrame = frameDecoder.frames.get(0);
        if (frameDecoder.frames.size() > 1) {
            frameDecoder.frames.remove(0);
        }
        frameDecoder.preloadNextFrame();
        BitmapDrawable drawable = new BitmapDrawable(resources, gifFrame.bitmap);
        containerState.getChildren()[frame] = drawable;
        durations.set(frame, gifFrame.delay);
    }

    @Override
    public final void addFrame(Drawable frame, int duration) {
        // The lists hold the frame before the superclass selects it, since showFrame sets its
        // duration.
        durations.add(duration);
        originalDurations.add(duration);
        super.addFrame(frame, duration);
    }

    @Override
    public final int getDuration(int i) {
        return durations.get(i);
    }

    @Override
    public final void scheduleSelf(Runnable what, long when) {
        // replace the duration given at addFrame with the decoded frame's delay
        if (when == SystemClock.uptimeMillis() + originalDurations.get(currentIndex)) {
            // Example: a frame added with 100 ms and decoded with a 40 ms delay turns a time of
            // now + 100 into now + 40.
            when = SystemClock.uptimeMillis() + durations.get(currentIndex);
        }
        super.scheduleSelf(what, when);
    }

    @Override
    public final boolean selectDrawable(int index) {
        showFrame(index);
        currentIndex = index;
        return super.selectDrawable(index);
    }

    @Override
    protected final void setConstantState(DrawableContainer.DrawableContainerState state) {
        super.setConstantState(state);
        containerState = state;
    }
}
