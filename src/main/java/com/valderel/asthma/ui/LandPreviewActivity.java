/*
 * Shows a swipeable, zoomable preview of images from the intent, either plain file paths or, when
 * dataType is 2, DiaryImage entries. Every method that reads the data chooses between diaryList
 * and pathList the same way, so the pager, dot indicators and "n/total" text always agree.
 * Deleting goes through a confirmation popup to deleteCurrent. deleteCurrent removes the shown
 * entry, posts its index on the SharedHolder bus and refreshes the views, and finishes the
 * activity once the list is empty.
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
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.valderel.asthma.R;
import com.valderel.asthma.data.DiaryImage;
import com.valderel.asthma.ottomodel.PreviewRemoveOttoModel;
import com.valderel.asthma.util.ScreenUtil;
import com.valderel.asthma.util.ScreenUtils;
import com.valderel.asthma.util.SharedHolder;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

import java.util.ArrayList;

public class LandPreviewActivity extends NewBaseActivity implements View.OnClickListener {
    private TextView backButton, deleteButton, numberText;
    private View footerView;
    private RelativeLayout titleLayout;
    private ViewPager viewPager;
    private LinearLayout pointLayout;
    private PopupWindow popupWindow;
    private PreviewPagerAdapter pagerAdapter;
    private ArrayList<String> pathList = new ArrayList<>();
    private ImageView[] indicators;
    /**
     * currentPosition is the index of the page on screen. A dataType of 2 selects diaryList; any
     * other value selects pathList.
     */
    private int currentPosition = 0, dataType = 0;
    private ArrayList<DiaryImage> diaryList = new ArrayList<>();
    /**
     * Shared by all pages: a tap on any image flips it.
     */
    private boolean fullScreen = false;

    /**
     * Builds a fresh popup on each delete click and shows it below footerView; only its delete
     * button leads to deleteCurrent. The background drawable, together with the focusable and
     * outside-touchable settings, lets a touch outside dismiss it.
     */
    private void showDeletePopup(View parent) {
        popupWindow = new PopupWindow();
        View contentView = LayoutInflater.from(this).inflate(R.layout.preview_del_pop, null);
        TextView deleteBtn = (TextView) contentView.findViewById(R.id.preview_pop_del_btn);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                deleteCurrent();
            }
        });
        TextView cancelBtn = (TextView) contentView.findViewById(R.id.preview_pop_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(contentView);
        popupWindow.setAnimationStyle(R.style.anim_popup_dir);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ScreenUtils.getScreenWidth(this));
        popupWindow.setHeight(ScreenUtil.getInstance(this).dpToPx(170));
        popupWindow.showAsDropDown(parent);
        popupWindow.update();
    }


    /**
     * Rebuilds the row with one dot per entry, each 15 pixels apart, and resizes indicators to
     * match. Dot 0 starts as selected, which is why deleteCurrent then calls updateIndicators.
     */
    private void initIndicators(ArrayList<? extends Object> list, LinearLayout layout) {
        if (layout.getChildCount() > 0) layout.removeAllViews();
        LinearLayout.LayoutParams cursor_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        cursor_params.setMargins(15, 0, 0, 0);
        indicators = new ImageView[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ImageView cursorView = new ImageView(this);
            cursorView.setLayoutParams(cursor_params);
            cursorView.setImageResource(i == 0 ? R.mipmap.ic_page_indicator : R.mipmap.ic_page_indicator_focused);
            indicators[i] = cursorView;
            layout.addView(cursorView);
        }
    }

    /**
     * The count is 1-based, so index 2 of five images reads "3/5".
     */
    private void updateNumberText(int currentNum, int all) {
        numberText.setText(currentNum + "/" + all);
    }

    /**
     * indicators must already hold one view per entry.
     */
    private void updateIndicators(int currentPosition) {
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setImageResource(currentPosition == i ? R.mipmap.ic_page_indicator
                    : R.mipmap.ic_page_indicator_focused);
        }
    }

    /**
     * Removes the shown entry and posts its index so subscribers can drop the same item. Example:
     * with four images and index 1 shown, that entry goes and the pages are rebuilt. Position 1
     * then shows the former third image, labelled "2/3". An empty list finishes the activity
     * before any view is touched.
     */
    private void deleteCurrent() {
        if ((dataType == 2 ? diaryList : pathList).size() > 0) {
            (dataType == 2 ? diaryList : pathList).remove(currentPosition);
            PreviewRemoveOttoModel removeOttoModel = new PreviewRemoveOttoModel();
            removeOttoModel.setPosition(currentPosition);
            SharedHolder.getSharedInstance().post(removeOttoModel);
        }
        if (dataType == 2 ? (diaryList == null || diaryList.size() == 0) : (pathList == null || pathList.size() == 0)) {
            finish();
            return;
        }
        showToast(R.string.preview_del_toast_text);
        pagerAdapter.notifyDataSetChanged();
        initIndicators(dataType == 2 ? diaryList : pathList, pointLayout);
        updateIndicators(currentPosition);
        updateNumberText(currentPosition + 1, (dataType == 2 ? diaryList : pathList).size());
    }

    /**
     * Both lists are read whatever the data type, but only the one dataType selects is used. The
     * position extra defaults to 0.
     */
    public void readIntentData() {
        SharedHolder.getSharedInstance().register(this);
        pathList = getIntent().getStringArrayListExtra("preview_list");
        currentPosition = getIntent().getIntExtra("preview_position", 0);
        dataType = getIntent().getIntExtra("preview_data_type", 0);
        diaryList = getIntent().getParcelableArrayListExtra("preview_parcelable_list");
    }

    public void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.preview_title_layout);
        backButton = (TextView) findViewById(R.id.preview_title_back);
        backButton.setOnClickListener(this);
        deleteButton = (TextView) findViewById(R.id.preview_del_btn);
        deleteButton.setOnClickListener(this);
        footerView = findViewById(R.id.preview_footer_view);
        numberText = (TextView) findViewById(R.id.preview_num_text);
        viewPager = (ViewPager) findViewById(R.id.preview_viewPager);
        // Keeping currentPosition in step with the swiped page lets deleteCurrent remove the image
        // being viewed.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateNumberText(position + 1, (dataType == 2 ? diaryList : pathList).size());
                updateIndicators(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        pointLayout = (LinearLayout) findViewById(R.id.preview_point_layout);
        pagerAdapter = new PreviewPagerAdapter(this);
        // setCurrentItem comes after setAdapter, because the pager needs its adapter before it can
        // move to a page.
        initIndicators(dataType == 2 ? diaryList : pathList, pointLayout);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        updateNumberText(currentPosition + 1, (dataType == 2 ? diaryList : pathList).size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview_title_back:
                finish();
                break;
            case R.id.preview_del_btn:
                showDeletePopup(footerView);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_layout);
        readIntentData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedHolder.getSharedInstance().unregister(this);
    }

    public class PreviewPagerAdapter extends PagerAdapter {
        private Context context;
        private PointF touchPoint = new PointF();

        public PreviewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            int size = (dataType == 2 ? diaryList : pathList).size();
            return size > 0 ? size : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final PhotoDraweeView photoView = new PhotoDraweeView(context);
            String path;
            if (dataType == 2) {
                path = diaryList.get(position).getPath();
            } else path = pathList.get(position);
            if (!TextUtils.isEmpty(path)) {
                PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
                if (dataType == 2) {
                    // entries flagged 1 are local files
                    controller.setImageRequest(ImageRequestBuilder.newBuilderWithSource(
                            Uri.parse(diaryList.get(position).getPosition() == 1 ? "file://" + path : path)
                    ).setResizeOptions(new ResizeOptions(
                            600, 600))
                            .setAutoRotateEnabled(true).build());
                } else
                    controller.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + path)).setResizeOptions(new ResizeOptions(600, 600)).setAutoRotateEnabled(true).build());
                controller.setOldController(photoView.getController());
                controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        super.onFinalImageSet(id, imageInfo, anim);
                        if (imageInfo == null) return;
                        photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                });
                photoView.setController(controller.build());
            }

            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    fullScreen = !fullScreen;
                    if (fullScreen) {
                        titleLayout.setVisibility(View.GONE);
                        titleLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_top_out));
                    } else {
                        titleLayout.setVisibility(View.VISIBLE);
                        titleLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_top_iin));
                    }
                }
            });
            container.addView(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
