/*
 * Shows one Bluetooth device's sync controls above a horizontally paged set of record cards, and
 * reacts to connection and sync events from an event bus. On first view creation it sets up
 * fields, styles the DeviceView, builds cards from JSON cached under CacheKeys.recordHcyCache,
 * then sends message 18 so the handler fetches records from the server, re-caches them and
 * rebuilds the cards. A sync starts from the sync button, a retry in the failure dialog, or
 * onResume when the fragment was created for device type 30; startSync checks network and
 * Bluetooth, then posts control events through EventPost. Results come back as bus events that
 * update the DeviceView and the flags isFromButton, syncBusy and connectDialogShown, and may show
 * toasts or dialogs.
 */
package com.valderel.asthma.fragment;

import android.Manifest;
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
import com.valderel.asthma.beans.YJY5Data;
import com.valderel.asthma.beans.YJY5ListData;
import com.valderel.asthma.ble.BleController;
import com.valderel.asthma.ble.SyncStatusHolder;
import com.valderel.asthma.ble.SyncStatusHolder.ConnectState;
import com.valderel.asthma.ble.SyncStatusHolder.SyncState;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.ottomodel.BleConnectStatusOtto;
import com.valderel.asthma.ottomodel.DeleteDeviceDataOtto;
import com.valderel.asthma.ottomodel.DeviceUpdateEvent;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.ExitLoginOtto;
import com.valderel.asthma.ottomodel.LoginEnterTypeOtto;
import com.valderel.asthma.ottomodel.SwitchEventOtto;
import com.valderel.asthma.ottomodel.SyncStatusOtto;
import com.valderel.asthma.ui.DevDetailsActivity;
import com.valderel.asthma.ui.HcyDetailActivity;
import com.valderel.asthma.ui.OtaActivity;
import com.valderel.asthma.util.CacheKeys;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DataCache;
import com.valderel.asthma.util.JsonUtil;
import com.valderel.asthma.util.LocationUtil;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.util.OffsetPageTransformer;
import com.valderel.asthma.util.ScreenUtil;
import com.valderel.asthma.util.ToastUtil;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.BaseRecordCardView;
import com.valderel.asthma.view.DeviceView;
import com.valderel.asthma.view.InterceptViewPager;
import com.valderel.asthma.view.PefOnlyCardView;
import com.valderel.asthma.view.PefRecordCardView;

import java.util.ArrayList;

import org.litepal.crud.DataSupport;

public class DeviceFragment extends BaseFragment implements View.OnClickListener {
    private DeviceView deviceView;

    //忆捷一
    private InterceptViewPager viewPager;
    /**
     * Cards shown by pagerAdapter, index-aligned with cachedDataList; both lists are cleared and
     * rebuilt together whenever the cards change.
     */
    private ArrayList<BaseRecordCardView> pages;


    /**
     * Bus helper: registers this fragment for events and posts the Bluetooth control events that
     * start a sync.
     */
    private EventPost eventPost;
    /**
     * Shared singleton holding the current connection state, sync state, syncing device type and
     * the stored error code.
     */
    private SyncStatusHolder bleManager;

    //当前峰速仪默认值
    private int userScore;

    private String plone = "";
    private String deviceId = "";


    private com.tbruyelle.rxpermissions2.RxPermissions permissions;
    private BleController bleHelper;

    /**
     * Set while a sync-failure dialog is open so repeated failure events open only one; cleared by
     * each way of closing it.
     */
    private boolean connectDialogShown = false;
    /**
     * True for the two seconds a sync result colour stays on the sync button; the sync button
     * click is ignored meanwhile.
     */
    private boolean syncBusy = false;
    /**
     * Set when created for device type 30; onResume starts one sync from it and then clears it.
     */
    private boolean isHcyBound = false;
    private boolean isResume = false;
    /**
     * Last connection state seen, from a bus event or from bleManager in refreshSyncState.
     */
    private ConnectState bleStatus;
    private SyncState syncStatus;
    /**
     * Device type that the latest state belongs to; this screen acts on results only when it is
     * 30.
     */
    private int currentDeviceType;
    private String syncDate;
    /**
     * Whether the current tab includes device type 30; gates toasts, dialogs and the OtaActivity
     * launch so they appear only while this device's tab is shown.
     */
    private boolean hcyTabActive;

    /**
     * Assigned nowhere in this class.
     */
    private boolean isFromLogin = false;

    /**
     * True from the moment startSync passes its checks until a device-30 result event is handled,
     * so only user- or resume-started syncs show toasts and dialogs.
     */
    private boolean isFromButton = false;


    /**
     * Needs arguments set through newInstance, since getArguments() is dereferenced directly.
     */
    private void initFields() {
        permissions = new com.tbruyelle.rxpermissions2.RxPermissions(getActivity());
        // Only device type 30 triggers the automatic sync on resume; -1 is the fallback when the
        // key is missing.
        if (getArguments().getInt("bindDevType", -1) == 30) {
            isHcyBound = true;
        } else {
            isHcyBound = false;
        }
        hcyTabActive = true;
        bleHelper = new BleController(context);
        // Today's date in year-month-day form; it is refreshed after each successful sync.
        syncDate = CommonUtils.formatCurrentTime("yyyy-MM-dd");
        bleManager = SyncStatusHolder.getInstance(context);
    }

    private void initDeviceView() {
        // The four background resources here are picked later by setSyncBtnBack indexes, and the
        // icon pair by setDevConnectState(0) and (1).
        deviceView = (DeviceView) rootView.findViewById(R.id.hcy_device_view);
        deviceView.setConnectImageRes(R.mipmap.dev_hcy_2, R.mipmap.dev_hcy_1);
        deviceView.setSyncGroundRes(R.mipmap.sync_btn_blue, R.mipmap.sync_btn_green, R.mipmap.sync_btn_red, R.mipmap.sync_btn_blue);
        deviceView.setBackShadowRes(R.mipmap.hcy_shadow);
        deviceView.setSyncRotateRes(R.mipmap.sync_btn, R.mipmap.sync_btn_success, R.mipmap.sync_btn_fail);
        deviceView.setMyOnclick(this);

    }


    /**
     * @param devType 绑定的设备类型
     * @return DeviceFragment
     */
    public static DeviceFragment newInstance(int devType) {
        DeviceFragment fragment = new DeviceFragment();
        Bundle args = new Bundle();
        // initFields reads this key back to decide whether to auto-sync on the first resume.
        args.putInt("bindDevType", devType);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Shown when a sync finds no device; the connect button starts a new sync.
     */
    private void showTwoRowBleDialog(int type) {
        final BaseDialog dialog = new BaseDialog(context, R.style.fullScreenDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.ble_again_two_row_layout, null);
        dialog.setContentView(view);
        TextButton textButton = (TextButton) view.findViewById(R.id.ble_content_twoRow_tips);
        // Only type 30 gets its own text; any other type keeps the layout's default text.
        if (type == 30) {
            textButton.setAboveTExt(R.string.sync_hcy_ble_disconnect_above_text);
            textButton.setBelowText(R.string.sync_sld_ble_disconnect_bottom_text);
        }
        Button cancelBtn = (Button) view.findViewById(R.id.ble_towRow_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button connectBtn = (Button) view.findViewById(R.id.ble_towRow_connect_btn);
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
     * Offers to turn Bluetooth on; after enabling, the user has to press sync again, since no sync
     * is started here.
     */
    private void showBleOpenDialog(int type) {
        final BaseDialog dialog = new BaseDialog(context, R.style.fullScreenDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.ble_again_layout, null);
        dialog.setContentView(view);
        TextView textView = (TextView) view.findViewById(R.id.ble_content_tips);
        if (type == 30) {
            textView.setText(R.string.ble_hcy_open_tip_text);
        }

        TextView connectTV = (TextView) view.findViewById(R.id.ble_connect_btn);
        connectTV.setText(R.string.dialog_open_ble_text);
        connectTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bleHelper.enableBluetooth();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        TextView cancelTV = (TextView) view.findViewById(R.id.ble_cancel_btn);
        cancelTV.setText(R.string.cancel_btn_text);
        cancelTV.setOnClickListener(new View.OnClickListener() {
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
     * cloudRes picks the message, so network and other sync failures share one dialog; every exit
     * path clears connectDialogShown so a later failure can show it again.
     */
    private void showSyncFailDialog(int cloudRes) {
        final BaseDialog dialog = new BaseDialog(context, R.style.fullScreenDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.ble_again_layout, null);
        dialog.setContentView(view);
        TextView cloudFailView = (TextView) view.findViewById(R.id.ble_content_tips);
        cloudFailView.setText(cloudRes);
        TextView cancelTV = (TextView) view.findViewById(R.id.ble_cancel_btn);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDialogShown = false;
                dialog.dismiss();
            }
        });
        TextView connectTV = (TextView) view.findViewById(R.id.ble_connect_btn);
        connectTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                connectDialogShown = false;
                startSync();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Only the first back press (repeat count 0) closes the dialog; returning false
                // lets the key keep its default handling.
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    dialog.dismiss();
                    connectDialogShown = false;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Checks run in order: network, Bluetooth support, Bluetooth on, no sync running; each failure
     * shows its own message and stops.
     */
    private void startSync() {

        // 检测是否连接网络
        if (!NetworkUtils.isNetworkAvailable(context)) {
            DialogFactory.showTwoRowAlertDialog(context, R.string.network_disconnect_above, R.string.network_disconnect_bottom);
            return;
        }

        // 检测手机是否支持蓝牙
        if (!bleHelper.isBleSupported()) {
            showToast("你的手机不支持该功能");
            return;
        }

        // 检测手机蓝牙是否打开
        if (!bleHelper.isBluetoothEnabled()) {
            showBleOpenDialog(30);
            return;
        }

        // A sync is already running; the toast appears only when another device type owns that
        // sync, so a second press for this device is silent.
        if (syncStatus == SyncState.SYNCING) {
            if (currentDeviceType != 30) {
                ToastUtil.showToast(context, R.string.syncing_dialog_content_text);
            }
            return;
        }

        // Set before posting so the result event knows a user or resume started this sync and may
        // show feedback.
        isFromButton = true;

        // When another device type is connected, a -1 control event for type 30 goes out first and
        // the 1 event follows 100 ms later on the handler, so the two never go out in the same
        // step.
        if (currentDeviceType != 30 && bleStatus == ConnectState.CONNECT) {
            eventPost.bleControlEvent(-1, 30,false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    eventPost.bleControlEvent(1, 30,false);
                }
            }, 100);
        } else {
            eventPost.bleControlEvent(1, 30,false);
        }
    }

    /**
     * Cached: any value above -1 is returned as is, so callers reset userScore to -1 to force a
     * new calculation.
     */
    private int getUserScore() {
        if (userScore > -1)
            return userScore;
        if (userInfo != null) {
            // Computed from gender, age, height and weight and cut to an int, e.g. 412.7 becomes
            // 412; with no user the result is -1.
            float pef = (float) CommonUtils.calculatePef(userInfo.getGender(), userInfo.getAge(), userInfo.getHeight(), userInfo.getWeight());
            userScore = (int) pef;
        } else {
            userScore = -1;
        }
        return userScore;
    }


    /**
     * Builds the first set of cards from the local cache only; server data replaces them later
     * through message 18.
     */
    private void initViewPager() {

        // Forces getUserScore to recalculate instead of reusing an earlier value.
        userScore = -1;
        getUserScore();

        pages = new ArrayList<>();

        viewPager = (InterceptViewPager) rootView.findViewById(R.id.hcy_device_view_pager);
        DataCache mCache = DataCache.getCache(getActivity());
        String strUrlCache = mCache.getString(CacheKeys.recordHcyCache);

        if (!TextUtils.isEmpty(strUrlCache)) {

            Gson gson = new Gson();

            ArrayList<YJY5ListData> cacheList = gson.fromJson(strUrlCache,
                    new TypeToken<ArrayList<YJY5ListData>>() {
                    }.getType());

            if (cacheList != null && cacheList.size() > 0) {

                // Under five cached records, each record gets a card, in cache order.
                if (cacheList.size() < 5) {
                    //小于5次


                    cachedDataList.addAll(cacheList);

                    for (int i = 0; i < cachedDataList.size(); i++) {


                        // yjyType 1 gets the single-value card, any other type the full record
                        // card, which also receives its index.
                        if (CommonUtils.parseInt(cachedDataList.get(i).yjyType) == 1) {
                            pages.add(new PefOnlyCardView(getActivity(), cachedDataList.get(i)));
                        } else {
                            pages.add(new PefRecordCardView(getActivity(), i, cachedDataList.get(i)));
                        }


                    }

                } else {


                    //大于5次
                    YJY5ListData dataModel = new YJY5ListData();

                    // Five or more records: a blank entry is put in front, so 7 cached records
                    // give 8 cards with the first showing the "more" view.
                    cachedDataList.add(dataModel);

                    cachedDataList.addAll(cacheList);

                    for (int i = 0; i < cachedDataList.size(); i++) {


                        if (CommonUtils.parseInt(cachedDataList.get(i).yjyType) == 1) {
                            pages.add(new PefOnlyCardView(getActivity(), cachedDataList.get(i)));
                        } else {
                            pages.add(new PefRecordCardView(getActivity(), i, cachedDataList.get(i)));
                        }

                        if (i == 0) {
                            pages.get(0).showMore();
                        }

                    }


                }


            } else {
                //显示空页面

                YJY5ListData dataModel = new YJY5ListData();

                // Cache JSON held no records, so one blank card in empty mode is shown; the
                // cache-missing case below does the same.
                cachedDataList.add(dataModel);

                pages.add(new PefRecordCardView(getActivity(), 0, cachedDataList.get(0)));
                pages.get(0).showEmpty();
            }
        } else {

            YJY5ListData dataModel = new YJY5ListData();

            cachedDataList.add(dataModel);

            pages.add(new PefRecordCardView(getActivity(), 0, cachedDataList.get(0)));
            pages.get(0).showEmpty();
        }

        viewPager.setPageTransformer(false, new OffsetPageTransformer(getActivity()));

        viewPager.setAdapter(pagerAdapter);

        // Keeps up to 3 pages on each side of the current page alive, so nearby cards are not
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);    //对此view的3页进行缓存
        // Opens on the last card, the newest record in list order.
        viewPager.setCurrentItem(pages.size() - 1);

    }

    /**
     * Card data matching pages by index, including the blank leading entry when five or more
     * records exist; loadCloudData compares it with server data.
     */
    private ArrayList<YJY5ListData> cachedDataList = new ArrayList<>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only message 18 does work: it loads records from the server; other message codes are
            // ignored.
            if (msg.what == 18) {

                loadCloudData();

            }
        }
    };


    /**
     * Fetches records, stamps each with the current userScore, saves them as JSON to the cache,
     * and rebuilds the cards only when the list differs from what is shown.
     */
    private void loadCloudData() {


        ApiClient.getInstance(context).fetchYJY5(new retrofit2.Callback<YJY5Data>() {


            @Override
            public void onResponse(retrofit2.Call<YJY5Data> call, retrofit2.Response<YJY5Data> response) {


                // Only a successful HTTP response with errorCode 0 and a non-empty list changes
                // anything; other responses and failures leave cache and cards as they were.
                if (response.isSuccessful()) {
                    YJY5Data data = response.body();
                    int code = CommonUtils.parseInt(data.errorCode);

                    if (code == 0) {
                        ArrayList<YJY5ListData> allList = data.dataList;
                        if (allList != null && allList.size() > 0) {

                            for (int i = 0; i < allList.size(); i++) {
                                allList.get(i).defaut = userScore + "";
                            }


                            final DataCache mCache = DataCache.getCache(getActivity());

                            String dataListToJson = JsonUtil.getInstance(getActivity()).toJson(allList);


                            //保存本地

                            mCache.putString(CacheKeys.recordHcyCache, dataListToJson);


                            //刷新


                            if (cachedDataList.size() > 5) {
                                // After a build here a list longer than five starts with the blank
                                // placeholder, so dropping index 0 leaves only records for the
                                // JSON comparison below.
                                cachedDataList.remove(0);
                            }


                            String mCacheList = JsonUtil.getInstance(getActivity()).toJson(cachedDataList);

                            //如果数据与之前的一样则不刷新
                            if (!TextUtils.isEmpty(dataListToJson) && !TextUtils.isEmpty(mCacheList) && dataListToJson.equals(mCacheList)) {

                                return;

                            }


                            // The adapter is detached and both lists cleared before rebuilding, so
                            // destroyItem never indexes into a list being rebuilt.
                            viewPager.removeAllViews();

                            viewPager.setAdapter(null);


                            cachedDataList.clear();

                            pages.clear();

                            int count = 0;


                            // Same rule as initViewPager: five or more records get a leading blank
                            // entry and count becomes 1, which later turns on the "more" view of
                            // card 0.
                            if (allList.size() >= 5) {
                                YJY5ListData dataModel = new YJY5ListData();
                                cachedDataList.add(dataModel);

                                //大于5次

                                count = 1;

                            } else {
                                //小于5次

                                count = 0;
                            }

                            // Recomputes userScore only if it is still -1, then stamps that value
                            // on every record added below.
                            getUserScore();


                            for (int i = 0; i < allList.size(); i++) {
                                YJY5ListData model = allList.get(i);
                                model.defaut = userScore + "";
                                cachedDataList.add(model);
                            }


                            for (int i = 0; i < cachedDataList.size(); i++) {


                                if (CommonUtils.parseInt(cachedDataList.get(i).yjyType) == 1) {
                                    // The application context is used here, as the callback may
                                    // run when the fragment is no longer attached.
                                    pages.add(new PefOnlyCardView(MyApplication.getContext(), cachedDataList.get(i)));
                                } else {
                                    pages.add(new PefRecordCardView(MyApplication.getContext(), i, cachedDataList.get(i)));
                                }
                                if (count != 0) {
                                    if (i == 0) {
                                        pages.get(0).showMore();
                                    }
                                }

                            }

                            // Because getItemPosition returns POSITION_NONE, setting the adapter
                            // again makes the pager rebuild every page from the new list.
                            viewPager.setAdapter(pagerAdapter);


                            // Jumps straight to the newest card with no scroll, ready for the
                            // slide animation below.
                            viewPager.setCurrentItem(pages.size() - 1, false);


                            // Works out to -width + 160 dp: for a 1080 px pager at 3x density,
                            // -540 - (540 - 480) = -600 px of leftward slide.
                            int width = -(viewPager.getWidth() / 2) - (viewPager.getWidth() / 2 - ScreenUtil.getInstance(context).dpToPx(160));

                            Animation mAnimation = new TranslateAnimation(0, width, 0, 0);
                            mAnimation.setDuration(500);
                            mAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {


                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    // Once the slide ends, the newest card plays its own
                                    // animation.
                                    pages.get(pages.size() - 1).playAnimation();


                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                            viewPager.startAnimation(mAnimation);

                        }

                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<YJY5Data> call, Throwable t) {

            }
        });

    }


    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the card at this position in pages, so pages must still match the pager's
            // positions when this is called.
            container.removeView(pages.get(position));

        }

        @Override
        public int getCount() {

            return pages.size();

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Cards are returned by instantiateItem as their own key, so plain identity works.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseRecordCardView view = pages.get(position);

            container.addView(view);

            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed so a data change or new adapter always rebuilds the
            // views.
            return POSITION_NONE;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreations, so setup and the first cloud load run once per
        // fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.new_dev_layout, null);
            initFields();
            initDeviceView();
            initViewPager();

            // Sent after the cache-based cards exist, so the server result replaces those cards.
            handler.sendEmptyMessage(18);

        }

        return rootView;
    }


    @com.squareup.otto.Subscribe
    public void bleStatusUpdateEvent(BleConnectStatusOtto event) {
        currentDeviceType = event.getDevType();
        bleStatus = event.getBleStatus();

        if (bleStatus == ConnectState.DISCONNECT) {
            deviceView.setDevConnectState(1);
            deviceView.stopBlinkAnimation();
            deviceView.setSyncBtnBack(3);
        }
    }

    @com.squareup.otto.Subscribe
    public void bleSyncUpdateEvent(SyncStatusOtto event) {
        currentDeviceType = event.getDevType();
        syncStatus = event.getSyncStatus();
        com.orhanobut.logger.Logger.d("mBleStatusHcy is " + bleStatus + " mSyncStatusHcy is  " + syncStatus + " mCurrentDeviceType is " + currentDeviceType);

        if (currentDeviceType == 30) {
            // Syncing: connected icon, blinking and the syncing text; returns early so
            // isFromButton stays set for the final result.
            if (syncStatus == SyncState.SYNCING) {
                deviceView.setDevConnectState(0);
                deviceView.setSyncBtnBack(0);
                deviceView.startBlinkAnimation();
                deviceView.setSyncTextDisplay(R.string.syncing_text_tips);
                return;
            } else if (syncStatus == SyncState.SYNC_SUCCESS) {

                int recordNum = event.getSyncNum();
                syncDate = CommonUtils.formatCurrentTime("yyyy-MM-dd");

                // A successful sync triggers a server reload so the new records appear as cards.
                handler.sendEmptyMessage(18);

                deviceView.setDevConnectState(0);
                deviceView.stopBlinkAnimation();
                if (recordNum > 0) {
                    // Records arrived: success background (1) for two seconds, then back to idle
                    // unless a new sync has started in the meantime.
                    syncBusy = true;
                    deviceView.setSyncBtnBack(1);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            syncBusy = false;
                            if (syncStatus != SyncState.SYNCING) {
                                deviceView.setSyncBtnBack(3);
                                deviceView.setSyncTextDisplay(R.string.sync_text_tips);
                            }
                        }
                    }, 2000);
                } else {
                    syncBusy = false;
                    if (syncStatus != SyncState.SYNCING) {
                        deviceView.setSyncBtnBack(3);
                        deviceView.setSyncTextDisplay(R.string.sync_text_tips);
                    }
                    if (hcyTabActive && isFromButton) {
                        // 同步成功暂无数据的话
                        showToastRes(R.string.ble_no_data_text);
                    }
                    // After an empty sync on this tab, any of these four stored error codes opens
                    // OtaActivity with that code.
                    if (hcyTabActive && (bleManager.getErrorCode() == 0x0b || bleManager.getErrorCode() == 0x15 || bleManager.getErrorCode() == 0x03 || bleManager.getErrorCode() == 0x02)) {
                        OtaActivity.start(context, bleManager.getErrorCode());
                    }
                }

            } else if (syncStatus == SyncState.SYNC_FAIL || syncStatus == SyncState.SYNC_FAIL_NETWORK) {
                // Failure: background 2 for two seconds, with syncBusy blocking new presses until
                // it is reset.
                syncBusy = true;
                if (bleStatus == ConnectState.DISCONNECT) {
                    deviceView.setDevConnectState(1);
                } else {
                    deviceView.setDevConnectState(0);
                }
                deviceView.stopBlinkAnimation();
                deviceView.setSyncBtnBack(2);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (syncStatus != SyncState.SYNCING) {
                            deviceView.setSyncBtnBack(3);
                            deviceView.setSyncTextDisplay(R.string.sync_text_tips);
                        }
                        syncBusy = false;
                    }
                }, 2000);
                // The failure dialog appears only while resumed, on this tab, for a sync started
                // here, and only once until closed; the network failure state picks its own
                // message.
                if (isResume && isFromButton && hcyTabActive) {
                    if (!connectDialogShown) {
                        connectDialogShown = true;
                        showSyncFailDialog(syncStatus == SyncState.SYNC_FAIL_NETWORK ?
                                R.string.sync_fail_network_dialog_text : R.string.sync_fail_dialog_text);
                    }
                }

            } else if (syncStatus == SyncState.SYNC_NO_DEV) {
                deviceView.setDevConnectState(1);
                deviceView.stopBlinkAnimation();
                deviceView.setSyncBtnBack(3);
                deviceView.setSyncTextDisplay(R.string.sync_text_tips);
                if (isResume && isFromButton && hcyTabActive) {
                    showTwoRowBleDialog(30);
                }


            } else {
                // Any other sync state is ignored and keeps isFromButton as it is.
                return;
            }
            // Cleared after a final result so later automatic results show no toasts or dialogs.
            if (isFromButton) {
                isFromButton = false;
            }
        } else {
            if (syncStatus == SyncState.SYNCING) {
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

    @com.squareup.otto.Subscribe
    public void deleteDeviceDataEvent(DeleteDeviceDataOtto ottoEvent) {
        // Only delete type 0 reloads records from the server.
        if (ottoEvent.getDeleteType() == 0) {
            handler.sendEmptyMessage(18);
        }
    }

    @com.squareup.otto.Subscribe
    public void deviceUpdateEvent(DeviceUpdateEvent ottoEvent) {

        // Keeps the largest value seen in bleManager's error code; smaller or equal versions are
        // ignored.
        if (ottoEvent.getVersion() > bleManager.getErrorCode()) {
            bleManager.setErrorCode(ottoEvent.getVersion());
        }
    }

    @com.squareup.otto.Subscribe
    public void exitsLogin(ExitLoginOtto ottoC) {
        // With no user, refreshSyncState does nothing, and getUserScore returns -1 unless a score
        // is already cached.
        userInfo = null;
    }

    @com.squareup.otto.Subscribe
    public void loginStatus(UserInfoDbModel ottoC) {
    }

    @com.squareup.otto.Subscribe
    public void loginEnterType(LoginEnterTypeOtto e) {

        try {
            // Reloads the first stored user row after login; a NullPointerException here is logged
            // rather than thrown.
            userInfo = DataSupport.findFirst(UserInfoDbModel.class);
            handler.sendEmptyMessage(0);

        } catch (NullPointerException exit) {
            exit.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so events keep arriving while the
        // fragment is paused.
        eventPost = new EventPost();
        eventPost.busRegister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_dev_buy_btn:
                DevDetailsActivity.start(context, deviceId);
                break;
            case R.id.record_dev_click:
                // Opening the details screen is blocked while connecting or syncing; the toast
                // shows only for device types 10, 30 and 40.
                if (bleStatus == ConnectState.CONNECTING || syncStatus == SyncState.SYNCING) {
                    if (currentDeviceType == 10 || currentDeviceType == 30 || currentDeviceType == 40) {
                        ToastUtil.showToast(context, R.string.syncing_dialog_content_text);
                    }
                    return;
                }
                launchActivity(HcyDetailActivity.class);
                getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);

                break;
            case R.id.record_dev_sync_dev_btn:

                // Coarse location is requested first; after it is granted, location services must
                // also be on for Android versions above 5.1 before a sync can start.
                permissions.request(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}).subscribe(new io.reactivex.functions.Consumer<Boolean>() {

                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            if (!LocationUtil.isLocationEnabled(context) && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                showLocationDialog(R.string.open_location_text);
                            } else {
                                // Ignore presses during the two-second result display.
                                if (syncBusy) {
                                    return;
                                }

                                startSync();


                            }
                        } else {

                            showPermissionDialog(R.string.get_access_coarse_location_text);

                        }
                    }
                });


                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void recordTabSwitchEvent(SwitchEventOtto event) {
        // Recomputed on every tab switch by checking whether the tab's device list contains type
        // 30.
        hcyTabActive = hasDeviceType(event.getList(), event.getCurrentTab(), 30);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes the state from bleManager first, since events may have been missed while paused;
        // isResume is then set so later result events may show dialogs.
        refreshSyncState();
        isResume = true;
        // Auto-sync runs only on the first resume after creation for type 30; clearing the flag
        // stops later resumes from syncing again.
        if (isHcyBound) {
            startSync();
            isHcyBound = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        eventPost.busUnregister(this);
    }

    /**
     * Updates the fields and the view from bleManager; does nothing without a user or when the
     * bound device types string has no "30" in it.
     */
    private void refreshSyncState() {
        if (userInfo != null) {
            String bindTypes = userInfo.getBindDeviceTypes();

            bleStatus = bleManager.getConnectState();
            syncStatus = bleManager.getSyncState();
            currentDeviceType = bleManager.getSyncDeviceType();
            com.orhanobut.logger.Logger.d("峰速仪 bleStatus " + bleStatus + " mSyncStatus " + syncStatus + " mCurrentDeviceType " + currentDeviceType);

            if (!TextUtils.isEmpty(bindTypes) && bindTypes.contains(String.valueOf(30))) {
                // Another device type owns the current state, so this device shows as not
                // connected, with button state 4 if that device is syncing.
                if (currentDeviceType != 30) {
                    if (syncStatus == SyncState.SYNCING) {
                        deviceView.setDevConnectState(1);
                        deviceView.setSyncBtnBack(4);
                    } else {
                        deviceView.setDevConnectState(1);
                        deviceView.setSyncBtnBack(3);
                    }
                    deviceView.stopBlinkAnimation();
                    deviceView.setSyncTextDisplay(R.string.sync_text_tips);
                    return;
                }

                // Connecting counts as connected for the icon; blinking and the syncing text
                // appear only while actually syncing.
                if (bleStatus == ConnectState.CONNECTING || bleStatus == ConnectState.CONNECT) {
                    if (syncStatus == SyncState.SYNCING) {
                        deviceView.setDevConnectState(0);
                        deviceView.startBlinkAnimation();
                        deviceView.setSyncBtnBack(0);
                        deviceView.setSyncTextDisplay(R.string.syncing_text_tips);
                    } else {
                        deviceView.setDevConnectState(0);
                        deviceView.stopBlinkAnimation();
                        deviceView.setSyncBtnBack(3);
                        deviceView.setSyncTextDisplay(R.string.sync_text_tips);
                    }
                } else if (bleStatus == ConnectState.DISCONNECT) {
                    deviceView.setDevConnectState(1);
                    deviceView.stopBlinkAnimation();
                    deviceView.setSyncBtnBack(3);
                    deviceView.setSyncTextDisplay(R.string.sync_text_tips);
                }
            }
        }
    }


}
