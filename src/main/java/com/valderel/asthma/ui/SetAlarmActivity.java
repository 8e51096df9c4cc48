/*
 * Hour-and-minute picker for an alarm. The start time and alarm type come from the Intent, and two
 * wheels are filled with zero-padded labels. Save reads the selected labels, parses them back to
 * numbers and posts them with the alarm type through EventPost, then falls through to close the
 * screen. The EventPost bus registration made in initData is released in onDestroy.
 */
package com.valderel.asthma.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.view.PickerWheelView;

import java.util.ArrayList;

public class SetAlarmActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout titleLayout; //标题栏
    private TextView titleText; //标题文字
    private TextView backButton; //返回按钮
    private PickerWheelView hourPicker; //小时选择器
    private PickerWheelView minutePicker; //分钟选择器
    private Button saveButton; //保存按钮

    private EventPost eventPost;

    private int hour = 0; //小时
    private int minute = 0; //分钟
    /**
     * Defaults to 100 when the "alarmType" extra is missing; it is passed back unchanged on save.
     */
    private int alarmType; //闹钟类型

    private ArrayList<String> hourItems = new ArrayList<>();
    private ArrayList<String> minuteItems = new ArrayList<>();

    private void initData() {
        eventPost = new EventPost();
        eventPost.busRegister(this);
        // hour and minute are used as wheel indices; index i holds value i, so 7 selects "07".
        hour = getIntent().getIntExtra("hour", 0);
        minute = getIntent().getIntExtra("minute", 0);
        alarmType = getIntent().getIntExtra("alarmType", 100);

        for (int i = 0; i < 24; i++) {
            // Two-digit labels: 0 to 23 become "00" to "23"; minutes below give "00" to "59".
            hourItems.add(i < 10 ? "0" + i : String.valueOf(i));
        }

        for (int j = 0; j < 60; j++) {
            minuteItems.add(j < 10 ? "0" + j : String.valueOf(j));
        }
    }

    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.set_alarm_title);
        titleText = (TextView) titleLayout.findViewById(R.id.title_textView);
        titleText.setText("时间选择");

        backButton = (TextView) titleLayout.findViewById(R.id.title_back);
        backButton.setOnClickListener(this);

        hourPicker = (PickerWheelView) findView(R.id.set_alarm_hour);
        minutePicker = (PickerWheelView) findView(R.id.set_alarm_minute);

        hourPicker.setData(hourItems);
        // setDefault takes an index, which equals the value because of how the lists are built.
        hourPicker.setDefault(hour);

        minutePicker.setData(minuteItems);
        minutePicker.setDefault(minute);

        // Both wheel listeners are empty; the chosen values are read only when Save is pressed.
        hourPicker.setOnSelectListener(new PickerWheelView.OnWheelSelectListener() {
            @Override
            public void onSelecting(int fromIndex, String fromText) {

            }

            @Override
            public void onSelected(int toIndex, String toText) {

            }
        });

        minutePicker.setOnSelectListener(new PickerWheelView.OnWheelSelectListener() {
            @Override
            public void onSelecting(int fromIndex, String fromText) {

            }

            @Override
            public void onSelected(int toIndex, String toText) {

            }
        });

        saveButton = (Button) findViewById(R.id.set_alarm_save);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.set_alarm_save:
                // getSelected gives an index into the same list, and parsing "07" yields 7.
                hour = CommonUtils.parseInt(hourItems.get(hourPicker.getSelected()));
                minute = CommonUtils.parseInt(minuteItems.get(minutePicker.getSelected()));
                // The event carries the parsed time plus the alarmType from the Intent; with no
                // break, control then reaches finish.
                eventPost.postAlarmSetTimeEvent(hour, minute, alarmType);
                // 保存后同样关闭页面
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_alarm_layout);
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the registration made in initData.
        eventPost.busUnregister(this);
    }
}
