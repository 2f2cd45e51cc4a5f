/*
 * Receives the decoder's done message, moves the decoded batch into the helper's queue and, on
 * success, checks whether another batch is needed.
 */
package miuix.graphics.gif;

import android.os.Handler;
import android.os.Message;

class FrameCallbackHandler extends Handler {

        DecodeGifImageHelper helper;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                DecodeGifImageHelper.GifDecodeResult result = helper.frameDecoder.takeResult();
                if (helper.appendDecodedFrames(result)) {
                    helper.preloadNextFrame();
                }
            }
        }
    }
