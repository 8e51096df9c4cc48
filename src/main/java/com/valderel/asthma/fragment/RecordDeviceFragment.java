/*
 * Shows one paired device's connection and sync state on a card, plus a swipeable pager of recent
 * device readings, and lets the user start a sync, open alarm settings or open a report. Taps on
 * the card go through onClick to startSync, which posts BLE control events on the bus. The BLE
 * layer answers with status events, and bleSyncUpdateEvent and bleStatusUpdateEvent redraw the
 * card from them. The fields connectState, syncState and devType are shared: refreshDeviceView
 * fills them from the SyncStatusHolder snapshot on resume, and bus events overwrite them. Reading
 * data comes from fetchDeviceData, which caches the server list as JSON; initViewPager rebuilds
 * the pages from that cache on the next launch.
 */
package com.valderel.asthma.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valderel.asthma.view.TextButton;
import com.valderel.asthma.MyApplication;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.GetDeviceStatusData;
import com.valderel.asthma.beans.SLD5Data;
import com.valderel.asthma.beans.SLD5ListData;
import com.valderel.asthma.ble.BleController;
import com.valderel.asthma.ble.SyncStatusHolder;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.ottomodel.BleConnectStatusOtto;
import com.valderel.asthma.ottomodel.DeleteDeviceDataOtto;
import com.valderel.asthma.ottomodel.ExitLoginOtto;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.LoginEnterTypeOtto;
import com.valderel.asthma.ottomodel.SwitchEventOtto;
import com.valderel.asthma.ottomodel.SyncStatusOtto;
import com.valderel.asthma.ui.AlarmGuideActivity;
import com.valderel.asthma.ui.AsthmaReportActivity;
import com.valderel.asthma.ui.BalanceGuideActivity;
import com.valderel.asthma.ui.DeviceSetAlarmActivity;
import com.valderel.asthma.util.CacheKeys;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DataCache;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.util.IntentExtras;
import com.valderel.asthma.util.JsonUtil;
import com.valderel.asthma.util.LocationUtil;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.util.OffsetPageTransformer;
import com.valderel.asthma.util.PrefsUtil;
import com.valderel.asthma.util.ScreenUtil;
import com.valderel.asthma.util.ToastUtil;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.DeleteDialog;
import com.valderel.asthma.view.DeviceView;
import com.valderel.asthma.view.InterceptViewPager;
import com.valderel.asthma.view.SldDataView;

import java.util.ArrayList;

import org.litepal.crud.DataSupport;

/**
 * 曲线图下得设备界面
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class RecordDeviceFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Process-wide status holder, read only by refreshDeviceView to take a snapshot of connect
     * state, sync state and syncing device type.
     */
    private SyncStatusHolder bleManager;

    /**
     * Last known sync state, connect state and syncing device type. refreshDeviceView and the bus
     * subscribers write them; startSync and onClick decide from them.
     */
    private SyncStatusHolder.SyncState syncState;
    private SyncStatusHolder.ConnectState connectState;
    private int devType;

    /**
     * RxPermissions helper used by onClick to check for and request ACCESS_COARSE_LOCATION before
     * any device action.
     */
    private com.tbruyelle.rxpermissions2.RxPermissions permissionHelper;
    private BleController bleHelper;
    private DeviceView deviceView;
    private InterceptViewPager devicePager;
    /**
     * Page views built index for index from dataList; the pager adapter serves pages straight from
     * this list.
     */
    private ArrayList<SldDataView> pageViews;
    private DeleteDialog syncDialog;
    private String currentDate;
    private EventPost eventPost;
    private boolean exitedLogin;
    /**
     * Set when the sync-failure dialog is shown. Nothing in this class resets it, so that dialog
     * appears at most once per fragment instance.
     */
    private boolean bleDialogShown = false;

    private boolean isResumed;
    /**
     * True when the fragment was created with bindDevType 10. It makes onResume start a sync
     * automatically, and it is cleared by any finished sync outcome (success, failure or no
     * device).
     */
    private boolean isBindingSld;
    private boolean showSmoothAnim;
    /**
     * True for 2 seconds after a sync that brought data or after a failed sync; during that window
     * sync-button taps are ignored in onClick.
     */
    private boolean syncCoolingDown = false;
    /**
     * Marks a sync the user started. It gates the no-data toast, the failure dialog and the
     * reconnect dialog, and is cleared when a result event arrives or a dialog is closed.
     */
    private boolean waitingSyncResult = false;
    /**
     * Device type passed to the Bluetooth dialogs; with the value 10 they show the texts for
     * device type 10.
     */
    private int bleDialogType = 10;

    /**
     * Needs fragment arguments to be set, as newInstance does; getInt on a missing bundle would
     * throw. Only bindDevType 10 sets isBindingSld.
     */
    private void initFields() {
        permissionHelper = new com.tbruyelle.rxpermissions2.RxPermissions(getActivity());
        Bundle bundle = getArguments();
        int devType = bundle.getInt("bindDevType", -1);
        isBindingSld = devType == 10;
        showSmoothAnim = true;

        bleHelper = new BleController(context);
        currentDate = CommonUtils.formatCurrentTime("yyyy-MM-dd");
        bleManager = SyncStatusHolder.getInstance(context);
    }

    /**
     * Builds the confirmation dialog and gives the device card its image resources. It must run
     * after rootView has been inflated, because the card is looked up from it.
     */
    private void initDeviceView() {
        syncDialog = new DeleteDialog(context, R.style.fullScreenDialogStyle);
        syncDialog.setButtonTexts(R.string.del_tips_left_btn, R.string.del_tips_right_btn);
        syncDialog.setContentText(R.string.land_del_tips_text);

        deviceView = (DeviceView) rootView.findViewById(R.id.hcd_device_view);
        deviceView.setConnectImageRes(R.mipmap.shubao_2, R.mipmap.shubao_1);
        deviceView.setSyncGroundRes(R.mipmap.sync_btn_blue, R.mipmap.sync_btn_green, R.mipmap.sync_btn_red
                , R.mipmap.sync_btn_blue);
        deviceView.setBackShadowRes(R.mipmap.shubao_shadow);
        deviceView.setSyncRotateRes(R.mipmap.sync_btn, R.mipmap.sync_btn_success, R.mipmap.sync_btn_fail);
        // The fragment receives the card's clicks; onClick tells the targets apart by view id.
        deviceView.setMyOnclick(this);

        syncDialog.setListener(new DeleteDialog.DeleteListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
    }

    /**
     * Redraws the card from the SyncStatusHolder snapshot. It does nothing without a logged-in
     * user, or when the user's bound-type string lacks "10". Traced: devType 10, CONNECT and
     * SYNCING give connect state 0, blinking, background 0 and the syncing text. Devtype 10 and
     * DISCONNECT while not syncing give state 1, no blink, background 3 and the normal sync text.
     * Another device type that is syncing gives state 1 and background 4.
     */
    private void refreshDeviceView() {
        if (userInfo != null) {
            String strTypes = userInfo.getBindDeviceTypes();
            connectState = bleManager.getConnectState();
            syncState = bleManager.getSyncState();
            devType = bleManager.getSyncDeviceType();
            // contains is a substring test on the stored type list string.
            if (!TextUtils.isEmpty(strTypes) && strTypes.contains(String.valueOf(10))) {
                if (devType == 10) {
                    // When disconnected but still syncing, the card shows the syncing text with
                    // the disconnected image and background 4, then returns early.
                    if (connectState == SyncStatusHolder.ConnectState.DISCONNECT) {
                        if (syncState == SyncStatusHolder.SyncState.SYNCING) {
                            deviceView.setDevConnectState(1);
                            deviceView.stopBlinkAnimation();
                            deviceView.setSyncBtnBack(4);
                            deviceView.setSyncTextDisplay(R.string.syncing_text_tips);
                            return;
                        }
                        deviceView.setDevConnectState(1);
                    } else if (connectState == SyncStatusHolder.ConnectState.CONNECTING ||
                            connectState == SyncStatusHolder.ConnectState.CONNECT) {
                        if (devType == 10) {
                            if (syncState == SyncStatusHolder.SyncState.SYNCING) {
                                deviceView.setDevConnectState(0);
                                deviceView.startBlinkAnimation();
                                deviceView.setSyncBtnBack(0);
                                deviceView.setSyncTextDisplay(R.string.syncing_text_tips);
                                return;
                            }
                            deviceView.setDevConnectState(0);
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                    // Reached for device type 10 when it is not syncing, whether it is connected
                    // or disconnected: the blink stops and the idle background 3 is shown.
                    deviceView.stopBlinkAnimation();
                    deviceView.setSyncBtnBack(3);
                } else {
                    if (syncState == SyncStatusHolder.SyncState.SYNCING) {
                        deviceView.setDevConnectState(1);
                        deviceView.stopBlinkAnimation();
                        deviceView.setSyncBtnBack(4);
                    } else {
                        deviceView.setDevConnectState(1);
                        deviceView.stopBlinkAnimation();
                        deviceView.setSyncBtnBack(3);
                    }
                }
                // Shared ending for the non-syncing type-10 path and for both other-device paths:
                // restores the normal sync prompt.
                deviceView.setSyncTextDisplay(R.string.sync_text_tips);
            }
        }
    }

    /**
     * Returns true only when both the advertised version stored in prefs and the device version in
     * the cached status JSON parse to positive numbers and the device version is at least the
     * advertised one. Example: advertised "3" with cached deviceVersion "5" gives true; with no
     * cache, version2 stays -1 and the result is false.
     */
    private boolean isDeviceVersionNewer() {
        String newVer = (String) PrefsUtil.get(context, IntentExtras.extraNewSldVersion, "0");
        int version1 = CommonUtils.parseInt(newVer);

        int version2 = -1;
        String hcdInfoCache = (String) PrefsUtil.get(context, "hcdInfoCache", "");
        if (!TextUtils.isEmpty(hcdInfoCache)) {
            GetDeviceStatusData deviceStatusDat = (GetDeviceStatusData) JsonUtil.getInstance(context)
                    .fromJson(hcdInfoCache, GetDeviceStatusData.class);
            version2 = CommonUtils.parseInt(deviceStatusDat.deviceVersion);
        }
        return version1 > 0 && version2 > 0 && version2 >= version1;
    }

    /**
     * Checks run in a fixed order: network, BLE support, Bluetooth enabled, then whether a sync is
     * already running. Only after every check passes is a sync requested on the bus. The result
     * comes back later through bleSyncUpdateEvent.
     */
    private void startSync() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            DialogFactory.showTwoRowAlertDialog(context, R.string.network_disconnect_above
                , R.string.network_disconnect_bottom);
            return;
        }

        // 判断蓝牙是否支持
        if (!bleHelper.isBleSupported()) {
            showToast("你的手机不支持该功能");
            return;
        }

        // 判断蓝牙是否开启
        if (!bleHelper.isBluetoothEnabled()) {
            // Offers to turn Bluetooth on, but does not start the sync afterwards; the user has to
            // tap sync again.
            showBleOpenDialog(bleDialogType);
            return;
        }

        // A running sync of device type 10 is ignored silently; a sync of any other type shows a
        // "syncing" toast instead.
        if (syncState == SyncStatusHolder.SyncState.SYNCING) {
            // 如果正在同步 则不进行操作
            if (devType != 10) {
                ToastUtil.showToast(context, R.string.syncing_dialog_content_text);
            }
            return;
        }

        // Set before the request is posted, so the result event that follows counts as a manual
        // sync and may raise the toasts and dialogs.
        waitingSyncResult = true;
        // When another device type holds the connection, the code first sends bleControlEvent with
        // -1 and only 100 ms later sends the type-10 request with 1. Otherwise it sends the
        // request with 1 at once.
        if (devType != 10 && connectState == SyncStatusHolder.ConnectState.CONNECT) {
            eventPost.bleControlEvent(-1, 10, false);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    eventPost.bleControlEvent(1, 10, false);
                }
            }, 100);
        } else {
            eventPost.bleControlEvent(1, 10, false);
        }
    }

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that builds
     * the fragment. Message 18 triggers fetchDeviceData; it is sent from onCreateView, after a
     * successful sync and after a delete event. The handler also runs the delayed 2-second and 100
     * ms tasks.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 18:
                    fetchDeviceData();
                    break;
            }
        }
    };

    /**
     * Readings behind the pages. When there are five or more entries, index 0 holds an empty
     * SLD5ListData placeholder whose page shows the "more" link.
     */
    private ArrayList<SLD5ListData> dataList = new ArrayList<>();

    /**
     * getItemPosition returns POSITION_NONE, so the pager treats every page as gone whenever it
     * re-checks its data and recreates them all.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Looks pages up by position in pageViews. fetchDeviceData therefore detaches the
            // views and the adapter before clearing that list.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SldDataView pageView = pageViews.get(position);
            container.addView(pageView);
            return pageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so comparing by identity is
            // enough.
            return view == object;
        }
    };

    /**
     * Builds the first pages from the cached JSON before any network reply arrives. With 1 to 4
     * cached entries there is one page per entry. With 5 or more there is a placeholder page with
     * the "more" link followed by the entries, so 5 entries give 6 pages. An empty, unparsable or
     * missing cache gives a single placeholder page shown as empty.
     */
    private void initViewPager() {
        pageViews = new ArrayList<>();
        devicePager = (InterceptViewPager) rootView.findViewById(R.id.hcd_device_view_pager);
        String cache = DataCache.getCache(context).getString(CacheKeys.recordHcdCache);
        if (!TextUtils.isEmpty(cache)) {
            Gson gson = new Gson();
            ArrayList<SLD5ListData> list = gson.fromJson(cache, new TypeToken<ArrayList<SLD5ListData>>() {
            }.getType());
            if (list != null && list.size() > 0) {
                if (list.size() < 5) {
                    dataList.addAll(list);
                    for (int i = 0; i < dataList.size(); i++) {
                        pageViews.add(new SldDataView(context, i, dataList.get(i)));
                    }
                } else {
                    dataList.add(new SLD5ListData());
                    dataList.addAll(list);
                    for (int i = 0; i < dataList.size(); i++) {
                        pageViews.add(new SldDataView(context, i, dataList.get(i)));
                        if (i == 0) {
                            pageViews.get(0).showMoreLink();
                        }
                    }
                }
            } else {
                dataList.add(new SLD5ListData());
                pageViews.add(new SldDataView(context, 0, dataList.get(0)));
                pageViews.get(0).showEmpty();
            }
        } else {
            dataList.add(new SLD5ListData());
            pageViews.add(new SldDataView(context, 0, dataList.get(0)));
            pageViews.get(0).showEmpty();
        }

        devicePager.setPageTransformer(false, new OffsetPageTransformer(context));
        devicePager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current page attached to the pager.
        devicePager.setOffscreenPageLimit(3);
        // Opens on the last page, the final entry of the list.
        devicePager.setCurrentItem(pageViews.size() - 1);
    }

    /**
     * Shows the full-screen balance_dialog layout; its only button dismisses it.
     */
    private void showSmoothAnimation() {
        final BaseDialog dialog = new BaseDialog(context, R.style.fullScreenNoTitleStyle);
        View uiView = LayoutInflater.from(context).inflate(R.layout.balance_dialog, null);
        uiView.setFocusable(false);
        dialog.setContentView(uiView);
        Button btn = (Button) uiView.findViewById(R.id.balance_dialog_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Requests the reading list asynchronously. On an HTTP success with errorCode 0 and a
     * non-empty list, it caches the list and rebuilds the pager only if the list differs from the
     * one shown. Network failures, error codes and empty lists leave the UI and the cache as they
     * are.
     */
    private void fetchDeviceData() {
        ApiClient.getInstance(context).fetchSLD5(new retrofit2.Callback<SLD5Data>() {
            @Override
            public void onResponse(retrofit2.Call<SLD5Data> call, retrofit2.Response<SLD5Data> response) {
                if (response.isSuccessful()) {
                    SLD5Data sld5 = response.body();
                    if (CommonUtils.parseInt(sld5.errorCode) == 0) {
                        final ArrayList<SLD5ListData> newList = sld5.dataList;
                        if (newList != null && newList.size() > 0) {
                            // The balance dialog appears only when the server's showSmooth flag is
                            // 1 and showSmoothAnim allows it.
                            if (showSmoothAnim && CommonUtils.parseInt(sld5.showSmooth) == 1) {
                                showSmoothAnimation();
                            }

                            String strDataList = JsonUtil.getInstance(context).toJson(newList);
                            DataCache.getCache(context).putString(CacheKeys.recordHcdCache, strDataList);
                            // More than five entries means index 0 is the placeholder. Removing it
                            // lets the JSON comparison below see only real data: for example, 5
                            // entries plus the placeholder make 6, which drops back to 5.
                            if (dataList.size() > 5) {
                                dataList.remove(0);
                            }

                            String oldData = JsonUtil.getInstance(context).toJson(dataList);
                            // The comparison is exact string equality of the two JSON
                            // serialisations, so a reordered list counts as changed and triggers a
                            // rebuild.
                            if (TextUtils.isEmpty(strDataList) || TextUtils.isEmpty(oldData) || !strDataList.equals(oldData)) {
                                // Views and adapter are detached before the lists are cleared, so
                                // destroyItem never indexes a list that has already been emptied.
                                devicePager.removeAllViews();
                                devicePager.setAdapter(null);
                                dataList.clear();
                                pageViews.clear();
                                boolean moreData = false;
                                // Same layout rule as initViewPager: five or more entries get a
                                // leading placeholder page with the "more" link.
                                if (newList.size() >= 5) {
                                    dataList.add(new SLD5ListData());
                                    moreData = true;
                                }
                                dataList.addAll(newList);
                                for (int i = 0; i < dataList.size(); i++) {
                                    // The pages are built with the application context rather than
                                    // the fragment's context.
                                    pageViews.add(new SldDataView(MyApplication.getContext(), i, dataList.get(i)));
                                    if (moreData) {
                                        if (i == 0) {
                                            pageViews.get(0).showMoreLink();
                                        }
                                    }
                                }

                                devicePager.setAdapter(pagerAdapter);
                                devicePager.setCurrentItem(pageViews.size() - 1);
                                // Works out to dx = -width + 160dp in pixels. Example: width 1080
                                // and 160dp equal to 480 px give -540 - (540 - 480) = -600. The
                                // pager then slides 600 px left over 300 ms, after which the last
                                // page plays its enter animation.
                                int dx = -devicePager.getWidth() / 2 - (devicePager.getWidth() / 2
                                        - ScreenUtil.getInstance(context).dpToPx(160));
                                TranslateAnimation translateAnimation = new TranslateAnimation(0, dx, 0, 0);
                                translateAnimation.setDuration(300);
                                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        pageViews.get(pageViews.size() - 1).playEnterAnimation();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                devicePager.setAnimation(translateAnimation);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<SLD5Data> call, Throwable t) {
            }
        });
    }

    /**
     * Stores the device type under "bindDevType". Passing 10 makes initFields set isBindingSld, so
     * the first onResume starts a sync.
     */
    public static RecordDeviceFragment newInstance(int deviceType) {
        RecordDeviceFragment fragment = new RecordDeviceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("bindDevType", deviceType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * msg is a string resource id. Cancel, retry and a first Back press all clear
     * waitingSyncResult; retry then calls startSync, which sets the flag again. The key listener
     * returns false, so the dialog's own Back handling still runs.
     */
    private void showSyncFailDialog(int msg) {
        final BaseDialog dialog = new BaseDialog(context, R.style.fullScreenDialogStyle);
        View uiView = LayoutInflater.from(context).inflate(R.layout.ble_again_layout, null);
        dialog.setContentView(uiView);
        TextView content = (TextView) uiView.findViewById(R.id.ble_content_tips);
        content.setText(msg);
        TextView cancelBtn = (TextView) uiView.findViewById(R.id.ble_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitingSyncResult = false;
                dialog.dismiss();
            }
        });
        TextView connectBtn = (TextView) uiView.findViewById(R.id.ble_connect_btn);
        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                waitingSyncResult = false;
                startSync();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getRepeatCount() == 0) {
                        dialog.dismiss();
                        waitingSyncResult = false;
                    }
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * The two-row text is set only for device type 10; for other types the layout's default text
     * stays. Retry calls startSync again.
     */
    private void showBleReconnectDialog(int devType) {
        final BaseDialog dialog = new BaseDialog(context, R.style.fullScreenDialogStyle);
        View uiView = LayoutInflater.from(context).inflate(R.layout.ble_again_two_row_layout, null);
        dialog.setContentView(uiView);
        TextButton content = (TextButton) uiView.findViewById(R.id.ble_content_twoRow_tips);
        if (devType == 10) {
            content.setAboveTExt(R.string.sync_sld_ble_disconnect_above_text);
            content.setBelowText(R.string.sync_sld_ble_disconnect_bottom_text);
        }
        Button cancelBtn = (Button) uiView.findViewById(R.id.ble_towRow_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button connectBtn = (Button) uiView.findViewById(R.id.ble_towRow_connect_btn);
        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startSync();
            }
        });
        dialog.show();
    }

    /**
     * Turns Bluetooth on through BleController and closes the dialog; no sync is started from
     * here.
     */
    private void showBleOpenDialog(int devType) {
        final BaseDialog dialog = new BaseDialog(context, R.style.fullScreenDialogStyle);
        View uiView = LayoutInflater.from(context).inflate(R.layout.ble_again_layout, null);
        dialog.setContentView(uiView);
        TextView content = (TextView) uiView.findViewById(R.id.ble_content_tips);
        if (devType == 10) {
            content.setText(R.string.ble_sld_open_tip_text);
        }
        TextView connectBtn = (TextView) uiView.findViewById(R.id.ble_connect_btn);
        connectBtn.setText(R.string.dialog_open_ble_text);
        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bleHelper.enableBluetooth();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        TextView cancelBtn = (TextView) uiView.findViewById(R.id.ble_cancel_btn);
        cancelBtn.setText(R.string.cancel_btn_text);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * rootView is kept across view recreation, so setup runs only on the first call. The order
     * matters: fields, then the card, then cached pages, and only then message 18 queues the
     * network refresh on top of the cached pages.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.record_device_fragment, null);
            initFields();
            initDeviceView();
            initViewPager();
            uiHandler.sendEmptyMessage(18);
        }

        return rootView;
    }

    /**
     * 蓝牙连接状态更新
     */
    @com.squareup.otto.Subscribe
    public void bleStatusUpdateEvent(BleConnectStatusOtto connectStatusOtto) {
        connectStatusOtto.getDevType();
        connectState = connectStatusOtto.getBleStatus();
        if (connectState == SyncStatusHolder.ConnectState.DISCONNECT) {
            deviceView.setDevConnectState(1);
            deviceView.stopBlinkAnimation();
            deviceView.setSyncBtnBack(3);
        }
    }

    /**
     * Main sync state machine, used only for device type 10. SYNCING blinks the card. SYNC_SUCCESS
     * refetches the readings and shows background 1 for 2 seconds when data came in. The failure
     * states show background 2 for 2 seconds and may raise the retry dialog. SYNC_NO_DEV may raise
     * the reconnect dialog. Any other device type just shows state 1 with background 4 while
     * syncing, or background 3 otherwise.
     */
    @com.squareup.otto.Subscribe
    public void bleSyncUpdateEvent(SyncStatusOtto syncStatusOtto) {
        devType = syncStatusOtto.getDevType();
        syncState = syncStatusOtto.getSyncStatus();
        if (devType == 10) {
            if (syncState == SyncStatusHolder.SyncState.SYNCING) {
                deviceView.setDevConnectState(0);
                deviceView.setSyncBtnBack(0);
                deviceView.startBlinkAnimation();
                deviceView.setSyncTextDisplay(R.string.syncing_text_tips);
            } else if (syncState == SyncStatusHolder.SyncState.SYNC_SUCCESS) {
                int syncCount = syncStatusOtto.getSyncNum();
                currentDate = CommonUtils.formatCurrentTime("yyyy-MM-dd");
                // Queues a refetch so the pager picks up the newly synced readings.
                uiHandler.sendEmptyMessage(18); // 更新UI
                deviceView.setDevConnectState(0);
                deviceView.stopBlinkAnimation();
                // When the sync brought data, sync taps are locked for 2 seconds while background
                // 1 shows, then the idle background 3 and the prompt come back.
                if (syncCount > 0) {
                    syncCoolingDown = true;
                    deviceView.setSyncBtnBack(1);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            syncCoolingDown = false;
                            deviceView.setSyncBtnBack(3);
                            deviceView.setSyncTextDisplay(R.string.sync_text_tips);
                        }
                    }, 2000);
                } else {
                    syncCoolingDown = false;
                    deviceView.setSyncBtnBack(3);
                    deviceView.setSyncTextDisplay(R.string.sync_text_tips);
                    // The no-data toast appears only for a manual sync, outside the first binding
                    // sync, and only while showSmoothAnim is true.
                    if (showSmoothAnim && waitingSyncResult && !isBindingSld) {
                        showToastRes(R.string.ble_no_data_text);
                    }
                }
                // On the first successful sync after binding, a guide opens: BalanceGuideActivity
                // when isDeviceVersionNewer holds, otherwise AlarmGuideActivity.
                if (isBindingSld) {
                    // 刚绑定设备时 提示
                    if (showSmoothAnim) {
                        launchActivity(isDeviceVersionNewer() ? BalanceGuideActivity.class : AlarmGuideActivity.class);
                    }
                }
                waitingSyncResult = false;
                isBindingSld = false;
            } else if (syncState == SyncStatusHolder.SyncState.SYNC_FAIL
                    || syncState == SyncStatusHolder.SyncState.SYNC_FAIL_NETWORK) {
                isBindingSld = false;
                // A failure locks sync taps for 2 seconds while background 2 shows, then the idle
                // state returns.
                syncCoolingDown = true;
                if (connectState == SyncStatusHolder.ConnectState.DISCONNECT) {
                    deviceView.setDevConnectState(1);
                } else {
                    deviceView.setDevConnectState(0);
                }
                deviceView.stopBlinkAnimation();
                deviceView.setSyncBtnBack(2);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deviceView.setSyncBtnBack(3);
                        deviceView.setSyncTextDisplay(R.string.sync_text_tips);
                        syncCoolingDown = false;
                    }
                }, 2000);

                // The retry dialog needs the fragment to be resumed, the sync to be manual,
                // showSmoothAnim to be true and no earlier failure dialog. A network failure picks
                // the network-specific text.
                if (isResumed && waitingSyncResult && showSmoothAnim && !bleDialogShown) {
                    // 同步失败 提示的dialog 需要满足以下情况：
                    // 1、该界面可见 2、该次同步为手动同步操作
                    bleDialogShown = true;// 避免重复弹出
                    showSyncFailDialog(syncState == SyncStatusHolder.SyncState.SYNC_FAIL_NETWORK ?
                            R.string.sync_fail_network_dialog_text : R.string.sync_fail_dialog_text);
                }
                waitingSyncResult = false;
            } else if (syncState == SyncStatusHolder.SyncState.SYNC_NO_DEV) {
                // 未找到设备
                deviceView.setDevConnectState(1);
                deviceView.stopBlinkAnimation();
                deviceView.setSyncBtnBack(3);
                deviceView.setSyncTextDisplay(R.string.sync_text_tips);
                // The reconnect dialog opens only when resumed, for a manual sync, and while
                // showSmoothAnim is true.
                if (isResumed && waitingSyncResult && showSmoothAnim) {
                    showBleReconnectDialog(bleDialogType);
                }
                isBindingSld = false;
                waitingSyncResult = false;
            }
        } else {
            // A sync by another device type only shows background 4 while it runs; the type-10
            // fields such as waitingSyncResult are left as they are.
            if (syncState == SyncStatusHolder.SyncState.SYNCING) {
                // 其他设备正在同步
                deviceView.setDevConnectState(1);
                deviceView.setSyncBtnBack(4);
            } else {
                deviceView.setDevConnectState(1);
                deviceView.setSyncBtnBack(3);
            }
            deviceView.stopBlinkAnimation();
            deviceView.setSyncTextDisplay(R.string.sync_text_tips);
        }
    }

    /**
     * Delete type 1 triggers a refetch through message 18. Other types are ignored.
     */
    @com.squareup.otto.Subscribe
    public void deleteDeviceDataEvent(DeleteDeviceDataOtto deleteDeviceDataOtto) {
        int type = deleteDeviceDataOtto.getDeleteType();
        if (type == 1) {
            // 设备数据被删除，重新获取
            uiHandler.sendEmptyMessage(18);
        }
    }

    /**
     * Clearing userInfo makes refreshDeviceView a no-op until loginEnterType loads a user again.
     */
    @com.squareup.otto.Subscribe
    public void exitsLogin(ExitLoginOtto emptyOttoC) {
        userInfo = null;
        exitedLogin = false;
    }

    /**
     * The bus registration lasts from onCreate to onDestroy, so the subscribers also run while the
     * fragment is paused; isResumed gates the dialogs for that reason.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventPost = new EventPost();
        eventPost.busRegister(this);
    }

    /**
     * Reloads the first stored user row through LitePal; a NullPointerException is caught and
     * printed instead of being thrown.
     */
    @com.squareup.otto.Subscribe
    public void loginEnterType(LoginEnterTypeOtto loginEnterType) {
        try {
            userInfo = DataSupport.findFirst(UserInfoDbModel.class);
            loginEnterType.getEnterType();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @com.squareup.otto.Subscribe
    public void loginStatus(UserInfoDbModel loginStatus) {

    }

    /**
     * Dispatches by view id. The card click needs the location permission, location services on
     * API 23 and above, and no connect or sync in progress; only then does it open alarm settings
     * with a zoom transition. The sync button always goes through a permission request before any
     * check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_dev_click:
                if (!(permissionHelper.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION))) {
                    // The check is asynchronous. Even when permission is granted, this tap still
                    // returns, so the user must tap again.
                    permissionHelper.request(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})
                            .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Exception {
                                    if (!granted) {
                                        showPermissionDialog(R.string.get_access_coarse_location_text);
                                    }
                                }
                            });
                    return;
                }

                if (!LocationUtil.isLocationEnabled(context) && Build.VERSION.SDK_INT > 22) {
                    showLocationDialog(R.string.open_location_text);
                    return;
                }

                if (connectState == SyncStatusHolder.ConnectState.CONNECTING
                        || syncState == SyncStatusHolder.SyncState.SYNCING) {
                    // The busy toast appears only for device types 10, 30 and 40; other types
                    // return silently.
                    if (devType == 10 || devType == 30 || devType == 40) {
                        ToastUtil.showToast(context, R.string.syncing_dialog_content_text);
                    }
                    return;
                }
                launchActivity(DeviceSetAlarmActivity.class);
                getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                break;

            case R.id.record_dev_report:
                launchActivity(AsthmaReportActivity.class);
                break;

            case R.id.record_dev_sync_dev_btn:
                // The request resolves at once when the permission is already granted. On grant,
                // the location and cooldown checks run before startSync; on denial, a permission
                // dialog is shown.
                permissionHelper.request(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})
                        .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    if (!LocationUtil.isLocationEnabled(context) && Build.VERSION.SDK_INT > 22) {
                                        showLocationDialog(R.string.open_location_text);
                                        return;
                                    }
                                    if (syncCoolingDown) {
                                        return;
                                    }
                                    startSync();
                                } else {
                                    showPermissionDialog(R.string.get_access_coarse_location_text);
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Redraws the card from the holder snapshot, because events may have arrived while the
     * fragment was paused. A pending bind then starts its first sync.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshDeviceView();
        isResumed = true;
        if (isBindingSld) {
            startSync();
        }
    }

    /**
     * Recomputes showSmoothAnim from the event's list and current tab through hasDeviceType. While
     * it is false, the balance dialog, the no-data toast, the bind guide and the failure and
     * reconnect dialogs are all held back.
     */
    @com.squareup.otto.Subscribe
    public void recordTabSwitchEvent(SwitchEventOtto switchEventOtto) {
        showSmoothAnim = hasDeviceType(switchEventOtto.getList(),
                switchEventOtto.getCurrentTab(), 10);
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * Pairs with the bus registration in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        eventPost.busUnregister(this);
    }
}
