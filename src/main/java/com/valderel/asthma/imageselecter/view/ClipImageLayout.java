/*
 * Crops a picture through a square frame: an ImageView drawn through one shared Matrix sits under
 * a FrameView that shades everything outside the frame. A pinch scales that matrix about the
 * fingers, a one-finger drag translates it, and clip() draws the bitmap through the same matrix,
 * offset to the frame, into a new bitmap. The frame is recomputed from the view's size each time.
 */
package com.valderel.asthma.imageselecter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The avatar clip area: the picture, which the user moves with one finger and zooms with two,
 * under a square frame centred in the view. clip() returns the part of the picture inside the
 * frame.
 */
public class ClipImageLayout extends RelativeLayout {

    private final ImageView zoomImageView;
    /**
     * Maps bitmap to view coordinates; the ImageView, clip() and fitToFrame all use it, so what is
     * shown is what is clipped.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final int horizontalPadding;
    private Bitmap bitmap;
    private float lastX, lastY;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 20dp in pixels, e.g. 60 at a density of 3.
        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        zoomImageView = new ImageView(context);
        zoomImageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(zoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new FrameView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                zoomImageView.setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setZoomImageView(Bitmap bitmap) {
        this.bitmap = bitmap;
        zoomImageView.setImageBitmap(bitmap);
        // Before layout this does nothing; onSizeChanged fits the picture once the view has a
        // size.
        fitToFrame();
    }

    /**
     * The part of the picture under the frame, at the frame's size on screen.
     */
    public Bitmap clip() {
        RectF frame = frameRect();
        // At least 1 pixel each way, since createBitmap rejects zero or negative sizes, as when
        // the view has no width yet.
        Bitmap out = Bitmap.createBitmap(Math.max(1, (int) frame.width()), Math.max(1, (int) frame.height()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.BLACK);
        if (bitmap != null) {
            Matrix toFrame = new Matrix(matrix);
            // Moves the frame's corner to the output's origin, e.g. a frame at (60, 480) shifts
            // the picture 60 left and 480 up.
            toFrame.postTranslate(-frame.left, -frame.top);
            canvas.drawBitmap(bitmap, toFrame, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return out;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change refits, which discards the user's pan and zoom.
        fitToFrame();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a one-finger drag with no pinch under way moves the picture; the last point
                // still updates on every move, so a drag after a pinch starts from the current
                // finger.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    zoomImageView.setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Returning true claims the gesture, so the view keeps getting the moves that follow
        // ACTION_DOWN.
        return true;
    }

    /**
     * Scales the picture to cover the frame and centres it on the frame.
     */
    private void fitToFrame() {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        RectF frame = frameRect();
        // The larger ratio makes the picture cover the frame both ways, e.g. a 2000 by 1000
        // picture on a 1000 frame gets scale max(0.5, 1.0) = 1.0 and overhangs 500 pixels on each
        // side.
        float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
                frame.centerY() - bitmap.getHeight() * scale / 2);
        zoomImageView.setImageMatrix(matrix);
    }

    private RectF frameRect() {
        // E.g. a 1080 by 1920 view with 60-pixel padding gives side 960 and top 480, so the frame
        // is (60, 480, 1020, 1440).
        float size = getWidth() - 2 * horizontalPadding;
        float top = (getHeight() - size) / 2;
        return new RectF(horizontalPadding, top, horizontalPadding + size, top + size);
    }

    /**
     * Dims the picture outside the frame and draws the frame's border.
     */
    private class FrameView extends View {
        private final Paint shade = new Paint();
        private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

        FrameView(Context context) {
            super(context);
            shade.setColor(0xAA000000);
            border.setColor(Color.WHITE);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF frame = frameRect();
            // Four bands around the frame leave the frame itself unshaded.
            canvas.drawRect(0, 0, getWidth(), frame.top, shade);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shade);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, shade);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shade);
            canvas.drawRect(frame, border);
        }
    }
}
