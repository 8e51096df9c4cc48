/*
 * Settings screen showing the account name, a push toggle backed by JPush, and rows for About and
 * store update. initViews wires the listeners, sets the switch from JPush's stopped state and
 * fills the account name. onClick opens AboutActivity, opens the app's store page, or closes the
 * screen.
 */
package com.valderel.asthma.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.valderel.asthma.R;
import com.valderel.asthma.view.DeviceSetAlarmSwitchView;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout titleLayout; //标题栏
    private TextView titleText; //标题文字
    private TextView backButton; //返回按钮

    private TextView accountText; //账户名
    private DeviceSetAlarmSwitchView pushSwitch; //推送
    private RelativeLayout changePasswordLayout; //修改密码
    private RelativeLayout aboutLayout; //关于
    private RelativeLayout versionLayout; //版本更新

    private void initData() {

    }

    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.setting_title);
        titleText = (TextView) titleLayout.findViewById(R.id.title_textView);
        titleText.setText(R.string.setting_title_text);
        backButton = (TextView) titleLayout.findViewById(R.id.title_back);
        backButton.setOnClickListener(this);

        pushSwitch = (DeviceSetAlarmSwitchView) findViewById(R.id.setting_push_switch_btn);
        // Turning the switch on resumes JPush delivery for this app; turning it off stops it.
        pushSwitch.setOnSwitchViewClickListener(new DeviceSetAlarmSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChanged(boolean selected) {
                if (selected) {
                    JPushInterface.resumePush(SettingActivity.this);
                } else {
                    JPushInterface.stopPush(SettingActivity.this);
                }
            }
        });

        changePasswordLayout = (RelativeLayout) findViewById(R.id.setting_changePw_relative);
        changePasswordLayout.setOnClickListener(this);

        aboutLayout = (RelativeLayout) findViewById(R.id.setting_about_relative);
        aboutLayout.setOnClickListener(this);

        versionLayout = (RelativeLayout) findViewById(R.id.setting_version_relative);
        aboutLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);

        // The switch shows on exactly when JPush reports push as not stopped.
        pushSwitch.setSelected(JPushInterface.isPushStopped(this) ? false : true);

        accountText = (TextView) findViewById(R.id.setting_account_value);
        // The account name is shown only when a user record exists and its account is non-empty.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getAccount())) {
            accountText.setText(userInfo.getAccount());
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        switch (id) {
            case R.id.setting_about_relative: //关于
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_version_relative: //检查更新
                try {
                    // Tries the market: scheme first, which opens an installed store app.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.valderel.asthma"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // With no app to handle market: links, the same listing opens as a web page
                    // instead.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.valderel.asthma"));
                    startActivity(intent);
                }
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        initData();
        // initData is empty, so initViews does all the setup.
        initViews();
    }
}
