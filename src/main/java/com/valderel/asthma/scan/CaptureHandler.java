package com.valderel.asthma.scan;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.valderel.asthma.ui.CaptureActivity;

import java.util.Vector;

/**
 * The scanner's main-thread handler: it runs the decode thread, hands it the preview frames and
 * gives the first decoded code to the activity.
 */
public final class CaptureHandler extends Handler {

    static final int DECODE = 1;
    static final int DECODE_SUCCEEDED = 2;
    static final int DECODE_FAILED = 3;

    private final CaptureActivity activity;
    private final DecodeThread decodeThread;
    private boolean done;

    public CaptureHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new DecodeThread(this, decodeFormats, characterSet);
        decodeThread.start();
        activity.drawViewfinder();
    }

    /**
     * Hands one preview frame (its luminance plane, width by height bytes) to the decode thread.
     * Frames that come after a code was found, or after quit, are dropped.
     */
    public void decodeFrame(byte[] data, int width, int height) {
        if (done) {
            return;
        }
        decodeThread.getHandler().obtainMessage(DECODE, width, height, data).sendToTarget();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case DECODE_SUCCEEDED:
                if (done) {
                    return;
                }
                done = true;
                Bitmap barcode = message.getData().getParcelable(DecodeThread.BARCODE_BITMAP);
                activity.handleDecode((Result) message.obj, barcode);
                break;
            case DECODE_FAILED:
                // nothing found in that frame: the next frame is decoded when it comes
                break;
            default:
                break;
        }
    }

    public void quit() {
        done = true;
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
