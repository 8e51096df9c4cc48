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

    /**
     * Each page is created in instantiateItem and removed in destroyItem.
     */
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
     * Both tap listeners on every page call this listener's onDone.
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

        // The picture list must be non-null. A size is never negative, so the count is simply the
        // size.
        int size = pictures.size();

        if (size <= 0) {
            return 0;
        }
        return size;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The page key is the page view itself.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // A new view is made for every page; nothing is reused between positions.
        final d.a.a.g photoView = new d.a.a.g(context);
        String url = pictures.get(position).getUrl();
        // An empty URL leaves the page without an image but it still responds to taps.
        if (!TextUtils.isEmpty(url)) {
            com.facebook.drawee.a.a.c_2 builder = com.facebook.drawee.a.a.a_2.a();
            builder.a(url);
            builder.a(photoView.getController());
            builder.a(new com.facebook.drawee.c.c_2<com.facebook.imagepipeline.h.e_2>() {
                @Override
                public void a(String id, com.facebook.imagepipeline.h.e_2 info, Animatable anim) {
                    super.a(id, info, anim);
                    // Missing info is ignored.
                    if (info == null) {
                        return;
                    }
                    photoView.a(info.f(), info.g());

                }
            });
            photoView.setController(builder.j());
        }
        // Photo taps and view taps both end in onDone.
        photoView.setOnPhotoTapListener(new d.a.a.c_2() {
            @Override
            public void a(View view, float x, float y) {
                listener.onDone();
            }
        });
        photoView.setOnViewTapListener(new d.a.a.f_2() {
            @Override
            public void a(View view, float x, float y) {
                listener.onDone();
            }
        });

        // The container must be a ViewPager, or this cast throws.
        ViewPager viewPager = (ViewPager) container;
        viewPager.addView(photoView);
        return photoView;
    }
}
