/*
 * Pages through local image paths passed in the intent, showing "current/total" and letting the
 * user delete the current image. A delete removes the path from previewList and posts its index on
 * the SharedHolder bus, so another screen can drop the same item. When the last image is deleted
 * the screen finishes. PreviewPagerAdapter reads previewList directly and returns POSITION_NONE,
 * so every page is rebuilt after a deletion.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.valderel.asthma.R;
import com.valderel.asthma.ottomodel.PreviewRemoveOttoModel;
import com.valderel.asthma.util.ScreenUtil;
import com.valderel.asthma.util.ScreenUtils;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.widget.MyViewPager;

import me.relex.photodraweeview.PhotoDraweeView;

import java.util.ArrayList;

public class ConsultFeePreviewActivity extends BaseActivity {
    private MyViewPager viewPager;
    private TextView countText;
    private RelativeLayout deleteLayout;
    /**
     * The index of the page on screen; it comes from the intent, changes on page selection, and is
     * the index deleteCurrent removes.
     */
    private int position = 0;
    private boolean unusedFlag = false;
    private PreviewPagerAdapter adapter;
    private ArrayList<String> previewList = new ArrayList<>();
    private PopupWindow popupWindow;
    private View footerView;

    /**
     * Takes 1-based values, so (3, 5) shows "3/5".
     */
    private void updateCountText(int currentPosition, int totalPosition) {
        countText.setText(currentPosition + "/" + totalPosition);
    }

    /**
     * A new popup is built on each tap and shown below the given view, at full screen width and
     * 170 dp high. Its delete button dismisses it and then removes the current image.
     */
    private void showDeletePopup(View view) {
        popupWindow = new PopupWindow();
        View contentView = LayoutInflater.from(this).inflate(R.layout.preview_del_pop, null);
        contentView.findViewById(R.id.preview_pop_del_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                deleteCurrent();
            }
        });

        contentView.findViewById(R.id.preview_pop_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setContentView(contentView);
        popupWindow.setAnimationStyle(R.style.anim_popup_dir);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Focusable and outside-touchable, together with the background drawable set above, let a
        // tap outside the popup dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ScreenUtils.getScreenWidth(this));
        popupWindow.setHeight(ScreenUtil.getInstance(this).dpToPx(170));
        popupWindow.showAsDropDown(view);
        popupWindow.update();
    }

    private void initData() {
        // Registers on the shared bus that deleteCurrent posts to.
        SharedHolder.getSharedInstance().register(this);
        // The intent's list replaces the initial empty list, and the starting page defaults to 0.
        previewList = getIntent().getStringArrayListExtra("preview_list");
        position = getIntent().getIntExtra("preview_position", 0);
    }

    private void initViews() {
        viewPager = (MyViewPager) this.findViewById(R.id.consult_fee_preview);
        countText = (TextView) this.findViewById(R.id.consult_fee_preview_num);
        deleteLayout = (RelativeLayout) this.findViewById(R.id.consult_fee_preview_del);
        footerView = findViewById(R.id.preview_footer_view);
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeletePopup(footerView);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Records the new page and shows it 1-based, so page index 1 of 4 reads "2/4".
                position = i;
                updateCountText(i + 1, previewList.size());
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        adapter = new PreviewPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // Opens on the requested page before the first counter update.
        viewPager.setCurrentItem(position);
        updateCountText(position + 1, previewList.size());
    }

    /**
     * Removes the current path and posts its index. If no paths remain the screen finishes;
     * otherwise it toasts, refreshes the pages and redraws the counter, so deleting index 0 of
     * three shows "1/2".
     */
    private void deleteCurrent() {
        if (previewList.size() > 0) {
            previewList.remove(position);
            PreviewRemoveOttoModel removeOttoModel = new PreviewRemoveOttoModel();
            removeOttoModel.setPosition(position);
            SharedHolder.getSharedInstance().post(removeOttoModel);
        }
        if (previewList == null || previewList.size() == 0) {
            finish();
            return;
        } else {
            showToastRes(R.string.preview_del_toast_text);
        }
        // Because getItemPosition returns POSITION_NONE, this destroys and recreates every page
        // from the shortened list.
        adapter.notifyDataSetChanged();
        updateCountText(position + 1, previewList.size());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consult_fee_preview);
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public class PreviewPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private PointF touchPoint = new PointF();
        private Context context;

        public PreviewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            int size = previewList.size();
            // Returns the list size, which is never negative, so this is simply the size.
            return size > 0 ? size : 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            final PhotoDraweeView photoView = new PhotoDraweeView(context);
            String uri = previewList.get(position);
            if (!TextUtils.isEmpty(uri)) {
                PipelineDraweeControllerBuilder controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder();
                controller.setImageRequest(com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + uri)).setResizeOptions(new ResizeOptions(600, 600)).setAutoRotateEnabled(true).build());
                // Reuses the view's existing controller, as the builder allows when replacing an
                // image.
                controller.setOldController(photoView.getController());
                controller.setControllerListener(new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        if (imageInfo == null) {
                            return;
                        }
                        // Gives the zoomable view the decoded image's width and height once the
                        // final image is set; a null ImageInfo leaves it unchanged.
                        photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                });
                photoView.setController(controller.build());
            }
            photoView.setOnPhotoTapListener(new me.relex.photodraweeview.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                }
            });
            ((ViewPager) view).addView(photoView);
            return photoView;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages do not record their index, so every page is treated as stale and rebuilt
            // whenever the data set changes.
            return POSITION_NONE;
        }
    }

}
