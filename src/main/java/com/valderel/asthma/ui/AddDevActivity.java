/*
 * Lists the device types the user can still add, hiding those already bound, and opens
 * GetMyDeviceActivity with the chosen type code in the devType extra. It listens on the shared bus
 * while alive and closes itself when a BindDevMacOttoModel event arrives.
 */
package com.valderel.asthma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.valderel.asthma.R;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.ottomodel.BindDevMacOttoModel;
import com.valderel.asthma.util.SharedHolder;

import org.litepal.crud.DataSupport;

/**
 * 说明 添加设备主界面
 */
public class AddDevActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dev_layout);
        SharedHolder.getSharedInstance().register(this);
        // Reads the first stored user row; its bound device type string decides which rows stay
        // visible.
        userInfo = DataSupport.findFirst(UserInfoDbModel.class);
        String bindDevList = userInfo.getBindDeviceTypes();

        //初始化header
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RelativeLayout hcyLayout = (RelativeLayout) findViewById(R.id.bind_dev_manage_hcy);
        RelativeLayout sldLayout = (RelativeLayout) findViewById(R.id.bind_dev_manage_sld);
        RelativeLayout whqLayout = (RelativeLayout) findViewById(R.id.bind_dev_manage_whq);

        // Each row maps to one type code: hcy 30, sld 10, whq 40. The same code is used for hiding
        // below, as a substring match against the bound types string, and for the devType extra in
        // onClick.
        hcyLayout.setOnClickListener(this);
        sldLayout.setOnClickListener(this);
        whqLayout.setOnClickListener(this);

        //已绑定的设备类型不再显示
        sldLayout.setVisibility(bindDevList.contains("10") ? View.GONE : View.VISIBLE);
        hcyLayout.setVisibility(bindDevList.contains("30") ? View.GONE : View.VISIBLE);
        whqLayout.setVisibility(bindDevList.contains("40") ? View.GONE : View.VISIBLE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedHolder.getSharedInstance().unregister(this);
    }

    /**
     * 设备绑定后关闭界面
     */
    @Subscribe
    public void refreshData(BindDevMacOttoModel obj) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Clicks on other views return before starting anything. A chosen row starts
        // GetMyDeviceActivity without closing this screen, which then waits for the bind event.
        Intent intent = new Intent(this, GetMyDeviceActivity.class);
        int selectedDev;
        switch (v.getId()) {
            case R.id.bind_dev_manage_hcy:
                selectedDev = 30;

                break;

            case R.id.bind_dev_manage_sld:
                selectedDev = 10;
                break;

            case R.id.bind_dev_manage_whq:
                selectedDev = 40;
                break;

            default:
                return;
        }
        intent.putExtra("devType", selectedDev);
        startActivity(intent);
    }
}
