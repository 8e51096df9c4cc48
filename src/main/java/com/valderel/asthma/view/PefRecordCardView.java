/*
 * Record card for one reading. It shows the date, PEF and FEV1 values in a custom font, with an
 * icon chosen by comparing the PEF value with the record's reference value. initView builds the
 * card from the data given to the constructor and starts in the data state; showEmpty and showMore
 * replace that state with a text line. Tapping the text line or the data area opens the asthma
 * report screen with 1.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.beans.YJY5ListData;
import com.valderel.asthma.util.ActivityLauncher;
import com.valderel.asthma.util.ScreenUtil;

public class PefRecordCardView extends BaseRecordCardView {

    private RelativeLayout container;
    private RelativeLayout stateLayout;
    private TextView moreView;                      // 暂无记录 / 查看更多
    private TextView dateView;
    private TextView pefView;
    private TextView fev1View;

    private ImageView fev1IconView;

    public PefRecordCardView(Context context, int type, YJY5ListData yjy5ListData) {
        super(context, yjy5ListData);
    }

    /**
     * Shows the no-record text, not clickable, and hides the data area.
     */
    @Override
    public void showEmpty() {
        moreView.setText("暂无记录");
        moreView.setVisibility(VISIBLE);
        moreView.setClickable(false);
        stateLayout.setVisibility(GONE);
    }

    /**
     * Shows the more link, clickable so a tap opens the report screen, and hides the data area.
     */
    @Override
    public void showMore() {
        moreView.setText("查看更多>");
        moreView.setVisibility(VISIBLE);
        moreView.setClickable(true);
        stateLayout.setVisibility(GONE);
    }

    /**
     * Runs a 500 ms fade from transparent together with a 500 ms scale from 10% to full size about
     * the card's centre.
     */
    @Override
    public void playAnimation() {
        AnimationSet alphaSet = new AnimationSet(true);
        //透明度
        Animation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(500);
        alphaSet.addAnimation(alphaAnimation);

        //缩放
        Animation scaleAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        alphaSet.addAnimation(scaleAnimation);

        container.startAnimation(alphaSet);
    }

    @Override
    protected void initView() {
        int screenWidth = ScreenUtil.getInstance(context).getScreenWidth();

        // The card's size and position follow the screen width. On a 720-pixel screen the card is
        // 380 wide (720*19/36) and 240 high, with a left margin of 170 and a 15 dp top margin.
        int width = screenWidth * 19 / 36;
        int height = screenWidth / 3;
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_yjy_data_show, null);
        container = (RelativeLayout) rootView.findViewById(R.id.rl);
        RelativeLayout.LayoutParams params = new LayoutParams(width, height);
        params.leftMargin = (screenWidth - width) / 2;
        params.topMargin = ScreenUtil.getInstance(context).dpToPx(15);
        container.setLayoutParams(params);
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/text_otf.otf");
        stateLayout = (RelativeLayout) rootView.findViewById(R.id.yjy_rl);
        moreView = (TextView) rootView.findViewById(R.id.first_state);
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startAsthmaReportActivity(context, 1);
            }
        });
        stateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startAsthmaReportActivity(context, 1);
            }
        });
        // The data area starts visible and the text line hidden.
        stateLayout.setVisibility(VISIBLE);
        moreView.setVisibility(GONE);
        dateView = (TextView) rootView.findViewById(R.id.yjy_date);
        pefView = (TextView) rootView.findViewById(R.id.yjy_pef_tv);
        fev1View = (TextView) rootView.findViewById(R.id.yjy_fev1_tv);
        fev1IconView = (ImageView) rootView.findViewById(R.id.yjy_fev1_iv);
        pefView.setTypeface(typeFace);
        fev1View.setTypeface(typeFace);
        if (listData != null) {
            String date = listData.recordTime;
            if (!TextUtils.isEmpty(date))
                dateView.setText(date);
            String pef = listData.pef;
            if (!TextUtils.isEmpty(pef))
                pefView.setText(pef);
            // Empty values leave the layout's own text in the views.
            String fev1 = listData.fev1;
            if (!TextUtils.isEmpty(fev1))
                fev1View.setText(fev1);

            //跟pef大小做比较进行图标展示
            int defValue = -1;
            if (!TextUtils.isEmpty(listData.defaut)) {
                // defaut and pef must be integer strings, because Integer.valueOf throws
                // otherwise. Without defaut, no icon is chosen.
                defValue = Integer.valueOf(listData.defaut);
            }
            if (!TextUtils.isEmpty(pef) && defValue != -1) {
                int pefInt = Integer.valueOf(pef);
                // The icon goes in the FEV1 icon view but is decided by PEF alone: below 60% of
                // the reference it is the cry icon, below 80% the nor icon, and otherwise the
                // smell icon. With a reference of 450 the cut-offs are 360 and 270.
                int goodThreshold = (int) (defValue * 0.80);
                int badThreshold = (int) (defValue * 0.6);
                if (pefInt < badThreshold) {
                    fev1IconView.setImageResource(R.mipmap.record_data_card_yjy_cry_icon);
                } else if (pefInt < goodThreshold) {
                    fev1IconView.setImageResource(R.mipmap.record_data_card_yjy_nor_icon);
                } else {
                    fev1IconView.setImageResource(R.mipmap.record_data_card_yjy_smell_icon);
                }
            }

        }
        addView(rootView);
    }
}
