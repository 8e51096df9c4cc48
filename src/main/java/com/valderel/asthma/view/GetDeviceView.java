/*
 * A RelativeLayout that inflates a device panel with a bind button, a buy button and three device
 * layouts. Callers set the buttons' text, enabled state and colour, and attach one click listener
 * to both buttons. setDefImage makes one device layout visible, chosen by a numeric code.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.valderel.asthma.R;

public class GetDeviceView extends RelativeLayout{

    private Context context;

    private Button bindButton;
    private Button buyButton;

    private RelativeLayout yjyLayout;
    private RelativeLayout sldLayout;
    private RelativeLayout whqLayout;

    public GetDeviceView(Context context) {
        super(context);
        initView(context);
    }

    public GetDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.get_device_layout, null);
        bindButton = (Button) view.findViewById(R.id.get_dev_bind_btn);
        buyButton = (Button) view.findViewById(R.id.get_dev_buy_btn);
        yjyLayout = (RelativeLayout) view.findViewById(R.id.get_dev_yjy_rl);
        sldLayout = (RelativeLayout) view.findViewById(R.id.get_dev_sld_rl);
        whqLayout = (RelativeLayout) view.findViewById(R.id.get_dev_whq_rl);
        addView(view);
    }

    /**
     * This is private, so outside callers can change the bind button's text but not the buy
     * button's.
     */
    private void setBuyBtnText(String text){
        buyButton.setText(text);
    }

    public void setBindBtnText(String text){
        bindButton.setText(text);
    }

    public void setBuyBtnEnable(boolean enable){
        buyButton.setEnabled(enable);
    }

    public void setBuyBtnTextColor(int color){
        buyButton.setTextColor(color);
    }

    /**
     * Codes 10, 30 and 40 each make one layout visible, and any other code changes nothing. No
     * layout is hidden again, so calls with two different codes leave both layouts visible.
     */
    public void setDefImage(int device){
        switch (device) {
            case 10:
                sldLayout.setVisibility(VISIBLE);
                break;
            case 30:
                yjyLayout.setVisibility(VISIBLE);
                break;
            case 40:
                whqLayout.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Both buttons share one listener, so the listener has to tell them apart by the clicked view.
     */
    public void setMyOnclick(OnClickListener onClickListener){
        buyButton.setOnClickListener(onClickListener);
        bindButton.setOnClickListener(onClickListener);
    }
}
