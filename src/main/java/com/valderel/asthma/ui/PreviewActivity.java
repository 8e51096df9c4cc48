/*
 * Full-screen image preview that pages through a list of images read from the launching Intent.
 * The list is either plain file paths or, when the data-type extra is 2, DiaryImage objects; every
 * list access picks one of the two the same way. onCreate reads the extras and registers with the
 * shared bus, then builds the pager, the page dots and the "n/total" counter, all driven by the
 * shared position field. Swiping updates that field, the counter and the dots. Delete opens a
 * bottom popup whose confirm removes the current item and posts its index on the bus, then either
 * closes the screen when the list is empty or rebuilds the pages and dots. Tapping any photo
 * toggles the title bar.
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

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.valderel.asthma.R;
import com.valderel.asthma.data.DiaryImage;
import com.valderel.asthma.ottomodel.PreviewRemoveOttoModel;
import com.valderel.asthma.util.ScreenUtil;
import com.valderel.asthma.util.ScreenUtils;
import com.valderel.asthma.util.SharedHolder;

import me.relex.photodraweeview.PhotoDraweeView;

import java.util.ArrayList;

public class PreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Zero-based index of the page on screen; written by onPageSelected and read by
     * deleteCurrentImage to pick the item to remove.
     */
    private int position = 0; //当前显示位置
    private int dataType = 0; //当前数据类型，为 2 时使用 DiaryImage 集合

    private TextView titleBackButton; //返回按钮
    private RelativeLayout titleLayout; //标题栏
    private TextView deleteButton; //删除按钮
    private View footerView; //底部view
    private TextView numberText;
    private ViewPager viewPager;
    private PreviewPagerAdapter pagerAdapter; //页面管理器
    private LinearLayout pointLayout;
    /**
     * Shared by every page, so a tap on any photo flips the same flag.
     */
    private boolean titleHidden = false; //标题栏是否隐藏

    private ArrayList<String> imagePaths = new ArrayList<>(); //图片集合
    private ArrayList<DiaryImage> diaryImages = new ArrayList<>();

    private PopupWindow popupWindow;
    private ImageView[] indicators;

    /**
     * 更新页面序号
     */
    private void updatePageNumber(int cPosition, int total) {
        // cPosition is one-based, so the first of five pages shows "1/5".
        numberText.setText(cPosition + "/" + total);
    }

    /**
     * 显示删除pop
     */
    private void showDeletePopup(View parent) {
        // A new popup is built on each call and stored in the field, so the listeners below
        // dismiss the one just shown.
        popupWindow = new PopupWindow();
        View contentView = LayoutInflater.from(this).inflate(R.layout.preview_del_pop, null);
        //删除
        ((TextView) contentView.findViewById(R.id.preview_pop_del_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                deleteCurrentImage();
            }
        });

        //取消
        ((TextView) contentView.findViewById(R.id.preview_pop_cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setContentView(contentView);
        popupWindow.setAnimationStyle(R.style.anim_popup_dir);
        // An empty background drawable is set so that outside touches can dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);// 取得焦点
        popupWindow.setOutsideTouchable(true);//点击外部消失
        popupWindow.setWidth(ScreenUtils.getScreenWidth(this)); //设置popupwindow的宽
        // Height is a fixed 170 dp converted to pixels; width is the full screen.
        popupWindow.setHeight(ScreenUtil.getInstance(this).dpToPx(170)); //设置popupwindow的高
        // Anchored to the view passed in, which onClick supplies as the footer.
        popupWindow.showAsDropDown(parent);
        popupWindow.update();
    }

    /**
     * 初始化焦点容器
     *
     * @param datas  数据集合
     * @param parent 焦点父布局
     */
    private void initIndicators(ArrayList<? extends Object> datas, LinearLayout parent) {
        // Old dots are cleared first so that rebuilding after a deletion does not append a second
        // set.
        if (parent.getChildCount() > 0) {
            parent.removeAllViews();
        }
        // -2 is WRAP_CONTENT for both sides; every dot shares these params with a 15 px left
        // margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.setMargins(15, 0, 0, 0);
        // One dot per item, so the array length always matches the list size at the time of the
        // call.
        indicators = new ImageView[datas.size()]; //创建指示焦点数组
        for (int i = 0; i < datas.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            // Index 0 gets ic_page_indicator and the rest ic_page_indicator_focused;
            // updateIndicators uses the same mapping for the selected page.
            imageView.setImageResource(i == 0 ? R.mipmap.ic_page_indicator : R.mipmap.ic_page_indicator_focused);
            indicators[i] = imageView;
            parent.addView(imageView);
        }
    }

    /**
     * 更新指示焦点
     */
    private void updateIndicators(int position) {
        // Relies on indicators having been built by initIndicators; the loop covers exactly the
        // dots created there.
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setImageResource(position == i ? R.mipmap.ic_page_indicator : R.mipmap.ic_page_indicator_focused);
        }
    }

    private void initData() {
        // Bus registration here is paired with the unregister in onDestroy.
        SharedHolder.getSharedInstance().register(this);
        // These getters return null for an absent extra; later code reads only the list chosen by
        // dataType.
        imagePaths = getIntent().getStringArrayListExtra("preview_list");
        position = getIntent().getIntExtra("preview_position", 0);
        dataType = getIntent().getIntExtra("preview_data_type", 0);
        diaryImages = getIntent().getParcelableArrayListExtra("preview_parcelable_list");
    }

    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.preview_title_layout);
        titleBackButton = (TextView) findViewById(R.id.preview_title_back);
        titleBackButton.setOnClickListener(this);

        deleteButton = (TextView) findViewById(R.id.preview_del_btn);
        deleteButton.setOnClickListener(this);

        footerView = findViewById(R.id.preview_footer_view);
        numberText = (TextView) findViewById(R.id.preview_num_text);

        viewPager = (ViewPager) findViewById(R.id.preview_viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The parameter shadows the field, so the outer instance is named explicitly to
                // store the new index.
                PreviewActivity.this.position = position;
                updatePageNumber(position + 1, (dataType == 2 ? diaryImages : imagePaths).size());
                updateIndicators(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pointLayout = (LinearLayout) findViewById(R.id.preview_point_layout);
        // The adapter reads dataType and both lists straight from the activity, so it sees
        // deletions without being handed new data.
        pagerAdapter = new PreviewPagerAdapter(this);
        // Dots are built before the adapter is attached and the start page is chosen.
        initIndicators(dataType == 2 ? diaryImages : imagePaths, pointLayout);
        viewPager.setAdapter(pagerAdapter);
        // Jumps to the page the caller asked for; the counter for that page is then set explicitly
        // below.
        viewPager.setCurrentItem(position);

        updatePageNumber(position + 1, (dataType == 2 ? diaryImages : imagePaths).size());
    }

    /**
     * 删除当前显示的图片
     */
    private void deleteCurrentImage() {
        // Removes by the stored index only when the chosen list has items, then posts that same
        // index on the bus.
        if ((dataType == 2 ? diaryImages : imagePaths).size() > 0) {
            (dataType == 2 ? diaryImages : imagePaths).remove(position);
            PreviewRemoveOttoModel previewRemoveOttoModel = new PreviewRemoveOttoModel();
            previewRemoveOttoModel.setPosition(position);
            SharedHolder.getSharedInstance().post(previewRemoveOttoModel);
        }

        // If the removal emptied the list, the screen closes instead of showing an empty pager.
        if (dataType == 2 ? (diaryImages == null || diaryImages.size() == 0) : (imagePaths == null || imagePaths.size() == 0)) {
            finish();
        } else {
            showToastRes(R.string.preview_del_toast_text);
            // Because getItemPosition returns POSITION_NONE, this makes the pager rebuild every
            // page from the shortened list.
            pagerAdapter.notifyDataSetChanged();
            // Dots are rebuilt for the new size, then the stored index is highlighted again;
            // position itself is not changed.
            initIndicators(dataType == 2 ? diaryImages : imagePaths, pointLayout);
            updateIndicators(position);
            //设置当前页序号
            updatePageNumber(position + 1, (dataType == 2 ? diaryImages : imagePaths).size());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.preview_del_btn:
                // The popup drops down below the footer view.
                showDeletePopup(footerView);
                break;
            case R.id.preview_title_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_layout);
        // initData must run before initViews, since initViews reads position, dataType and the
        // lists.
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedHolder.getSharedInstance().unregister(this);
    }

    /**
     * Builds one zoomable PhotoDraweeView per page from the activity's current list.
     */
    public class PreviewPagerAdapter extends PagerAdapter {

        private Context context;
        private PointF tapPoint = new PointF();

        public PreviewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone forces all views to be recreated on
            // notifyDataSetChanged, which keeps pages in step after a deletion.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page key returned by instantiateItem is the view itself, so identity comparison
            // is enough.
            return view == o;
        }

        @Override
        public int getCount() {
            int total = (dataType == 2 ? diaryImages : imagePaths).size();
            return total <= 0 ? 0 : total;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final PhotoDraweeView photoView = new PhotoDraweeView(context);
            // For DiaryImage items the path comes from getPath(); otherwise the string is the
            // path.
            String url = dataType == 2 ? diaryImages.get(position).getPath() : imagePaths.get(position);
            // An empty path leaves the page blank, but it still gets the tap listener below.
            if (!TextUtils.isEmpty(url)) {
                PipelineDraweeControllerBuilder builder = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder();
                if (dataType == 2) {
                    builder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(diaryImages.get(position).getPosition() == 1 ? "file://" + url : url)).setResizeOptions(new ResizeOptions(600, 600)).setAutoRotateEnabled(true).build());
                } else {
                    // Plain path lists are always treated as local files.
                    builder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + url)).setResizeOptions(new ResizeOptions(600, 600)).setAutoRotateEnabled(true).build());
                }
                // Passing the view's current controller lets Fresco reuse it instead of building
                // from scratch.
                builder.setOldController(photoView.getController());
                builder.setControllerListener(new com.facebook.drawee.controller.BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        // Returns early when imageInfo is null, so photoView.update is only called with
                        // a non-null result.
                        if (imageInfo == null) return;
                        // Gives the zoom view the decoded image size so it can scale the picture
                        // to fit.
                        photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                });
                photoView.setController(builder.build());
            }
            photoView.setOnPhotoTapListener(new me.relex.photodraweeview.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    titleHidden = !titleHidden;
                    if (titleHidden) {
                        // Visibility is set before the slide animation starts, so the bar's final
                        // state does not depend on the animation.
                        titleLayout.setVisibility(View.GONE);
                        titleLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_top_out));
                    } else {
                        titleLayout.setVisibility(View.VISIBLE);
                        titleLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_top_iin));
                    }
                }
            });
            ((ViewPager) container).addView(photoView);
            // Returning the view itself makes it the page key checked by isViewFromObject.
            return photoView;
        }
    }
}
