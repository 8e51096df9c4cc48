/*
 * Pages through full-size pictures, one PhotoDraweeView per page. instantiateItem builds the view,
 * loads the picture URL through a Fresco controller and adds the view to the ViewPager, and
 * destroyItem removes it again. isViewFromObject matches by identity because the page object is
 * the view itself. Taps on the photo or on the surrounding view are forwarded to the callback
 * given to setTapListener.
 */
package com.valderel.asthma.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valderel.asthma.callback.DoneCallback;
import com.valderel.asthma.view.PictureItem;

import java.util.List;

/**
 * 解释： 查看大图
 */

public class PhotoPagerAdapter extends PagerAdapter {

    private PointF touchPoint = new PointF();
    private Context context;
    private List<PictureItem> pictures;
    private DoneCallback listener;

    public PhotoPagerAdapter(Context context, List<PictureItem> pictures) {
        super();
        this.context = context;
        this.pictures = pictures;
    }

    /**
     * The callback is read only when a tap happens, so it can be set after pages exist.
     */
    public void setTapListener(DoneCallback listener) {
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {

        // A list size is never negative, so the guard below returns the size in every case.
        int size = pictures.size();

        if (size <= 0) {
            return 0;
        }
        return size;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Identity comparison works because instantiateItem returns the added view as the page
        // key.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final me.relex.photodraweeview.PhotoDraweeView photoView = new me.relex.photodraweeview.PhotoDraweeView(context);
        String url = pictures.get(position).getUrl();
        // An empty URL leaves the view without a controller, so the page shows no image but still
        // handles taps.
        if (!TextUtils.isEmpty(url)) {
            com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder builder = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder();
            builder.setUri(url);
            // Passing the view's current controller lets Fresco reuse it instead of building a new
            // one.
            builder.setOldController(photoView.getController());
            builder.setControllerListener(new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo info, Animatable anim) {
                    super.onFinalImageSet(id, info, anim);
                    // Once the final image arrives, its dimensions are passed to the view so zoom
                    // and fit use the real size; a null info skips this step.
                    if (info == null) {
                        return;
                    }
                    photoView.update(info.getWidth(), info.getHeight());

                }
            });
            photoView.setController(builder.build());
        }
        // Both tap listeners call onDone, so a tap on the picture and a tap beside it have the
        // same effect.
        photoView.setOnPhotoTapListener(new me.relex.photodraweeview.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                listener.onDone();
            }
        });
        photoView.setOnViewTapListener(new me.relex.photodraweeview.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                listener.onDone();
            }
        });

        ViewPager viewPager = (ViewPager) container;
        viewPager.addView(photoView);
        return photoView;
    }
}
