/*
 * Working replacement stand-in for the unserved PhotoDraweeView library: a Fresco
 * SimpleDraweeView that shows the whole photo (fit centre) and reports taps. A tap on the photo
 * goes to the OnPhotoTapListener, any other tap (or one before the photo's size is known) to the
 * OnViewTapListener. No pinch or double-tap zoom. Only the members the project calls.
 */
package me.relex.photodraweeview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {

    private final GestureDetector tapDetector;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private int imageInfoWidth;
    private int imageInfoHeight;

    public PhotoDraweeView(Context context) {
        super(context);
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            // Fires as soon as the finger lifts, so both taps of a double tap are reported;
            // PhotoDraweeView waits for onSingleTapConfirmed, as a double tap there zooms instead.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    /**
     * The size of the loaded image, which places the photo inside the view.
     */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        this.imageInfoWidth = imageInfoWidth;
        this.imageInfoHeight = imageInfoHeight;
        invalidate();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        tapDetector.onTouchEvent(event);
        super.onTouchEvent(event);
        return true;
    }

    private void onTap(float x, float y) {
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (photoTapListener != null && imageInfoWidth > 0 && imageInfoHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            // The photo's rectangle as fit-centre shows it.
            float scale = Math.min((float) viewWidth / imageInfoWidth, (float) viewHeight / imageInfoHeight);
            float photoWidth = imageInfoWidth * scale;
            float photoHeight = imageInfoHeight * scale;
            float left = getPaddingLeft() + (viewWidth - photoWidth) / 2;
            float top = getPaddingTop() + (viewHeight - photoHeight) / 2;
            if (x >= left && x <= left + photoWidth && y >= top && y <= top + photoHeight) {
                photoTapListener.onPhotoTap(this, (x - left) / photoWidth, (y - top) / photoHeight);
                return;
            }
        }
        if (viewTapListener != null) {
            viewTapListener.onViewTap(this, x, y);
        }
    }
}
