/*
 * Handler that decodes frames on request and reports back to a callback handler. A non-null result
 * marks a pending request; takeResult hands it over and clears it, which lets requestFrame send
 * again.
 */
package miuix.graphics.gif;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import miuix.io.ResettableInputStream;

class DecodeGifFrames extends Handler {

    HandlerThread decodeThread;

    private ResettableInputStream stream;
    private Handler callbackHandler;
    private long cacheSize;

    DecodeGifImageHelper.GifDecodeResult result;

    public void requestFrame(int index) {
        if (result != null) { // decoding now
            return;
        }
        // Set before sending, so repeated requests are dropped until takeResult runs.
        result = new DecodeGifImageHelper.GifDecodeResult();
        Message msg = obtainMessage(1, index, 0);
        sendMessage(msg);
    }

    @Override
    protected void finalize() throws Throwable {
        decodeThread.quit();
        super.finalize();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            int request = msg.arg1;
            DecodeGifImageHelper.GifDecodeResult ret =
                     DecodeGifImageHelper.decodeGif(stream, cacheSize, request);
            // Fills the object already created in requestFrame rather than replacing it.
            result.decoder = ret.decoder;
            result.success = ret.success;
            // Message code 1 is the one FrameCallbackHandler acts on.
            callbackHandler.sendEmptyMessage(1);
        }
    }

    public DecodeGifImageHelper.GifDecodeResult takeResult() {
        DecodeGifImageHelper.GifDecodeResult ret = result;
        result = null;
        return ret;
    }
}
