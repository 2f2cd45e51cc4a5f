/*
 * Keeps a queue of decoded frames and refills it in batches. When the queue runs low,
 * preloadNextFrame asks the frame decoder for the index after the last queued frame. The decoded
 * batch comes back through appendDecodedFrames, which numbers and appends it. Indexes wrap around
 * once the total frame count, loopLength, is known.
 */
package miuix.graphics.gif;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import miuix.io.ResettableInputStream;

public class DecodeGifImageHelper {

    public long cacheSize = 1 * 1024 * 1024;
    public List<GifFrame> frames = new ArrayList<>();
    public int loopLength;
    DecodeGifFrames frameDecoder;
    private int frameLimit;

    /**
     * Throws on an empty list, so callers need at least one queued frame.
     */
    private int lastFrameIndex() {
        return frames.get(frames.size() - 1).index;
    }

    /**
     * loopLength stays 0 until a decoder finishes the whole image, so indexes grow unwrapped until
     * then; with loopLength 10, index 10 wraps to 0.
     */
    private int wrapIndex(int index) {
        if (loopLength == 0) {
            return index;
        } else {
            return index % loopLength;
        }
    }

    public void preloadNextFrame() {
        int frameCount = frames.size();
        boolean allowPreload = false;
        // request more frames once the buffered ones run low
        if (frameLimit <= 3) {
            allowPreload = (frameCount <= 2);
        } else {
            // For example, a limit of 8 requests more when 4 or fewer frames remain.
            allowPreload = (frameCount <= frameLimit / 2);
        }
        if (allowPreload) {
            int requestIndex = wrapIndex(lastFrameIndex() + 1);
            frameDecoder.requestFrame(requestIndex);
        }
    }

    public boolean appendDecodedFrames(GifDecodeResult decodeResult) {
        boolean succeeded = true;
        if (!decodeResult.success || decodeResult.decoder == null) {
            return false;
        }
        GifDecoder decoder = decodeResult.decoder;
        Log.d("dumpFrameIndex",  String.format("Thread#%d: decoded %d frames [%s] [%d]",
                   Thread.currentThread().getId(), decodeResult.decoder.getFrameCount(),
                   decodeResult.success, loopLength));

        if (decoder.isDecodeFinished()) {
            loopLength = decoder.getTotalFrameCount();
        }
        final int decodedFrames = decoder.getFrameCount();
        if (decodedFrames > 0) {
            int lastIndex = lastFrameIndex();
            for (int i = 0; i < decodedFrames; i++) {
                Bitmap b = decoder.getFrame(i);
                int d = decoder.getDelay(i);
                // Example: last index 4, three new frames and loopLength 6 give indexes 5, 0 and
                // 1.
                int nextIndex = wrapIndex(lastIndex + 1 + i);
                frames.add(new GifFrame(b, d, nextIndex));
            }
        }
        return succeeded;
    }

    public static GifDecodeResult decodeGif(ResettableInputStream stream, long param, int request) {
        GifDecodeResult ret = new GifDecodeResult();
        ret.decoder = null;
        ret.success = false;
        try {
            // rewind
            stream.reset();
        } catch (IOException e) {
            // A stream that cannot rewind yields a null decoder and success false, which
            // appendDecodedFrames rejects.
            return ret;
        }
        ret.decoder = new GifDecoder();
        GifDecoder dec = ret.decoder;
        dec.setStartFrame(request);
        dec.setMaxDecodeSize(param);
        // A read status of 0 counts as success; the decoder starts at the requested frame and is
        // capped by the given size.
        ret.success = (dec.read(stream) == 0);
        try {
            stream.close();
        } catch (IOException e) {
            // nothing serious
        }
        return ret;
    }

    public static class GifFrame {
        public Bitmap bitmap;
        public int delay;
        public int index;

        public GifFrame(Bitmap bm, int dly, int idx) {

            this.bitmap = bm;
            this.delay = dly;
            this.index = idx;
        }
    }

    public static class GifDecodeResult {
        public GifDecoder decoder;
        public boolean success;
    }
}
