package miuix.graphics.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for miuix's GifDecoder (outside SDK, not served by any registry): decodes a run of GIF
 * frames with Glide's StandardGifDecoder, from a start frame until the frames reach a byte budget
 * or the GIF ends.
 */
public class GifDecoder {
    private int startFrame;
    private long maxDecodeSize = Long.MAX_VALUE;
    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();
    private int totalFrameCount;
    private boolean decodeFinished;

    public void setStartFrame(int startFrame) {
        this.startFrame = startFrame;
    }

    /**
     * Bytes of frame bitmaps one read may keep; at least one frame is kept.
     */
    public void setMaxDecodeSize(long maxDecodeSize) {
        this.maxDecodeSize = maxDecodeSize;
    }

    /**
     * 0 on success, otherwise Glide's GifDecoder status (format or open error).
     */
    public int read(InputStream in) {
        StandardGifDecoder decoder = new StandardGifDecoder(new BitmapProvider());
        int status = decoder.read(in, 0);
        if (status != com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OK) {
            return status;
        }
        totalFrameCount = decoder.getFrameCount();
        long size = 0;
        // Earlier frames are decoded too: a frame is drawn over the ones before it.
        for (int i = 0; i < totalFrameCount; i++) {
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (i < startFrame || frame == null) {
                continue;
            }
            if (!frames.isEmpty() && size + frame.getByteCount() > maxDecodeSize) {
                return status;
            }
            size += frame.getByteCount();
            frames.add(frame);
            delays.add(decoder.getDelay(i));
        }
        decodeFinished = true;
        return status;
    }

    /**
     * Frames decoded by the last read.
     */
    public int getFrameCount() {
        return frames.size();
    }

    public Bitmap getFrame(int index) {
        return frames.get(index);
    }

    /**
     * Milliseconds the frame shows.
     */
    public int getDelay(int index) {
        return delays.get(index);
    }

    /**
     * Whether the last read went on to the GIF's last frame.
     */
    public boolean isDecodeFinished() {
        return decodeFinished;
    }

    /**
     * Frames in the whole GIF.
     */
    public int getTotalFrameCount() {
        return totalFrameCount;
    }

    private static class BitmapProvider implements com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
