/*
 * Guide step that lets the user switch a balance option on or off, starting from on. On confirm it
 * passes the flag to EventPost.initBalance, opens AlarmGuideActivity and closes itself. initData
 * registers eventPost on the bus before initViews wires the switch, and onDestroy unregisters it.
 */
package com.valderel.asthma.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.valderel.asthma.R;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.view.DeviceSetAlarmSwitchView;

public class BalanceGuideActivity extends BaseActivity implements View.OnClickListener{

    private DeviceSetAlarmSwitchView toggleView;
    private Button confirmButton;

    /**
     * 1 when the switch is on and 0 when it is off. It starts at 1 to match the switch starting
     * out selected.
     */
    private int balanceFlag;
    private EventPost eventPost;

    private void initData() {
        eventPost = new EventPost();
        eventPost.busRegister(this);
        balanceFlag = 1;
    }

    private void initViews() {
        toggleView = (DeviceSetAlarmSwitchView) findView(R.id.balance_guide_toggle);
        toggleView.setSelected(true);
        toggleView.setOnSwitchViewClickListener(new DeviceSetAlarmSwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChanged(boolean isOn) {
                if(isOn){
                    balanceFlag = 1;
                }
                else{
                    balanceFlag = 0;
                }
            }
        });
        confirmButton = (Button) findView(R.id.balance_guide_btn);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.balance_guide_btn:
                //提交
                eventPost.initBalance(balanceFlag);
                openActivity(AlarmGuideActivity.class);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balance_guide_layout);
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventPost.busUnregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back key event returns false without calling the superclass, so it never
        // reaches the default handling. Repeats from a held key do reach it.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            return false;
        }
        return super.onKeyDown(keyCode,event);
    }

}
