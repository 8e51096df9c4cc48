/*
 * A card showing one WHQ5ListData record: its date, and a length value shown as text and as a bar
 * whose width shrinks as the value grows. initView sizes and places the card from the screen width
 * and makes both the record area and the status label open the asthma report screen. It then calls
 * showRecord to bind the record. showEmpty and showMore can later replace the record area with a
 * status label, and playEntryAnimation fades and zooms the card in.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.beans.WHQ5ListData;
import com.valderel.asthma.util.ActivityLauncher;
import com.valderel.asthma.util.ScreenUtil;

public class WhqRecordView extends RelativeLayout {
    private WHQ5ListData recordData;
    private int recordIndex = 0;
    private RelativeLayout container;
    private LinearLayout whqLayout;
    private TextView firstStateView;
    private TextView dateView;
    private TextView recordTimeView;
    private TextView recordTimeUnitView;
    private TextView timeLengthBar;
    private int defaultValue = 0;
    private boolean expanded = false;

    private Context context;

    public WhqRecordView(Context context, int recordIndex, WHQ5ListData recordData) {
        super(context);
        this.recordIndex = recordIndex;
        this.recordData = recordData;
        this.context = context;
        initView();
    }

    /**
     * Empty arguments leave the date and time views as the layout has them. An empty length counts
     * as 0 for the bar.
     */
    private void bindRecord(String recordDate, String length) {
        if (!TextUtils.isEmpty(recordDate)) {
            dateView.setText(recordDate);
        }

        int lengthVal = 0;
        if (!TextUtils.isEmpty(length)) {
            recordTimeView.setText(length);
            // length must be a decimal integer; other text throws NumberFormatException.
            lengthVal = Integer.valueOf(length);
        }
        // The bar is 3dp shorter for each unit of length and 4dp tall. For example, "12" gives (20
        // - 12) * 3 = 24dp, an empty value or "0" gives 60dp, and 20 or more hides the bar.
        if (lengthVal >= 20) {
            timeLengthBar.setVisibility(GONE);
        } else {
            int lengthBarLength = ScreenUtil.getInstance(context).dpToPx((20 - lengthVal) * 3);
            int lengthBarHeight = ScreenUtil.getInstance(context).dpToPx(4);
            LinearLayout.LayoutParams barLp = new LinearLayout.LayoutParams(lengthBarLength, lengthBarHeight);
            timeLengthBar.setLayoutParams(barLp);
        }
    }

    private void initView() {
        int width = ScreenUtil.getInstance(context).getScreenWidth();
        // For a 1080px screen the card is 570px wide and 360px tall, with a left margin of (1080 -
        // 570) / 2 = 255, which centres it horizontally.
        int containerWidth = width * 19 / 36;
        int contaierHeight = width / 3;

        int paddingLeft = (width - containerWidth) / 2;
        // The 15dp top margin is converted to pixels through ScreenUtil.
        int paddingTop = ScreenUtil.getInstance(context).dpToPx(15);//marginTop:15dp

        View view = LayoutInflater.from(context).inflate(R.layout.fragment_whq_data_show, null);
        container = (RelativeLayout) view.findViewById(R.id.rl);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(containerWidth, contaierHeight);
        layoutParams.leftMargin = paddingLeft;
        layoutParams.topMargin = paddingTop;
        container.setLayoutParams(layoutParams);

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/text_otf.otf");

        firstStateView = (TextView) view.findViewById(R.id.first_state);
        firstStateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startAsthmaReportActivity(context, 3);
            }
        });

        whqLayout = (LinearLayout) view.findViewById(R.id.whq_ll);
        whqLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startAsthmaReportActivity(context, 3);
            }
        });

        dateView = (TextView) view.findViewById(R.id.whq_date);
        recordTimeView = (TextView) view.findViewById(R.id.whq_record_time);
        recordTimeUnitView = (TextView) view.findViewById(R.id.whq_record_time_unit);
        timeLengthBar = (TextView) view.findViewById(R.id.whq_time_l);

        recordTimeView.setTypeface(font);
        // recordData must not be null, because showRecord reads it during construction.
        showRecord();

        addView(view);
    }

    private void showRecord() {
        firstStateView.setVisibility(GONE);
        whqLayout.setVisibility(VISIBLE);
        // The date and length are read from the record here, once; the card is not refreshed if
        // the record changes later.
        bindRecord(recordData.getRecordTime(), recordData.getLength());
    }

    public void showEmpty() {
        firstStateView.setText("暂无记录");
        firstStateView.setVisibility(VISIBLE);
        // The empty-state label cannot be clicked, while the "more" label in showMore is clickable
        // and opens the report screen.
        firstStateView.setClickable(false);
        whqLayout.setVisibility(GONE);
    }

    public void showMore() {
        firstStateView.setText("查看更多>");
        firstStateView.setVisibility(VISIBLE);
        firstStateView.setClickable(true);
        whqLayout.setVisibility(GONE);
    }

    public void playEntryAnimation() {
        // Passing true makes the set's animations share one interpolator. Both run for 500ms
        // together, fading from transparent and scaling from 10% about the card's centre.
        AnimationSet animationSet = new AnimationSet(true);
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);
        animationSet.addAnimation(alphaAnimation);
        Animation zoomAnimation = new ScaleAnimation(0.1f, 1, 0.1f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        zoomAnimation.setDuration(500);
        animationSet.addAnimation(zoomAnimation);

        container.startAnimation(animationSet);
    }
}
