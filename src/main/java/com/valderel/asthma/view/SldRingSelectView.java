/*
 * Pop-up that lets the user pick one of two rings and confirm the choice. Tapping a ring marks it
 * with its check image and captures the text shown beside that ring; OK passes the remembered
 * index and text to the listener and closes the pop-up, while Cancel just closes it. Ring taps
 * leave the pop-up open, so the choice can be changed before confirming.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.healthcareinc.mywidgetlib.dialog.BasePopupDialog;
import com.valderel.asthma.R;

/**
 * 舒利迭选择圈的弹出窗口
 */
public class SldRingSelectView extends BasePopupDialog implements View.OnClickListener {

    public interface RingSelectListener {
        void onRingSelected(int ringIndex, String ringName);
    }

    private Context context;
    private View rootView;
    private TextView cancelButton;
    private TextView okButton;
    private TextView value1Text;
    private TextView value2Text;

    private LinearLayout ring1Layout;
    private LinearLayout ring2Layout;
    private ImageView ring1Image;
    private ImageView ring2Image;

    /**
     * Until a ring is tapped, confirming reports ring 0 with an empty value.
     */
    private int selectedRing = 0;         // 当前选择的是哪个圈
    private String selectedValue = "";    // 当前选择圈的值，初始为空
    private RingSelectListener listener;

    public SldRingSelectView(Context context) {
        super(context);
        this.context = context;
        // The layout is inflated straight into the content container inherited from
        // BasePopupDialog.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.sld_ring_select_layout, contentLayout);

        cancelButton = (TextView) rootView.findViewById(R.id.sld_ring_cancel_btn);
        okButton = (TextView) rootView.findViewById(R.id.sld_ring_ok_btn);
        value1Text = (TextView) rootView.findViewById(R.id.sld_ring_value_1);
        value2Text = (TextView) rootView.findViewById(R.id.sld_ring_value_2);

        cancelButton.setTag("cancel_sld");
        okButton.setTag("submit_sld");

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        ring1Layout = (LinearLayout) rootView.findViewById(R.id.sld_select_ring_1_rl);
        ring1Layout.setOnClickListener(this);
        ring2Layout = (LinearLayout) rootView.findViewById(R.id.sld_select_ring_2_rl);
        ring2Layout.setOnClickListener(this);

        ring1Image = (ImageView) rootView.findViewById(R.id.sld_ring_select_1_img);
        ring2Image = (ImageView) rootView.findViewById(R.id.sld_ring_select_2_img);
    }

    public void setListener(RingSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Only updates the check images and the index; the value text is captured by ring taps, so
     * preselecting a ring here still reports the previous value on OK. Indexes other than 0 and 1
     * are stored but change no image.
     */
    public void selectRing(int ringIndex) {
        this.selectedRing = ringIndex;

        if (ringIndex == 0) {
            ring1Image.setVisibility(View.VISIBLE);
            ring2Image.setVisibility(View.INVISIBLE);
        } else if (ringIndex == 1) {
            ring1Image.setVisibility(View.INVISIBLE);
            ring2Image.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Ring taps return early to keep the pop-up open; Cancel and OK break out to the shared
        // dismissDialog call, and unknown views return without closing.
        switch (view.getId()) {
            case R.id.sld_select_ring_1_rl:
                selectRing(0);
                selectedValue = value1Text.getText().toString();
                return;

            case R.id.sld_select_ring_2_rl:
                selectRing(1);
                selectedValue = value2Text.getText().toString();
                return;

            case R.id.sld_ring_cancel_btn:
                break;

            case R.id.sld_ring_ok_btn:
                if (listener != null) {
                    try {
                        listener.onRingSelected(selectedRing, selectedValue);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                return;
        }

        dismissDialog();
    }
}
