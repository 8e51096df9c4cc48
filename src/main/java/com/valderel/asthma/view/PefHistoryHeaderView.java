/*
 * Header for the PEF history screen that shows whether a personal default PEF is set, draws the
 * record chart and routes taps to other screens. bindRecord is the data entry point: it switches
 * between the set and unset value panels and hands the same arguments to the chart. The value
 * panels open GetDefPefActivity and the tips icon opens DairyPEFActivity. Chart taps toggle a tips
 * bubble, and a shown bubble is hidden again by a delayed task on a Handler two seconds later.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.beans.YjyRecordListData;
import com.valderel.asthma.ui.DairyPEFActivity;
import com.valderel.asthma.ui.GetDefPefActivity;

/**
 * description ：历史数据头部控件
 */
public class PefHistoryHeaderView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    /**
     * 界面布局控件
     */
    private TextView pefText;
    private RelativeLayout noDefValueLayout;
    private RelativeLayout defValueLayout;
    private TextView defValueText;
    private LineCharView lineChart;

    private ImageView tipsIcon;

    private ImageView tipsBubble;
    private Typeface typeface;


    /**
     * Created with the constructing thread's Looper, so the delayed hide runs on that thread,
     * which for a view is the UI thread.
     */
    private Handler handler=new Handler();

    public PefHistoryHeaderView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    /**
     * Hides the bubble 2000 ms later, and only if it is still visible at that moment; a bubble
     * already hidden by another tap is left alone.
     */
    private void hideTipsDelayed(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(tipsBubble.getVisibility()==View.VISIBLE){
                    tipsBubble.setVisibility(View.INVISIBLE);
                }
            }
        },2000);
    }

    /**
     * 界面初始化
     *
     * @param context 上下文
     */
    private void initView(Context context) {
        // The custom font is read from the assets folder once per header and applied only to the
        // default value text.
        typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/text_otf.otf");
        View view = LayoutInflater.from(context).inflate(R.layout.pef_history_header_view_layout, null);

        tipsBubble = (ImageView) view.findViewById(R.id.pef_history_pef_tips_iv);
        pefText = (TextView) view.findViewById(R.id.pef_history_pef_text);
        noDefValueLayout = (RelativeLayout) view.findViewById(R.id.pef_history_no_def_value_relative);
        defValueLayout = (RelativeLayout) view.findViewById(R.id.pef_history_def_value_relative);
        defValueText = (TextView) view.findViewById(R.id.pef_history_def_value_text);
        lineChart = (LineCharView) view.findViewById(R.id.pef_history_pef_line);

        tipsIcon = (ImageView) view.findViewById(R.id.pef_history_pef_tips_img);
        tipsIcon.setOnClickListener(this);

        // Each tap flips the bubble: from INVISIBLE it becomes visible and schedules the
        // auto-hide, and from any other state it becomes INVISIBLE.
        lineChart.setOnTouchEventClickListener(new LineCharView.OnTapListener() {
            @Override
            public void onTap() {
                if(tipsBubble.getVisibility()==View.INVISIBLE){
                    tipsBubble.setVisibility(View.VISIBLE);
                    hideTipsDelayed();
                }else{
                    tipsBubble.setVisibility(View.INVISIBLE);
                }
            }
        });

        pefText.setOnClickListener(this);
        noDefValueLayout.setOnClickListener(this);
        defValueLayout.setOnClickListener(this);

        defValueText.setTypeface(typeface);

        addView(view);
    }

    /**
     * 设置默认PEF值
     *
     * @param defaultPef 默认PEF值，小于0表示未设置
     */
    private void setDefaultPef(int defaultPef) {
        // Negative means no default is set, so the prompt panel replaces the value; for example -1
        // shows the prompt, while 0 or 350 shows the value panel with the text 0 or 350.
        // Visibility is only switched between VISIBLE and GONE, so a panel in any other state is
        // left as it is.
        if (defaultPef < 0) {
            if (noDefValueLayout.getVisibility() == View.GONE)
                noDefValueLayout.setVisibility(View.VISIBLE);
            if (defValueLayout.getVisibility() == View.VISIBLE)
                defValueLayout.setVisibility(View.GONE);
        } else {
            if (noDefValueLayout.getVisibility() == View.VISIBLE)
                noDefValueLayout.setVisibility(View.GONE);
            if (defValueLayout.getVisibility() == View.GONE)
                defValueLayout.setVisibility(View.VISIBLE);
            defValueText.setText(String.valueOf(defaultPef));
        }
    }

    /**
     * 绑定数据源
     *
     * @param data 数据
     * @param r    默认PEF值
     */
    public void bindRecord(YjyRecordListData data, int y, int m, int r) {
        // The panels are updated before the chart, and y, m and r reach the chart unchanged.
        setDefaultPef(r);
        lineChart.setData(data, y, m, r);
    }

    /**
     * 点击事件处理
     *
     * @param v 控件对象
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the set and the unset panel open the same screen for entering the default PEF.
            case R.id.pef_history_def_value_relative:
            case R.id.pef_history_no_def_value_relative:
                context.startActivity(new Intent(context, GetDefPefActivity.class));
                break;
            case R.id.pef_history_pef_tips_img:
                context.startActivity(new Intent(context, DairyPEFActivity.class));
                break;
        }
    }
}
