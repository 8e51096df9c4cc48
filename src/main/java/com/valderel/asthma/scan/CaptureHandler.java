/*
 * Runs a decode loop across two threads: the constructor starts DecodeThread and asks for one
 * frame, every failure asks for the next, and the done flag ends the loop at the first success or
 * at quit. CameraManager.init and openCamera must have run before construction.
 */
package com.valderel.asthma.scan;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.valderel.asthma.camera.CameraManager;
import com.valderel.asthma.ui.CaptureActivity;

import java.util.Vector;

/**
 * The scanner's main-thread handler: it runs the decode thread, has the camera hand it one preview
 * frame after another and gives the first decoded code to the activity.
 */
public final class CaptureHandler extends Handler {

    static final int DECODE = 1;
    static final int DECODE_SUCCEEDED = 2;
    static final int DECODE_FAILED = 3;

    private final CaptureActivity activity;
    private final DecodeThread decodeThread;
    private boolean done;

    public CaptureHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // Bound to the main looper, so results reach the activity on the UI thread whichever
        // thread builds the handler.
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new DecodeThread(this, decodeFormats, characterSet);
        decodeThread.start();
        // The decode thread was started on the line above, so its handler can be created on a
        // running looper.
        CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
        activity.drawViewfinder();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case DECODE_SUCCEEDED:
                // A success after the first one, or after quit, is dropped, so the activity
                // handles one code.
                if (done) {
                    return;
                }
                done = true;
                Bitmap barcode = message.getData().getParcelable(DecodeThread.BARCODE_BITMAP);
                activity.handleDecode((Result) message.obj, barcode);
                break;
            case DECODE_FAILED:
                // nothing found in that frame: the next one is asked for
                if (!done) {
                    CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
                }
                break;
            default:
                break;
        }
    }

    public void quit() {
        done = true;
        decodeThread.quit();
        try {
            // Waits at most half a second for the decode thread, then drops queued results so none
            // arrive after quit.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
