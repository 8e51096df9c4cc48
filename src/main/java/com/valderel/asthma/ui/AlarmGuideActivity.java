/*
 * Walks the user through setting an am and a pm alarm, each with a time and an on/off state.
 * initData registers this screen on the event bus and seeds both alarms (07:00 and 18:00,
 * enabled), and initView then binds the switches, time labels and confirm button to those fields.
 * Tapping a time row opens SetAlarmActivity with that alarm's time and a type code; the picked
 * time comes back as an AlarmSetTimeOtto event that setalarmTimeEvent routes by that code. Confirm
 * sends all six values through EventPost.initHcdAlarm and closes the screen. The bus registration
 * made in onCreate is released in onDestroy.
 */
package com.valderel.asthma.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.valderel.asthma.R;
import com.valderel.asthma.ottomodel.AlarmSetTimeOtto;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.view.DeviceSetAlarmSwitchView;

/**
 * 闹钟设置引导页面
 */
public class AlarmGuideActivity extends BaseActivity implements View.OnClickListener{
    private Typeface typeface;//设置时间的字体
    private EventPost eventPost;
    private DeviceSetAlarmSwitchView amSwitch;
    private DeviceSetAlarmSwitchView pmSwitch;
    private RelativeLayout amLayout;
    private RelativeLayout pmLayout;
    private TextView amTimeText;
    private TextView pmTimeText;
    private Button confirmButton;
    private int amHour;
    private int amMinute;
    private int amEnabled;
    private int pmHour;
    private int pmMinute;
    private int pmEnabled;
    /**
     * Must run before initView, which formats the labels from these fields and applies the
     * typeface; the enabled flags are kept as 1 or 0.
     */
    private void initData(){
        eventPost = new EventPost();
        eventPost.busRegister(this);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/text_otf.otf");
        amHour = 7;
        amMinute = 00;
        amEnabled = 1;
        pmHour = 18;
        pmMinute = 00;
        pmEnabled = 1;
    }
    private void initView(){
        amSwitch = (DeviceSetAlarmSwitchView)findView(R.id.alarm_guide_am_toggle);
        amSwitch.setSwitchOn(true);
        // Keeps amEnabled in step with the switch, so confirm sends whatever state the user last
        // left it in.
        amSwitch.setOnSwitchViewClickListener(new DeviceSetAlarmSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChanged(boolean isOpen) {
                if (isOpen)
                    amEnabled = 1;
                else
                    amEnabled = 0;
            }
        });
        pmSwitch = (DeviceSetAlarmSwitchView)findView(R.id.alarm_guide_pm_toggle);
        pmSwitch.setSwitchOn(true);
        pmSwitch.setOnSwitchViewClickListener(new DeviceSetAlarmSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChanged(boolean isOpen) {
                if (isOpen)
                    pmEnabled = 1;
                else
                    pmEnabled = 0;
            }
        });
        amTimeText= (TextView)findView(R.id.alarm_guide_am);
        // Pads each part under 10 with a leading zero; hour 7 and minute 0 give "07:00".
        amTimeText.setText(""+(amHour<10?"0"+amHour:amHour)+":"+(amMinute<10?"0"+amMinute:amMinute));
        amTimeText.setTypeface(typeface);
        pmTimeText= (TextView)findView(R.id.alarm_guide_pm);
        pmTimeText.setText(""+(pmHour<10?"0"+pmHour:pmHour)+":"+(pmMinute<10?"0"+pmMinute:pmMinute));
        pmTimeText.setTypeface(typeface);
        confirmButton = (Button)findView(R.id.alarm_guide_btn);
        confirmButton.setOnClickListener(this);
        amLayout = (RelativeLayout)findView(R.id.alarm_guide_am_rl);
        amLayout.setOnClickListener(this);
        pmLayout = (RelativeLayout)findView(R.id.alarm_guide_pm_rl);
        pmLayout.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.alarm_guide_btn:
                // Untouched alarms are sent with their seeded defaults.
                eventPost.initHcdAlarm(amHour,amMinute,amEnabled,pmHour,pmMinute,pmEnabled);
                finish();
                break;
            case R.id.alarm_guide_am_rl:
                intent = new Intent(this, SetAlarmActivity.class);
                intent.putExtra("hour", amHour);
                intent.putExtra("minute", amMinute);
                // Type 100 marks the am alarm; the same code comes back in the result event to
                // select which fields to update.
                intent.putExtra("alarmType", 100);
                startActivity(intent);
                break;
            case R.id.alarm_guide_pm_rl:
                intent = new Intent(this, SetAlarmActivity.class);
                intent.putExtra("hour", pmHour);
                intent.putExtra("minute", pmMinute);
                intent.putExtra("alarmType", 101);
                startActivity(intent);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_guide_activity);
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventPost.busUnregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press (repeat count 0) returns without reaching the base class, so the
        // base back handling is not run for it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
            return false;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Bus handler, reached only while registered. Picking a time also re-enables that alarm and
     * turns its switch on. Types other than 100 and 101 are ignored.
     */
    @Subscribe
    public void setalarmTimeEvent(AlarmSetTimeOtto at){
        int alarmType = at.getTypeAlarm();
        switch (alarmType){
            case 100:
                amHour = at.getHourAlarm();
                amMinute = at.getMinuteAlarm();
                amEnabled = 1;
                // The >9 test pads the same way as the <10 test in initView, so 7:05 shows
                // "07:05".
                amTimeText.setText(""+(amHour>9?amHour:"0"+amHour)+":"+(amMinute>9?amMinute:"0"+amMinute));
                amSwitch.setSwitchOn(true);
                break;
            case 101:
                pmHour = at.getHourAlarm();
                pmMinute = at.getMinuteAlarm();
                pmTimeText.setText(""+(pmHour >9? pmHour :"0"+ pmHour)+":"+(pmMinute>9?pmMinute:"0"+pmMinute));
                pmEnabled = 1;
                pmSwitch.setSwitchOn(true);
                break;
        }
    }
}
