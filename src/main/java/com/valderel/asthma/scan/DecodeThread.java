/*
 * A HandlerThread with one ZXing MultiFormatReader, configured once from the constructor's hints;
 * its handler, created lazily on the thread's looper, decodes each frame and replies to the result
 * handler. Because the reader is used only on this thread, frames are decoded one at a time.
 */
package com.valderel.asthma.scan;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.valderel.asthma.camera.CropLuminanceSource;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * Decodes camera preview frames off the main thread. A frame arrives as a DECODE message (obj the
 * frame's luminance bytes, arg1 its width, arg2 its height); the outcome goes back to the
 * CaptureHandler as DECODE_SUCCEEDED (obj the Result, data bundle the grey-scale picture) or
 * DECODE_FAILED.
 */
final class DecodeThread extends HandlerThread {

    static final String BARCODE_BITMAP = "barcode_bitmap";

    /**
     * The CaptureHandler; every DECODE message gets exactly one reply to it.
     */
    private final Handler resultHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private Handler decodeHandler;

    DecodeThread(Handler resultHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super("qr-decode");
        this.resultHandler = resultHandler;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Without formats from the caller only QR codes are looked for.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // Hints are set once here; decodeWithState below reuses them on every frame.
        reader.setHints(hints);
    }

    /**
     * synchronized so two callers cannot each create a handler; start() must have run first so the
     * thread has a looper to bind to.
     */
    synchronized Handler getHandler() {
        if (decodeHandler == null) {
            decodeHandler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message message) {
                    // Other message codes are ignored.
                    if (message.what == CaptureHandler.DECODE) {
                        decode((byte[]) message.obj, message.arg1, message.arg2);
                    }
                }
            };
        }
        return decodeHandler;
    }

    private void decode(byte[] data, int width, int height) {
        // The source is given the frame's full width and height.
        CropLuminanceSource source = new CropLuminanceSource(data, width, height, 0, 0, width, height);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // reset runs whether or not a code was found, so the reader's state does not carry
            // into the next frame.
            reader.reset();
        }
        // A frame with no code still gets a DECODE_FAILED reply, which is what makes
        // CaptureHandler ask for the next frame.
        if (result == null) {
            Message.obtain(resultHandler, CaptureHandler.DECODE_FAILED).sendToTarget();
            return;
        }
        Message message = Message.obtain(resultHandler, CaptureHandler.DECODE_SUCCEEDED, result);
        Bundle bundle = new Bundle();
        // The picture is rendered only for a successful decode.
        bundle.putParcelable(BARCODE_BITMAP, source.renderCroppedGreyscaleBitmap());
        message.setData(bundle);
        message.sendToTarget();
    }
}
