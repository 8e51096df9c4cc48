/*
 * Renders one entry of the medication history as a card: the constructor sizes and centres the
 * card from the screen width, fills in date, time and a regular or irregular usage mark from the
 * record, and makes the card open the asthma report screen. Callers can then switch the card into
 * an empty placeholder or a clickable more link, and play a fade-and-grow entry animation. All
 * binding happens in the constructor, so the record must be supplied when the view is created.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valderel.asthma.R;
import com.valderel.asthma.beans.SLD5ListData;
import com.valderel.asthma.util.ActivityLauncher;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.ScreenUtil;

/**
 * Description : 舒利迭历史记录中单条数据的显示
 */

public class SldDataView extends RelativeLayout {
    private Context context;

    private TextView emptyText;
    private LinearLayout container;

    private TextView timeText;
    private TextView dateText;

    private ImageView balanceMark;
    private TextView balanceMarkText;

    private RelativeLayout root;

    /**
     * The record shown; it may be null, in which case date, time and mark keep their layout
     * defaults.
     */
    private SLD5ListData data;
    private int index;

    public SldDataView(Context context, int index, SLD5ListData data) {
        super(context);
        this.index = index;
        this.data = data;

        this.context = context;
        initView();
    }

    private void initView() {
        int screenWidthPix = ScreenUtil.getInstance(context).getScreenWidth();

        // Card size follows the screen width: on a 1080 px wide screen it is 570 by 360 px, and
        // the left margin of (1080 - 570) / 2 = 255 px centres it horizontally.
        int width = screenWidthPix * 19 / 36;
        int height = screenWidthPix / 3;

        View view = LayoutInflater.from(context).inflate(R.layout.fragment_sld_data_show, null);

        this.root = (RelativeLayout) view.findViewById(R.id.rl);
        LayoutParams params = new LayoutParams(width, height);
        params.leftMargin = (screenWidthPix - width) / 2;
        params.topMargin = ScreenUtil.getInstance(context).dpToPx(15);
        this.root.setLayoutParams(params);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/text_otf.otf");

        container = (LinearLayout) view.findViewById(R.id.sld_ll);
        emptyText = (TextView) view.findViewById(R.id.first_state);
        dateText = (TextView) view.findViewById(R.id.sld_date);
        timeText = (TextView) view.findViewById(R.id.sld_time);

        balanceMark = (ImageView) view.findViewById(R.id.sld_balance_mark);
        balanceMarkText = (TextView) view.findViewById(R.id.sld_balance_mark_tv);

        timeText.setTypeface(typeface);

        // The content area and the placeholder text open the same report screen with the same
        // argument 2.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.startAsthmaReportActivity(context, 2);
            }
        });

        emptyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.startAsthmaReportActivity(context, 2);
            }
        });

        // 默认隐藏空提示，显示数据内容
        this.emptyText.setVisibility(GONE);
        this.container.setVisibility(VISIBLE);

        if (data != null) {
            String date = data.recordDate;
            String time;
            if (!TextUtils.isEmpty(date)) {
                dateText.setText(date);
            }

            time = data.recordTime;
            if (!TextUtils.isEmpty(time)) {
                timeText.setText(time);
            }

            // A parsed value of 0 counts as irregular use and shows the warning mark with the
            // irregular text and colour; any other value hides the mark and shows the regular text
            // in the normal colour.
            int balance = CommonUtils.parseInt(data.isSmooth);
            balanceMark.setVisibility(balance == 0 ? VISIBLE : GONE);
            balanceMarkText.setText(balance == 0 ? "不规范用药一次" : "规范用药一次");
            balanceMarkText.setTextColor(balance == 0 ? ContextCompat.getColor(context,
                    R.color.balance_no_text_color) : ContextCompat.getColor(context, R.color.balance_text_color));
        }

        addView(view);
    }

    /**
     * 展示空提示
     */
    public void showEmpty() {
        this.emptyText.setText("暂无记录");
        this.emptyText.setVisibility(VISIBLE);
        this.container.setVisibility(GONE);
        // setOnClickListener made the text clickable, so turning it off here makes the empty
        // placeholder ignore taps while the more link still opens the report.
        this.emptyText.setClickable(false);
    }

    /**
     * 展示"更多"按钮提示
     */
    public void showMoreLink() {
        this.emptyText.setText("查看更多>");
        this.emptyText.setVisibility(VISIBLE);
        this.container.setVisibility(GONE);
        this.emptyText.setClickable(true);
    }

    /**
     * 播放进入的动画
     */
    public void playEnterAnimation() {
        // The set shares one interpolator; the card fades from transparent to opaque while growing
        // from 10% to full size around its centre, both over 500 ms.
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(500);
        animationSet.addAnimation(fadeInAnimation);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f
                , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        animationSet.addAnimation(scaleAnimation);
        this.root.startAnimation(animationSet);
    }
}
