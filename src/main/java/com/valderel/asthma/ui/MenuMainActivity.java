/*
 * Runs the app's five-tab main screen and keeps its badges, login flags and cached act result in
 * step with the server. onCreate builds the helpers and tab data first, then the tab layout, then
 * asks for storage permission, or checks for an app update when storage is already granted, and
 * finally applies a tab chosen by the launching push id. The login callback and several bus
 * subscribers don't act directly. They send empty messages to messageHandler, whose codes 0 to 3
 * refresh unread counts, replay the act result, clear the login, or reload the stored user. The
 * inherited userInfo is the shared state: null means logged out, and it gates both the requests
 * and the navigation in onClick.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.squareup.otto.Subscribe;
import com.healthcareinc.mytablayout.CommonTabLayout;
import com.healthcareinc.mytablayout.fragment.TabFragments;
import com.healthcareinc.mytablayout.tab.OnTabSelectListener;
import com.healthcareinc.mytablayout.tab.TabEntity;
import com.valderel.asthma.UserPrefs;
import com.valderel.asthma.R;
import com.valderel.asthma.ble.AutoSyncDeviceFactory;
import com.valderel.asthma.ble.BleController;
import com.valderel.asthma.dbmodel.GuideModel;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.fragment.ConsultRoomFragment;
import com.valderel.asthma.fragment.CircleFragment;
import com.valderel.asthma.fragment.DrugStoreFragment;
import com.valderel.asthma.fragment.HomeFragment;
import com.valderel.asthma.fragment.RecordFragment;
import com.valderel.asthma.beans.AutoSyncDevice;
import com.valderel.asthma.beans.CommonQuerySettingData;
import com.valderel.asthma.beans.GetActFromData;
import com.valderel.asthma.beans.GetAllMsgFromData;
import com.valderel.asthma.beans.LoginNewData;
import com.valderel.asthma.beans.NotPayOrderCountData;
import com.valderel.asthma.beans.UpdateAppFromData;
import com.valderel.asthma.ottomodel.ActTestOttoModel;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.ExitLoginOtto;
import com.valderel.asthma.ottomodel.GetNewMsgOtto;
import com.valderel.asthma.ottomodel.GuideUpdateOtto;
import com.valderel.asthma.ottomodel.MainTabSwitchOtto;
import com.valderel.asthma.ottomodel.ModifyUserOtto;
import com.valderel.asthma.ottomodel.PushNotifiOpenOtto;
import com.valderel.asthma.ottomodel.PushNotifiyReceivedOtto;
import com.valderel.asthma.service.BleStatusGlobalService;
import com.valderel.asthma.service.UpdateAppService;
import com.valderel.asthma.util.AppInfoUtil;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.util.GuideDialogUtil;
import com.valderel.asthma.util.LocationUtil;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.util.ActivityNavigator;
import com.valderel.asthma.util.PrefsUtil;
import com.valderel.asthma.util.IntentExtras;
import com.valderel.asthma.util.UpdateHelper;
import com.valderel.asthma.view.FullScreenDialog;
import com.valderel.asthma.view.MenuTab;
import com.valderel.asthma.view.TextButton;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;
import com.zhy.m.permission.ShowRequestPermissionRationale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Listens for clicks on the menu entries dispatched in onClick, and is also passed to setTabData
 * in initTabs.
 */
public class MenuMainActivity extends BaseActivity implements View.OnClickListener {

    private CommonTabLayout tabLayout;
    /**
     * Index (0 to 4) of the shown tab. Tab selection, push handling, the bus switch event and
     * state restore all write it, and onSaveInstanceState saves it under "currentPosition".
     */
    private int currentTab;
    private EventPost eventPost;//eventbus
    private ActivityNavigator redirectHelper;//登陆重定向
    private BleController bleManager;
    private AutoSyncDeviceFactory autoSyncHelper;
    /**
     * A second BleController, separate from bleManager; refreshLogin reads only this one to test
     * whether Bluetooth is on.
     */
    private BleController bleChecker;//蓝牙是否能正常使用
    private UserPrefs loginState;//登陆状态
    /**
     * Taken from the launching intent's "pushId" extra, or -1 when there is none. handlePushCode
     * reads it once in onCreate.
     */
    private int pushId;
    /**
     * First stored GuideModel row. It is null on first launch, which makes onCreate create the row
     * and show the record guide.
     */
    private GuideModel guideModel;

    private int selectedIndex = 0;
    //tab的icon的selector
    private int[] unselectedIcons = {R.mipmap.main_menu_unselected, R.mipmap.ask_doc_unselected, R.mipmap.record_unselected, R.mipmap.drugstore_unselected, R.mipmap.bbs_unselected};
    /**
     * Parallel arrays: index i of the titles, selected icons and unselected icons forms tab i, in
     * the same order as the fragments in initTabs (0 HomeFragment through 4 CircleFragment).
     */
    private int[] selectedIcons = {R.mipmap.main_menu_selected, R.mipmap.ask_doc_selected, R.mipmap.record_selected, R.mipmap.drugstore_selected, R.mipmap.bbs_selected};
    private String[] tabTitles = {"首页", "诊室", "记录", "药房", "社区"};
    /**
     * Filled once in initServicesAndData, and it must be complete before initTabs hands it to
     * setTabData.
     */
    private ArrayList<TabEntity> tabEntities = new ArrayList<TabEntity>();


    //tab的切换
    private OnTabSelectListener tabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            // Message 0 refreshes unread counts and unpaid orders on every tab switch, before the
            // tab itself changes.
            messageHandler.sendEmptyMessage(0);
            currentTab = position;
            tabLayout.setCurrentTab(position);
        }

        @Override
        public void onTabReselect(int position) {

        }
    };

    //获取所有消息
    private void loadAllMessages() {
        // Changes state only on an HTTP success with errorCode 0; failures and other codes leave
        // the badges as they were. unReadCommentNum drives the tab-4 badge and newReplyCount
        // drives the tab-1 badge.
        ApiClient.getInstance(this).fetchAllMsg(new Callback<GetAllMsgFromData>() {
            @Override
            public void onResponse(Call<GetAllMsgFromData> call, Response<GetAllMsgFromData> response) {
                if (response.isSuccessful()) {
                    GetAllMsgFromData allMsg = response.body();
                    if (CommonUtils.parseInt(allMsg.errorCode) == 0) {
                        //获取各种对应的状态
                        int unReadComment = CommonUtils.parseInt(allMsg.unReadCommentNum);
                        int unReadMsg = CommonUtils.parseInt(allMsg.newReplyCount);

                        // With a comment count of zero, a non-empty newConsultsUserAvatar still
                        // shows a badge, with -1 in place of a count.
                        updateTabBadge(unReadComment, allMsg.newConsultsUserAvatar);
                        updateMsgBadge(unReadMsg);

                        // Only the comment count is forwarded; the other two arguments are fixed
                        // at 0.
                        eventPost.postAllMsgEvent(unReadComment, 0, 0);
                    }
                }
            }

            @Override
            public void onFailure(Call<GetAllMsgFromData> call, Throwable t) {

            }
        });
    }


    //获取主页显示存在的问卷
    private void loadActivityData() {
        // Caches the act result in preferences, so that message 1 can replay it later without the
        // network, and then posts it straight away.
        ApiClient.getInstance(this).fetchAct(new Callback<GetActFromData>() {
            @Override
            public void onResponse(Call<GetActFromData> call, Response<GetActFromData> response) {
                //通过code返回值判断
                if (response.isSuccessful()) {
                    GetActFromData actInData = response.body();
                    //获取成功
                    if (CommonUtils.parseInt(actInData.errorCode) == 0) {
                        String type = actInData.type;
                        String fen = actInData.scores;
                        // Reduces createdAt from a full timestamp pattern to a string with the day
                        // only.
                        String datetimeStr = CommonUtils.reformatDate("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", actInData.createdAt);
                        String actAnwer = actInData.stepValue;
                        // Only types "1", "2" or "3" with a non-empty score are cached. Any other
                        // reply leaves the earlier cached values in place.
                        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(fen) && (type.equals("2") || type.equals("1") || type.equals("3"))) {
                            PrefsUtil.put(MenuMainActivity.this, "act_score", fen);
                            PrefsUtil.put(MenuMainActivity.this, "act_type", type);
                            PrefsUtil.put(MenuMainActivity.this, "act_create_time", datetimeStr);
                            PrefsUtil.put(MenuMainActivity.this, "act_answer", actAnwer);

                            postActResult(fen, type, actAnwer);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetActFromData> call, Throwable t) {
            }
        });
    }

    /**
     * Parses both strings as ints and posts them with the answer. Empty input posts nothing, and a
     * non-numeric value is caught and logged before anything is posted. clearLoginState passes
     * "-1" and "-1" to post a reset result.
     */
    private void postActResult(String fen, String type, String actAnswer) {
        try {
            if (!TextUtils.isEmpty(fen) && !TextUtils.isEmpty(type)) {
                int score = Integer.parseInt(fen);

                int actType = Integer.parseInt(type);

                eventPost.postHomeMenuResearchEvent(score, actType, actAnswer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //首页的一些网络请求参数获取
    private void loadCommonSettings() {

        //获取相关参数的下载地址
        ApiClient.getInstance(this).fetchCommonQuerySetting(new Callback<CommonQuerySettingData>() {
            // On errorCode 0, stores URLs from the server in preferences for home-page requests.
            // newSldVersion is written only when non-empty, while the three URLs below are written
            // without any emptiness check.
            @Override
            public void onResponse(Call<CommonQuerySettingData> call, Response<CommonQuerySettingData> response) {
                if (response.isSuccessful()) {
                    //判断errorCode
                    CommonQuerySettingData commonQuerySettingData = response.body();
                    if (CommonUtils.parseInt(commonQuerySettingData.errorCode) == 0) {

                        if (!TextUtils.isEmpty(commonQuerySettingData.newSldVersion)) {
                            PrefsUtil.put(MenuMainActivity.this, IntentExtras.extraNewSldVersion, commonQuerySettingData.newSldVersion);
                        }

                        //缓存首页数据用到的地址及参数
                        PrefsUtil.put(MenuMainActivity.this, IntentExtras.extraSmoothUrl, commonQuerySettingData.smoothUrl);
                        PrefsUtil.put(MenuMainActivity.this, IntentExtras.landPefTips, commonQuerySettingData.pefIntroductionUrl);
                        PrefsUtil.put(MenuMainActivity.this, IntentExtras.landFev1Tips, commonQuerySettingData.fev1IntroductionUrl);

                    }
                }
            }

            @Override
            public void onFailure(Call<CommonQuerySettingData> call, Throwable t) {

            }
        });


    }

    //自动登录新接口
    private void refreshLogin() {
        // Re-authenticates the stored user. errorCode 0 updates the local record and login flags
        // and may start an auto-sync. Code 216 sends message 2, and any other code or a network
        // failure sends message 3. An unsuccessful HTTP response sends no message at all.
        ApiClient.getInstance(this).fetchAuthUserInfo(new Callback<LoginNewData>() {
            @Override
            public void onResponse(Call<LoginNewData> call, Response<LoginNewData> response) {
                if (response.isSuccessful()) {
                    LoginNewData loginNewData = response.body();
                    int errorCode = CommonUtils.parseInt(loginNewData.errorCode);
                    if (errorCode == 0) {
                        if (userInfo != null) {
                            List<AutoSyncDevice> autoSyncDevice = autoSyncHelper.createAutoSyncDevices(loginNewData);

                            // Auto-sync needs coarse location. Without it, request code 3 is
                            // raised, which the proxy routes to onLocationGranted or
                            // onLocationDenied, and no sync happens on this pass.
                            if (hasPermission("android.permission.ACCESS_COARSE_LOCATION")) {
                                // Sync needs Bluetooth on, at least one device, and location
                                // services enabled. On API 22 and below the location-services
                                // check is skipped.
                                if (bleChecker.isBluetoothEnabled() && autoSyncDevice.size() > 0&&(LocationUtil.isLocationEnabled(MenuMainActivity.this)||Build.VERSION.SDK_INT<=22)) {
                                    eventPost.autoSyncPost(autoSyncDevice);
                                }
                            } else {
                                MPermissions.requestPermissions(MenuMainActivity.this, 3, "android.permission.ACCESS_COARSE_LOCATION");
                            }

                            // The user record and login flags are stored whichever permission
                            // branch ran above.
                            userDao.updateAuthUser(loginNewData);
                            loginState.setLoginStatus("logined");
                            loginState.setUserId(loginNewData.userId);
                        }
                        // Message 3 reloads userInfo from the database and, if a user exists,
                        // chains message 1.
                        messageHandler.sendEmptyMessage(3);
                    }else if(errorCode == 216){
                        messageHandler.sendEmptyMessage(2);
                    } else {
                        messageHandler.sendEmptyMessage(3);
                    }

                }
            }

            @Override
            public void onFailure(Call<LoginNewData> call, Throwable t) {
                messageHandler.sendEmptyMessage(3);
            }
        });
    }

    /**
     * Confirmation shown when "立即更新" is pressed off Wi-Fi. "是" starts UpdateAppService with the
     * apkUrl and version extras, and "否" only closes the dialog.
     */
    private FullScreenDialog showWifiUpdateDialog(final Context context, final String downloadLink, final String version) {
        View root = LayoutInflater.from(context).inflate(R.layout.update_wifi_dialog, null);
        final FullScreenDialog dialog = new FullScreenDialog(context, R.style.fullScreenDialogStyle);

        TextButton tips = (TextButton) root.findViewById(R.id.update_content_tips);
        tips.setAboveTExt("检测到您在使用移动网络");
        tips.setBelowText("会消耗您一些流量，是否现在更新");

        Button afterUpdate = (Button) root.findViewById(R.id.update_1_btn);
        afterUpdate.setText("是");
        afterUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent updateIntent = new Intent(MenuMainActivity.this, UpdateAppService.class);
                updateIntent.putExtra("apkUrl", downloadLink);
                updateIntent.putExtra("version", version);
                startService(updateIntent);
            }
        });

        Button right = (Button) root.findViewById(R.id.update_2_btn);
        right.setText("否");
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.setContentView(root);
        dialog.show();

        return dialog;
    }

    /**
     * Shows the server's notes, or a default text when the notes are empty. "立即更新" downloads at
     * once on Wi-Fi and otherwise asks again through showWifiUpdateDialog; "稍后更新" only dismisses.
     */
    private FullScreenDialog showUpdateDialog(final Context context, String notes, final String downloadLink, final String version) {
        View root = LayoutInflater.from(context).inflate(R.layout.update_version_layout, null);
        final FullScreenDialog dialog = new FullScreenDialog(context, R.style.fullScreenDialogStyle);

        TextView tips = (TextView) root.findViewById(R.id.update_content_tips);
        if (!TextUtils.isEmpty(notes)) {
            tips.setText(notes);
        } else {
            tips.setText("哮喘管家有新版本了");
        }

        Button afterUpdate = (Button) root.findViewById(R.id.update_cancel_btn);
        afterUpdate.setText("稍后更新");
        afterUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button rightNow = (Button) root.findViewById(R.id.update_save_btn);
        rightNow.setText("立即更新");
        rightNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (NetworkUtils.isWifiConnected(MenuMainActivity.this)) {
                    Intent updateIntent = new Intent(MenuMainActivity.this, UpdateAppService.class);
                    updateIntent.putExtra("apkUrl", downloadLink);
                    updateIntent.putExtra("version", version);

                    // On the Wi-Fi path, UpdateHelper is prepared before the download service
                    // starts.
                    UpdateHelper updateHelper = UpdateHelper.from(MenuMainActivity.this);
                    updateHelper.prepare();

                    startService(updateIntent);
                } else {
                    showWifiUpdateDialog(context, downloadLink, version);
                }
            }
        });

        dialog.setContentView(root);
        dialog.show();

        return dialog;
    }

    /**
     * Badge for tab 4 (CircleFragment). A positive count is shown as a number. With no count but a
     * non-empty avatar, -1 is shown with a 2.0 rather than 4.0 second margin. Otherwise the badge
     * is hidden, so the (0, "") call in clearLoginState always hides it.
     */
    private void updateTabBadge(int count, String newConsultsUserAvatar) {
        if (count > 0) {

            tabLayout.showMsg(4, count);
            tabLayout.setMsgMargin(4, -8.0f, 4.0f);
        } else if (!TextUtils.isEmpty(newConsultsUserAvatar)) {
            tabLayout.showMsg(4, -1);
            tabLayout.setMsgMargin(4, -8.0f, 2.0f);
        } else {
            tabLayout.hideMsg(4);
        }

    }

    /**
     * Badge for tab 1 (ConsultRoomFragment); a count of zero or less hides it.
     */
    private void updateMsgBadge(int unReadMsg) {
        if (unReadMsg > 0) {
            tabLayout.showMsg(1, unReadMsg);
            tabLayout.setMsgMargin(1, -10.0f, 4.0f);
        } else {
            tabLayout.hideMsg(1);
        }
    }

    /**
     * Posts unpaid drug and diagnosis order counts. A non-numeric field stops the parsing at that
     * point. For example, a bad selfNotPayOrderNumber leaves both counts at 0, while a bad
     * notPayOrderNumber111 keeps the drug count and zeroes only the second.
     */
    private void loadNotPayOrderCount(final String userId) {
        ApiClient apiClient = ApiClient.getInstance(this);
        apiClient.fetchNotPayOrderCount(userId, new Callback<NotPayOrderCountData>() {
            @Override
            public void onResponse(Call<NotPayOrderCountData> call, Response<NotPayOrderCountData> response) {
                if (response.isSuccessful()) {
                    NotPayOrderCountData orderCount = response.body();
                    if (CommonUtils.parseInt(orderCount.errorCode) == 0) {
                        int notPayDrugOrderCount = 0;
                        int notPayPayDiagnosisOrderCount = 0;
                        try {
                            notPayDrugOrderCount = Integer.parseInt(orderCount.selfNotPayOrderNumber);
                            notPayPayDiagnosisOrderCount = Integer.parseInt(orderCount.notPayOrderNumber111);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        eventPost.notPayOrderCountEvent(notPayDrugOrderCount, notPayPayDiagnosisOrderCount);
                    }
                }
            }

            @Override
            public void onFailure(Call<NotPayOrderCountData> call, Throwable t) {

            }
        });


    }

    /**
     * Built during construction with the no-argument Handler constructor, so it runs on the looper
     * of the thread that created the activity. Code 0 refreshes counts for a logged-in user, 1
     * replays the cached act result and refetches it, 2 handles a rejected login, and 3 reloads
     * the user.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Skipped while logged out. The unpaid-order query also needs a non-empty user
                    // id.
                    if (userInfo != null) {
                        loadAllMessages();
                        String userId = userInfo.getUserId();
                        if (!TextUtils.isEmpty(userId)) {
                            loadNotPayOrderCount(userId);
                        }
                    }
                    break;
                case 1:
                    // Values never cached come back as empty strings, which postActResult ignores
                    // before loadActivityData fetches fresh ones.
                    String fen = (String) PrefsUtil.get(MenuMainActivity.this, "act_score", "");
                    String type = (String) PrefsUtil.get(MenuMainActivity.this, "act_type", "");
                    String anwer = (String) PrefsUtil.get(MenuMainActivity.this, "act_answer", "");

                    postActResult(fen, type, anwer);
                    loadActivityData();
                    break;
                case 2:
                    // login rejected with error code 216
                    logout();
                    // Runs after logout, so the user still counts as logged in while that
                    // call runs.
                    clearLoginState();
                    break;
                case 3:
                    // Reloads the user from the local database. Message 1 is sent only when a user
                    // row exists, so a missing user ends the chain here.
                    userInfo = DataSupport.findFirst(UserInfoDbModel.class);
                    if(userInfo!=null){
                        messageHandler.sendEmptyMessage(1);
                    }
                    break;
            }
        }
    };

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Subscribe
    public void exitsLogin(ExitLoginOtto exitLoginOtto) {
        clearLoginState();
    }

    /**
     * Resets the stored user id and login status and posts a -1/-1 act result. It then hides both
     * badges and finally sets userInfo to null, so later handler messages and onClick treat the
     * user as logged out.
     */
    private void clearLoginState() {
        loginState.setUserId("");
        loginState.setLoginStatus("no_login");
        postActResult(String.valueOf(-1), String.valueOf(-1), "");
        updateTabBadge(0, "");
        updateMsgBadge(0);

        userInfo = null;
    }

    @Subscribe
    public void getActTestDataMain(ActTestOttoModel actTestOttoModel) {
        try {
            String fen = actTestOttoModel.getActScores();
            String type = actTestOttoModel.getActType();
            String anwer = actTestOttoModel.getActAnswer();

            if (!TextUtils.isEmpty(fen) && !TextUtils.isEmpty(type)) {
                postActResult(fen, type, anwer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void getNewMsg(GetNewMsgOtto getNewMsgOtto) {
        messageHandler.sendEmptyMessage(0);
    }

    @Subscribe
    public void loginStatus(UserInfoDbModel userInfoDbModel) {
        try {
            userInfo = DataSupport.findFirst(UserInfoDbModel.class);
            messageHandler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void modifiyUserEvent(ModifyUserOtto modifyUserOtto) {
        userInfo = DataSupport.findFirst(UserInfoDbModel.class);
        messageHandler.sendEmptyMessage(1);
    }

    private void handlePushId(int pushId) {
    }

    // pushes about consultations open the ask-doctor tab
    private void handlePushCode(int pushId) {
        // Ids not listed leave currentTab unchanged, so a launch without a push id (-1) keeps tab
        // 0.
        switch (pushId) {
            case 11:
            case 12:
            case 18:
            case 40022:
            case 40045:
            case 40048:
            case 40070:
                currentTab = 1;
                break;
        }
    }

    @ShowRequestPermissionRationale(1)
    public void showStorageRationale() {
        MPermissions.requestPermissions(MenuMainActivity.this, 1, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @PermissionGrant(1)
    public void onStorageGranted() {
    }

    @PermissionDenied(1)
    public void onStorageDenied() {

    }

    //更新app版本
    private void checkAppUpdate(final int versionCode) {
        // Sends the installed version code. A dialog appears only when the server's cd is a larger
        // integer: installed 12 with cd "15" shows it, while cd "12" does not.
        ApiClient.getInstance(this).fetchUpdateApp(String.valueOf(versionCode), new Callback<UpdateAppFromData>() {
            @Override
            public void onResponse(Call<UpdateAppFromData> call, Response<UpdateAppFromData> response) {
                if (response.isSuccessful()) {
                    UpdateAppFromData updateAppFromData = response.body();
                    if (CommonUtils.parseInt(updateAppFromData.errorCode) == 0) {
                        if (updateAppFromData != null) {
                            int newCode = Integer.parseInt(updateAppFromData.cd);
                            if (versionCode < newCode) {
                                showUpdateDialog(MenuMainActivity.this, updateAppFromData.nt, updateAppFromData.lk, updateAppFromData.ve);
                            }
                        } else {
                            Logger.w("error msg :" + updateAppFromData.errorMsg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateAppFromData> call, Throwable t) {

            }
        });
    }

    /**
     * Must run before initTabs, because it creates the helpers refreshLogin uses and fills
     * tabEntities. It also registers this activity on the event bus, which onDestroy undoes.
     */
    private void initServicesAndData() {
        guideModel = GuideModel.findFirst(GuideModel.class);

        Intent globalBleService = new Intent(this, BleStatusGlobalService.class);
        startService(globalBleService);

        autoSyncHelper = new AutoSyncDeviceFactory(this);
        loginState = UserPrefs.getInstance(this);
        eventPost = new EventPost();
        eventPost.busRegister(this);
        redirectHelper = new ActivityNavigator(this);
        bleManager = new BleController(this);

        Intent intent = getIntent();
        // The value is -1 when the activity was not started with a push id.
        pushId = intent.getIntExtra("pushId", -1);
        PrefsUtil.put(this, "is_first _main", false);

        bleChecker = new BleController(this);

        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new MenuTab(tabTitles[i], selectedIcons[i], unselectedIcons[i]));
        }
    }

    //初始化布局
    private void initTabs() {
        // Fragment entries follow the tab order of tabTitles. refreshLogin is tried only when a
        // user is already stored, but the common settings are fetched either way.
        tabLayout = (CommonTabLayout) findViewById(R.id.menu_main_tab);
        currentTab = 0;
        tabLayout.setTabData(tabEntities, this, R.id.menu_main_frame,
                new TabFragments.Entry(this, "menu_home", HomeFragment.class),
                new TabFragments.Entry(this, "menu_ask_doc", ConsultRoomFragment.class),
                new TabFragments.Entry(this, "menu_record", RecordFragment.class),
                new TabFragments.Entry(this, "menu_drugstore", DrugStoreFragment.class),
                new TabFragments.Entry(this, "menu_patient_bbs", CircleFragment.class));
        tabLayout.setOnTabSelectListener(tabSelectListener);

        if (userInfo != null) {
            refreshLogin();
        }

        //加载一些请求参数
        loadCommonSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_main_layout);

        initServicesAndData();
        initTabs();

        // The update check runs only when storage permission is already granted.
        checkStoragePermission();
        // Must follow initTabs and come before setCurrentTab, since it only sets currentTab, which
        // the next call applies.
        handlePushCode(pushId);

        tabLayout.setCurrentTab(currentTab);

        // On first launch, a zeroed guide row is saved, a GuideUpdateOtto announces it, and the
        // record guide is shown.
        if (guideModel == null) {
            GuideModel guideModel = new GuideModel();
            guideModel.setGuideModel(0, 0, 0, 0, 0);
            guideModel.saveThrows();
            SharedHolder.getSharedInstance().post(new GuideUpdateOtto());
            GuideDialogUtil.showRecordGuide(this);
        }
    }

    private void checkStoragePermission() {
        if (!hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            MPermissions.requestPermissions(MenuMainActivity.this, 1, "android.permission.WRITE_EXTERNAL_STORAGE");
        } else {
            checkAppUpdate(AppInfoUtil.getVersionCode(this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        eventPost.busUnregister(this);

    }

    @Subscribe
    public void pushNotifiOpenEvent(PushNotifiOpenOtto pushNotifiOpenOtto) {
        if (pushNotifiOpenOtto != null) {
            int pushId = pushNotifiOpenOtto.getPushId();
            handlePushId(pushId);
        }
    }

    @Subscribe
    public void pushNotifiyReciedEvent(PushNotifiyReceivedOtto pushNotifiyReceivedOtto) {
        messageHandler.sendEmptyMessage(0);
    }


    /**
     * Static, so every instance shares it for the life of the process. It is true during the
     * 2-second window after a first back press.
     */
    public static boolean backPressed = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press goes to handleBackPress; auto-repeats go to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBackPress();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Two presses within 2000 ms exit the app. The first press sets the flag, shows a toast and
     * schedules the flag's reset. The second stops BleStatusGlobalService, finishes the activity
     * and ends the process with System.exit(0).
     */
    public void handleBackPress() {
        if (!backPressed) {
            backPressed = true;
            showToast("再按一次退出程序");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressed = false;
                }
            }, 2000);
        } else {
            Intent globalBleService = new Intent(this, BleStatusGlobalService.class);
            stopService(globalBleService);

            finish();
            System.exit(0);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions matches requestCode through the proxy (1 for storage, 3 for location)
        // before the superclass sees the result.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the tab saved by onSaveInstanceState. tabLayout already exists because onCreate
        // runs before this callback.
        currentTab = savedInstanceState.getInt("currentPosition");
        tabLayout.setCurrentTab(currentTab);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badges and unpaid counts each time the screen returns to the foreground.
        messageHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("currentPosition", currentTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Subscribe
    public void switchTabEvent(MainTabSwitchOtto mainTabSwitchOtto) {
        // The posted position is an index into the five tabs, in initTabs order.
        currentTab = mainTabSwitchOtto.getPosition();
        tabLayout.setCurrentTab(currentTab);
    }

    @PermissionGrant(3)
    public void onLocationGranted() {
    }

    @PermissionDenied(3)
    public void onLocationDenied() {
        // A location denial only shows a toast.
        showToastRes(R.string.get_permission_text);
    }

    @Override
    public void onClick(View v) {

        // Entries that need an account send logged-out users to LoginActivity, with a different
        // enter type for each (6 for devices, 4 for orders, 5 for addresses). Settings and
        // feedback open without a login check.
        switch (v.getId()) {
            case R.id.main_new_menu_user_relative:
                if (userInfo == null) {
                    openActivity(LoginActivity.class);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                } else {
                    openActivity(UserDisplayActivity.class);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                }
                break;

            case R.id.main_new_menu_dev_manger:
                if (userInfo == null) {
                    redirectHelper.startActivityWithEnterType(6, LoginActivity.class);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                } else {
                    openActivity(BindDevManageActivity.class);
                }
                break;
            case R.id.main_new_menu_my_order:
                if (userInfo == null) {
                    redirectHelper.startActivityWithEnterType(4, LoginActivity.class);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                } else {
                    openActivity(MyOrderSelectActivity.class);

                }
                break;
            case R.id.main_new_menu_my_address:
                if (userInfo == null) {
                    redirectHelper.startActivityWithEnterType(5, LoginActivity.class);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                } else {
                    openActivity(MyDrugstoreAddressActivity.class);

                }
                break;
            case R.id.main_new_menu_setting:
                openActivity(SettingActivity.class);
                break;

            case R.id.main_new_menu_feedback:
                openActivity(FeedbackActivity.class);
                break;
        }
    }
}
