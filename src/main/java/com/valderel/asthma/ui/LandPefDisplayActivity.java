/*
 * Shows the user's predicted PEF or FEV1, chosen by the land_pef_display_type extra. PEF is
 * computed locally from the stored gender, age, height and weight, while FEV1 is shown as stored
 * text; a placeholder string stands in when the data is missing. Tapping the value area opens
 * LandGetPefActivity for the same type. pefChangeEvent updates the value whenever a PefValueOtto
 * event arrives on the bus, which the activity joins in onCreate and leaves in onDestroy.
 */
package com.valderel.asthma.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.valderel.asthma.R;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.PefValueOtto;
import com.valderel.asthma.util.ActivityLauncher;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.IntentExtras;
import com.valderel.asthma.util.PrefsUtil;
import com.valderel.asthma.view.LandPefTipsDialog;

/**
 * 显示预计PEF 或 FEV1 值的界面
 */

public class LandPefDisplayActivity extends BaseActivity implements View.OnClickListener{

    private TextView backButton;
    private TextView valueView;
    private TextView unitView;
    private TextView aboutView;
    private TextView valueTopView;
    private TextView titleView;

    // 0 显示的是pef, 1 显示的是fev1
    private int pefType = 0;
    private LandPefTipsDialog tipsDialog;

    private RelativeLayout displayLayout;

    private EventPost eventPost;
    private ImageView tipsImage;
    /**
     * Must run before initViews, because pefType decides the dialog type and the texts set there.
     */
    private void initEvent() {
        eventPost = new EventPost();
        eventPost.busRegister(this);
        pefType = getIntent().getIntExtra("land_pef_display_type", 0);
    }

    private void initViews() {
        // The tips dialog shows the PEF tips only for type 0; any other type gets the FEV1 tips.
        tipsDialog = new LandPefTipsDialog(this, pefType == 0 ? LandPefTipsDialog.TipsType.PEF : LandPefTipsDialog.TipsType.FEV1, R.style.fullScreenNoTitleStyle);
        backButton = (TextView) findView(R.id.land_pef_display_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findView(R.id.land_pef_display_title_text);
        valueView = (TextView) findView(R.id.land_pef_display_value);
        unitView = (TextView) findView(R.id.land_pef_display_unit);
        aboutView = (TextView) findView(R.id.land_pef_display_about);
        aboutView.setOnClickListener(this);
        displayLayout = (RelativeLayout) findView(R.id.land_pef_display_rl);
        displayLayout.setOnClickListener(this);

        tipsImage = (ImageView) findView(R.id.land_pef_tips_image);
        tipsImage.setOnClickListener(this);
        valueTopView = (TextView) findView(R.id.land_pef_display_value_top);

        if (pefType == 0) {
            valueTopView.setText(R.string.land_pef_display_value_top_text);
            titleView.setText(R.string.land_def_pef_title);
            unitView.setText(R.string.pef_unit_text);
            aboutView.setText(R.string.land_pev_display_about);
            // PEF is computed only when all four profile fields are non-empty, and the double is
            // truncated, so 412.7 shows as 412.
            if (userInfo != null) {
                String gender = userInfo.getGender();
                String age = userInfo.getAge();
                String height = userInfo.getHeight();
                String weight = userInfo.getWeight();
                if (!(TextUtils.isEmpty(gender) || TextUtils.isEmpty(age) || TextUtils.isEmpty(height) || TextUtils.isEmpty(weight))) {
                    double pefValue = CommonUtils.calculatePef(gender, age, height, weight);
                    valueView.setText((int) pefValue + "");
                } else {
                    valueView.setText(R.string.land_value_def);
                }
            } else {
                valueView.setText(R.string.land_value_def);
            }
        } else if (pefType == 1) {
            valueTopView.setText(R.string.land_fev1_display_value_top_text);
            titleView.setText(R.string.land_def_fev1_title);
            unitView.setText(R.string.fev1_unit);
            aboutView.setText(R.string.land_fev1_display_about);
            // The stored FEV1 text is shown as-is, but only when it parses to a positive number.
            if (userInfo != null && CommonUtils.parseFloat(userInfo.getFev1()) > 0) {
                valueView.setText(userInfo.getFev1());
            } else {
                valueView.setText(R.string.land_value_def);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.land_pef_display_layout);
        initEvent();
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.land_pef_display_back:
                finish();
                break;
            case R.id.land_pef_display_about:
                if (pefType == 0) {
                    // The about text is read from preferences under a key chosen by type, with an
                    // empty string as the default, and shown in LandPefTipsActivity.
                    String content = (String) PrefsUtil.get(this, IntentExtras.landPefTips, "");
                    LandPefTipsActivity.start(this, content);
                } else if (pefType == 1) {
                    String content = (String) PrefsUtil.get(this, IntentExtras.landFev1Tips, "");
                    LandPefTipsActivity.start(this, content);
                }
                break;
            case R.id.land_pef_display_rl:
                if (pefType == 0) {
                    // Opens the input screen with the same type, 0 for PEF or 1 for FEV1.
                    ActivityLauncher.startLandGetPefActivity(this, 0);
                } else if (pefType == 1) {
                    ActivityLauncher.startLandGetPefActivity(this, 1);
                }
                break;
            case R.id.land_pef_tips_image:
                tipsDialog.show();
                break;
        }
    }

    @Subscribe
    public void pefChangeEvent(PefValueOtto pefValueOtto) {
        if (pefType == 0) {
            if (pefValueOtto.getPefValue() > 0) {
                valueView.setText(String.valueOf((int) pefValueOtto.getPefValue()));
            } else {
                valueView.setText(R.string.land_value_def);
            }
        } else {
            if (pefValueOtto.getFev1Value() > 0) {
                valueView.setText(String.valueOf(pefValueOtto.getFev1Value()));
            } else {
                valueView.setText(R.string.land_value_def);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the bus joined in initEvent, so no further events reach this finished activity.
        eventPost.busUnregister(this);
    }
}
