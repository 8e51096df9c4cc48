/*
 * Device management screen that shows either a no-device layout or one row for each bound device
 * type, based on the bindDeviceTypes string of the first stored UserInfoDbModel. onCreate
 * registers with the EventPost bus, wires the views, runs refreshDeviceState and requests a
 * picture sized to the screen, which Fresco loads over a placeholder. A tap on a device label or
 * an add button opens the matching screen only when BLE is supported and SyncStatusHolder reports
 * neither connecting nor syncing; otherwise a toast is shown. DelDeviceOtto and
 * BindDevMacOttoModel events rerun refreshDeviceState, and onDestroy unregisters from the bus.
 */
package com.valderel.asthma.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.QueryPictureData;
import com.valderel.asthma.ble.BleController;
import com.valderel.asthma.ble.SyncStatusHolder;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.ottomodel.BindDevMacOttoModel;
import com.valderel.asthma.ottomodel.DelDeviceOtto;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.SyncStatusOtto;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.ScreenUtil;
import com.valderel.asthma.util.ToastUtil;
import com.squareup.otto.Subscribe;

import org.litepal.crud.DataSupport;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BindDevManageActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout noDevLayout;//无设备布局
    private LinearLayout hasDevLayout;//有设备布局
    private TextView addDevButton;

    /**
     * Row layouts and their tappable status labels. refreshDeviceState shows each row by a
     * substring of the type string: sld for "10", hcy for "30" and whq for "40".
     */
    private RelativeLayout sldLayout;
    private RelativeLayout hcyLayout;
    private RelativeLayout whqLayout;
    private TextView sldStatus;
    private TextView hcyStatus;
    private TextView whqStatus;
    private EventPost busHelper;

    /**
     * Created anew on each refreshDeviceState. onClick asks it whether BLE is supported.
     */
    private BleController bleChecker;
    /**
     * Shared connection and sync state that onClick reads to block navigation while a connection
     * or a sync is in progress.
     */
    private SyncStatusHolder bleManager;

    /**
     * Copy of the user's bound type string taken in refreshDeviceState. onClick checks it again
     * before opening a device screen.
     */
    private String bindDeviceTypes;

    private SimpleDraweeView devPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_dev_manage_layout);
        busHelper = new EventPost();
        busHelper.busRegister(this);
        initViews();
        refreshDeviceState();

        int width = ScreenUtil.getInstance(this).getScreenWidth();
        int height = ScreenUtil.getInstance(this).getScreenHeight();

        // The screen size is sent as width*height; for example, 1080 and 1920 give "1080*1920".
        queryDevicePicture(width, height);
        
    }

    /**
     * Fetches the device management picture URL for the android platform at this size. The image
     * changes only on a successful HTTP reply with errorCode 0 and a non-empty URL; every other
     * outcome, including failure, leaves the placeholder.
     */
    private void  queryDevicePicture(int width, int height){

        String size = width + "*" + height;
        ApiClient.getInstance(BindDevManageActivity.this).fetchQueryPicture("android", size, new Callback<QueryPictureData>() {
            @Override
            public void onResponse(Call<QueryPictureData> apiCall, Response<QueryPictureData> apiResponse) {
            if(apiResponse.isSuccessful()){//请求成功
                QueryPictureData pic = apiResponse.body();
                int errCode = CommonUtils.parseInt(pic.errorCode);
                if(errCode == 0){

                    if(!TextUtils.isEmpty(pic.deviceManagePictureUrl)){
                        Uri uri = Uri.parse(pic.deviceManagePictureUrl);
                        // FULL_FETCH as the lowest permitted level lets the request go out to the
                        // network instead of stopping at the caches. Passing the old controller
                        // lets Fresco reuse it during the swap.
                        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH).build();
                        DraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                                .setImageRequest(imageRequest)
                                .setOldController(devPicture.getController())
                                .build();
                        devPicture.setController(mDraweeController);
                    }

                }
            }
            }

            @Override
            public void onFailure(Call<QueryPictureData> apiCall, Throwable throwable) {

            }
        });
    }

    private void initViews() {
        findViewById(R.id.title_back).setOnClickListener(this);
        //无设备
        noDevLayout = (RelativeLayout) findViewById(R.id.bind_dev_manage_has_no_dev_rl);
        //有设备布局
        hasDevLayout = (LinearLayout) findViewById(R.id.dev_manage_has_dev_ll);
        hcyLayout = (RelativeLayout) findViewById(R.id.bind_dev_manage_hcy);
        hcyStatus = (TextView) findViewById(R.id.bind_manage_item_hcy_status);
        sldLayout = (RelativeLayout) findViewById(R.id.bind_dev_manage_sld);
        sldStatus = (TextView) findViewById(R.id.bind_manage_item_sld_status);
        whqLayout = (RelativeLayout) findViewById(R.id.bind_dev_manage_whq);
        whqStatus = (TextView) findViewById(R.id.bind_manage_item_whq_status);
        //添加设备
        findViewById(R.id.bind_dev_manage_add_new_dev_btn2).setOnClickListener(this);
        addDevButton = (TextView) findViewById(R.id.bind_dev_manage_add_new_dev_btn);
        devPicture = (SimpleDraweeView)findViewById(R.id.bind_dev_manage_pic);
        // This placeholder stays until queryDevicePicture sets a controller.
        devPicture.getHierarchy().setPlaceholderImage(R.mipmap.bind_dev_manager_img, ScalingUtils.ScaleType.CENTER_CROP);

        // Both add buttons and the three status labels share this activity's onClick. The row
        // layouts get no listener of their own.
        addDevButton.setOnClickListener(this);
        hcyStatus.setOnClickListener(this);
        sldStatus.setOnClickListener(this);
        whqStatus.setOnClickListener(this);

    }

    /**
     * Reads the user record again from storage instead of relying on BaseActivity's copy, so
     * reruns after bus events see the current bindings. A stored user record must exist.
     */
    private void refreshDeviceState(){
        bleChecker = new BleController(this);
        bleManager = SyncStatusHolder.getInstance(this);
        userInfo = DataSupport.findFirst(UserInfoDbModel.class);
        bindDeviceTypes = userInfo.getBindDeviceTypes();
        // Matching is by substring on the raw string. For example, "10,40" shows the sld and whq
        // rows, hides hcy, and leaves the add button active because "30" is missing.
        if (!TextUtils.isEmpty(bindDeviceTypes) && (bindDeviceTypes.contains("10") || bindDeviceTypes.contains("30") || bindDeviceTypes.contains("40"))) {
            noDevLayout.setVisibility(View.GONE);
            hasDevLayout.setVisibility(View.VISIBLE);
            if (bindDeviceTypes.contains("10")) {
                sldLayout.setVisibility(View.VISIBLE);
            } else {
                sldLayout.setVisibility(View.GONE);
            }
            if (bindDeviceTypes.contains("30")) {
                hcyLayout.setVisibility(View.VISIBLE);
            } else {
                hcyLayout.setVisibility(View.GONE);
            }
            if (bindDeviceTypes.contains("40")) {
                whqLayout.setVisibility(View.VISIBLE);
            } else {
                whqLayout.setVisibility(View.GONE);
            }

            // With all three types bound, the add button becomes a grey, smaller, non-clickable
            // notice. Otherwise the active style is restored, which matters because this method
            // reruns after events.
            if (bindDeviceTypes.contains("10") && bindDeviceTypes.contains("30") && bindDeviceTypes.contains("40")) {
                addDevButton.setText("您已添加哮喘管家所有智能设备");
                addDevButton.setTextColor(0xFF696969);
                addDevButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                addDevButton.setBackgroundResource(R.color.transparent);
                addDevButton.setClickable(false);

            } else {
                addDevButton.setText("添加新设备");
                addDevButton.setTextColor(0xffffffff);
                addDevButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                addDevButton.setBackgroundResource(R.drawable.bind_manger_click);
                addDevButton.setClickable(true);
            }
        } else {
            // When the string is empty or matches no type, the no-device layout is shown, with its
            // own add button, bind_dev_manage_add_new_dev_btn2.
            noDevLayout.setVisibility(View.VISIBLE);
            hasDevLayout.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void bleSyncUpdateEvent(SyncStatusOtto event) {

    }



    /**
     * Reruns after a device is deleted, so removed types disappear and the add button returns to
     * its active style.
     */
    @Subscribe
    public void deleteDev(DelDeviceOtto event) {
        refreshDeviceState();

    }

    /**
     * Each device and add case passes the same gate. Without BLE support a toast is shown; while
     * connecting or syncing the syncing toast is shown; otherwise navigation goes ahead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_manage_item_sld_status:
                if (bleChecker.isBleSupported()) {
                    //同步状态：未在连接，未在同步
                    if (bleManager.getConnectState() != SyncStatusHolder.ConnectState.CONNECTING && bleManager.getSyncState() != SyncStatusHolder.SyncState.SYNCING) {
                        // The tap also needs type "10" to be bound still. If it is not, the tap
                        // does nothing. The hcy and whq cases check "30" and "40" the same way.
                        if (!TextUtils.isEmpty(bindDeviceTypes) && bindDeviceTypes.contains("10")) {
                            Intent intent = new Intent(this, DeviceSetAlarmActivity.class);
                            // Each device screen opened from here gets enterType 1.
                            intent.putExtra("enterType", 1);
                            startActivity(intent);
                        }
                     //同步状态：正在同步或正在连接
                    } else {
                        ToastUtil.showToast(this, R.string.syncing_dialog_content_text);
                    }
                //不支持蓝牙
                } else {
                    showToast("该设备暂不支持该功能");
                }
                break;
            case R.id.bind_manage_item_hcy_status:
                if (bleChecker.isBleSupported()) {
                    //同步状态：未在连接，未在同步
                    if (bleManager.getConnectState() != SyncStatusHolder.ConnectState.CONNECTING && bleManager.getSyncState() != SyncStatusHolder.SyncState.SYNCING) {
                        if (!TextUtils.isEmpty(bindDeviceTypes) && bindDeviceTypes.contains("30")) {
                            Intent intent = new Intent(this, HcyDetailActivity.class);
                            intent.putExtra("enterType", 1);
                            startActivity(intent);
                        }
                    //正在同步或正在连接
                    } else {
                        ToastUtil.showToast(this, R.string.syncing_dialog_content_text);
                    }
                    //不支持蓝牙
                } else {
                    showToast("该设备暂不支持该功能");
                }
                break;
            case R.id.bind_manage_item_whq_status:
                if (bleChecker.isBleSupported()) {
                    //同步状态：未在连接，未在同步
                    if (bleManager.getConnectState() != SyncStatusHolder.ConnectState.CONNECTING && bleManager.getSyncState() != SyncStatusHolder.SyncState.SYNCING) {
                        if (!TextUtils.isEmpty(bindDeviceTypes) && bindDeviceTypes.contains("40")) {
                            Intent intent = new Intent(this, WHQSetAlarmActivity.class);
                            intent.putExtra("enterType", 1);
                            startActivity(intent);
                        }
                        //正在同步或正在连接
                    } else {
                        ToastUtil.showToast(this, R.string.syncing_dialog_content_text);
                    }
                    //不支持蓝牙
                } else {
                    showToast("该设备暂不支持该功能");
                }
                break;
            case R.id.bind_dev_manage_add_new_dev_btn:
            // The two add buttons, one in each layout, share this path to AddDevActivity.
            case R.id.bind_dev_manage_add_new_dev_btn2:
                if (bleChecker.isBleSupported()) {
                    //同步状态：未在连接，未在同步
                    if (bleManager.getConnectState() != SyncStatusHolder.ConnectState.CONNECTING && bleManager.getSyncState() != SyncStatusHolder.SyncState.SYNCING) {
                        openActivity(AddDevActivity.class);
                        //正在同步或正在连接
                    } else {
                        ToastUtil.showToast(this, R.string.syncing_dialog_content_text);
                    }
                    //不支持蓝牙
                } else {
                    showToast("该设备暂不支持该功能");
                }
                break;
            case  R.id.title_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (busHelper != null){
            busHelper.busUnregister(this);
        }
    }

    /**
     * Reruns when a new device binding is posted, so newly bound types appear while this screen
     * stays open.
     */
    @Subscribe
    public void refreshData(BindDevMacOttoModel bdom){
        refreshDeviceState();
    }
}
