/*
 * Record card for one reading. It shows the date, the PEF value in a custom font, and an icon that
 * rates that value against the record's reference value. initView builds everything from the data
 * passed to the constructor, and the card starts in the data state; showEmpty and showMore swap
 * that state for a text line. Tapping the text line or the data area opens the asthma report
 * screen with 1.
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

public class PefOnlyCardView extends BaseRecordCardView {

    private RelativeLayout container;
    private RelativeLayout stateLayout;
    private TextView moreView;                      // 暂无记录 / 查看更多
    private TextView dateView;
    private TextView pefView;

    private ImageView pefIconView;

    public PefOnlyCardView(Context context, YJY5ListData yjy5ListData) {
        super(context, yjy5ListData);
    }

    /**
     * Shows the no-record text, makes it not clickable, and hides the data area.
     */
    @Override
    public void showEmpty() {
        moreView.setText("暂无记录");
        moreView.setVisibility(VISIBLE);
        moreView.setClickable(false);
        stateLayout.setVisibility(GONE);
    }

    /**
     * Shows the more link and makes it clickable again, so a tap opens the report screen.
     */
    @Override
    public void showMore() {
        moreView.setText("查看更多>");
        moreView.setVisibility(VISIBLE);
        moreView.setClickable(true);
        stateLayout.setVisibility(GONE);
    }

    /**
     * Fades the card in from transparent and grows it from 10% to full size around its centre.
     * Both run over 500 ms in one set with a shared interpolator.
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
        rootView = LayoutInflater.from(context).inflate(R.layout.yjy_only_one_params, null);
        int screenWidth = ScreenUtil.getInstance(context).getScreenWidth();

        // The card is 19/36 of the screen width wide and a third of it high, centred horizontally.
        // On a 1080-pixel screen it is 570 by 360 with a left margin of 255, and it sits 15 dp
        // below the top.
        int width = screenWidth * 19 / 36;
        int height = screenWidth / 3;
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
        // The data area stays visible and the text line hidden until showEmpty or showMore is
        // called.
        stateLayout.setVisibility(VISIBLE);
        moreView.setVisibility(GONE);
        dateView = (TextView) rootView.findViewById(R.id.yjy_date);
        pefView = (TextView) rootView.findViewById(R.id.yjy_pef_tv);
        pefIconView = (ImageView) rootView.findViewById(R.id.yjy_fev1_iv);
        pefView.setTypeface(typeFace);
        if (listData != null) {

            String date = listData.recordTime;
            if (!TextUtils.isEmpty(date))
                dateView.setText(date);
            String pef = listData.pef;
            if (!TextUtils.isEmpty(pef))
                pefView.setText(pef);

            int defValue = -1;
            if (!TextUtils.isEmpty(listData.defaut)) {
                // defaut must be an integer string, because Integer.valueOf throws otherwise. A
                // value of -1 means there is no reference, and then no icon is set.
                defValue = Integer.valueOf(listData.defaut);
            }
            if (!TextUtils.isEmpty(pef) && defValue != -1) {
                int pefInt = Integer.valueOf(pef);
                // The thresholds are 80% and 60% of the reference, cut to whole numbers. With a
                // reference of 500 they are 400 and 300, so a PEF of 350 gets the general icon,
                // 290 gets the bad one, and 400 or more gets the good one.
                int goodThreshold = (int) (defValue * 0.80);
                int badThreshold = (int) (defValue * 0.6);
                if (pefInt < badThreshold) {
                    pefIconView.setImageResource(R.mipmap.pef_bad_icon);
                } else if (pefInt < goodThreshold) {
                    pefIconView.setImageResource(R.mipmap.pef_general_icon);
                } else {
                    pefIconView.setImageResource(R.mipmap.pef_good_icon);
                }
            }
        }
        addView(rootView);
    }
}
