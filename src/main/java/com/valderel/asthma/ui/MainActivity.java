/*
 * Hosts the app's five-tab main screen and keeps its badges, assessment result and login session
 * in step with the server. onCreate runs initServices, then initTabLayout, then
 * requestAppPermissions, and then picks the first tab from the launching intent's pushId. That
 * order matters because later steps use the helpers, tab entries and pushId set up earlier. Tab
 * selections, resumes and event-bus subscribers don't call the loaders directly; they post codes
 * 0–3 to messageHandler. userInfo comes from the base class and gates most refresh paths, and it
 * is cleared on logout. The bus registration made in initServices is undone in onDestroy.
 */
package com.valderel.asthma.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.orhanobut.logger.Logger;
import com.squareup.otto.Subscribe;
import com.healthcareinc.mytablayout.CommonTabLayout;
import com.healthcareinc.mytablayout.fragment.TabFragments;
import com.healthcareinc.mytablayout.tab.OnTabSelectListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valderel.asthma.R;
import com.valderel.asthma.UserPrefs;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.ble.AutoSyncDeviceFactory;
import com.valderel.asthma.ble.BleController;
import com.valderel.asthma.beans.AutoSyncDevice;
import com.valderel.asthma.beans.CommonQuerySettingData;
import com.valderel.asthma.beans.GetActFromData;
import com.valderel.asthma.beans.GetAllMsgFromData;
import com.valderel.asthma.beans.LoginNewData;
import com.valderel.asthma.beans.NotPayOrderCountData;
import com.valderel.asthma.beans.UpdateAppFromData;
import com.valderel.asthma.fragment.ConsultRoomFragment;
import com.valderel.asthma.fragment.CircleFragment;
import com.valderel.asthma.fragment.DrugStoreFragment;
import com.valderel.asthma.fragment.HomeFragment;
import com.valderel.asthma.fragment.RecordFragment;
import com.valderel.asthma.dbmodel.GuideModel;
import com.valderel.asthma.dbmodel.OtherDbDao;
import com.valderel.asthma.dbmodel.OtherDbModel;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.ottomodel.ActTestOttoModel;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.ExitLoginOtto;
import com.valderel.asthma.ottomodel.GuideUpdateOtto;
import com.valderel.asthma.ottomodel.GetNewMsgOtto;
import com.valderel.asthma.ottomodel.MainTabSwitchOtto;
import com.valderel.asthma.ottomodel.ModifyUserOtto;
import com.valderel.asthma.ottomodel.PushNotifiOpenOtto;
import com.valderel.asthma.ottomodel.PushNotifiyReceivedOtto;
import com.valderel.asthma.service.BleStatusGlobalService;
import com.valderel.asthma.service.UpdateAppService;
import com.valderel.asthma.util.ActivityNavigator;
import com.valderel.asthma.util.AppInfoUtil;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.GuideDialogUtil;
import com.valderel.asthma.util.IntentExtras;
import com.valderel.asthma.util.LocationUtil;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.util.PrefsUtil;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.util.StorageUtil;
import com.valderel.asthma.view.SetOverlayDialog;
import com.valderel.asthma.view.TabEntity;
import com.valderel.asthma.view.UpdateVersionDialog;

import io.reactivex.functions.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 新版的主页面,采用tab布局
 */

public class MainActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * The three arrays are parallel by index: position i gives the title and both icons of tab i.
	 * They must keep the same length and order as the fragment entries passed to setTabData.
	 */
	private int[] unselectedIcons = {R.mipmap.main_menu_unselected,R.mipmap.ask_doc_unselected,R.mipmap.record_unselected,R.mipmap.drugstore_unselected,R.mipmap.bbs_unselected};
	private int[] selectedIcons = {R.mipmap.main_menu_selected,R.mipmap.ask_doc_selected,R.mipmap.record_selected,R.mipmap.drugstore_selected,R.mipmap.bbs_selected};
	private String[] tabTitles = {"首页","诊室","记录","药房","社区"};

	/**
	 * Filled once in initServices, which onCreate runs before initTabLayout hands this list to
	 * setTabData.
	 */
	private ArrayList<com.healthcareinc.mytablayout.tab.TabEntity> tabItems = new ArrayList<>();
	private CommonTabLayout tabLayout;
	/**
	 * Index of the visible tab. It is saved under "currentPosition" and restored, and it is
	 * overwritten by push codes, bus switch events and user selection.
	 */
	private int currentTab;
	/**
	 * Defaults to -1 when the intent has no extra; that matches no case in selectTabForCode, so
	 * the home tab stays selected.
	 */
	private int pushId;
	/**
	 * Static, so it outlives a single instance. The first back press sets it and a 2000 ms delayed
	 * task clears it, so only a second press inside that window exits.
	 */
	public static boolean exitArmed;
	private BleController bleManager;
	private UpdateVersionDialog updateDialog;
	private SetOverlayDialog overlayPermissionDialog;


	private ActivityNavigator router;
	private OtherDbDao otherDbDao;
	private GuideModel guideModel;
	private OtherDbModel otherDbModel;
	private UserPrefs sessionStore;
	private AutoSyncDeviceFactory autoSyncHelper;
	private EventPost eventPost;
	private RxPermissions permissionHelper;

	/**
	 * Created with the no-argument constructor while the activity is built, so messages run on the
	 * main thread; network callbacks post here instead of refreshing directly.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				// Code 0 refreshes the badges and is skipped entirely without a loaded user. The
				// unpaid-order query also needs a non-empty user id.
				case 0:
					if(userInfo == null) return;
					loadMessageCounts();
					String loadUserId = userInfo.getUserId();
					if(!TextUtils.isEmpty(loadUserId)){
						loadNotPayOrderCount(loadUserId);
					}
					break;

				// Code 1 first replays the stored assessment result, then asks the server for the
				// latest one. Missing preferences read as empty strings, which postActTestResult
				// ignores.
				case 1:
					String actScores = (String) PrefsUtil.get(MainActivity.this, "act_score", "");
					String actType = (String) PrefsUtil.get(MainActivity.this,"act_type","");
					String actAnswer = (String) PrefsUtil.get(MainActivity.this,"act_answer","");

					postActTestResult(actScores,actType,actAnswer);
					loadActScore();
					break;

				// Code 2 clears the session through logout and then broadcasts ExitLoginOtto,
				// which this activity also receives in exitsLogin to reset the badges and
				// userInfo.
				case 2:
					logout();
					SharedHolder.getSharedInstance().post(new ExitLoginOtto());
					break;

				// Code 3 reloads the user from the local database and chains to code 1 only when a
				// user row exists.
				case 3:
					userInfo = DataSupport.findFirst(UserInfoDbModel.class);
					if(userInfo == null) return;
					messageHandler.sendEmptyMessage(1);
					break;
				default:
					break;
			}

		}
	};
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_main_layout);
		// initServices must come first: it creates permissionHelper, tabItems, pushId and
		// eventPost, which the next calls use.
		initServices();
		initTabLayout();
		requestAppPermissions();
		// Only a recognised push code changes currentTab; otherwise the 0 set in initTabLayout is
		// applied.
		selectTabForCode(pushId);//由push通知类型来设置当前的界面
		tabLayout.setCurrentTab(currentTab);
		// A missing guide row means a first run. A row with every guide value at 0 is saved,
		// listeners are notified, and the record guide dialog is shown.
		if(guideModel == null){
			GuideModel newGuideModel = new GuideModel();
			newGuideModel.setGuideModel(0,0,0,0,0);
			newGuideModel.saveThrows();
			SharedHolder.getSharedInstance().post(new GuideUpdateOtto());
			GuideDialogUtil.showRecordGuide(MainActivity.this);
		}
	}

	private void initServices(){
		permissionHelper = new RxPermissions(this);
		guideModel= GuideModel.findFirst(GuideModel.class);//读取主页引导图的相关数据
		//服务全局检测蓝牙状态
		Intent intent = new Intent(this, BleStatusGlobalService.class);
		startService(intent);
		otherDbDao = new OtherDbDao(MainActivity.this);
		otherDbModel = OtherDbModel.findFirst(OtherDbModel.class);
		autoSyncHelper = new AutoSyncDeviceFactory(this);
		sessionStore = UserPrefs.getInstance(this);
		eventPost = new EventPost();
		eventPost.busRegister(this);
		router = new ActivityNavigator(this);
		pushId  = getIntent().getIntExtra("pushId",-1);
		PrefsUtil.put(MainActivity.this,"is_first _main",false);
		bleManager = new BleController(MainActivity.this);
		// Pairs each title with its selected and unselected icon by index.
		for(int i=0;i<tabTitles.length;i++){
			tabItems.add(new TabEntity(tabTitles[i],selectedIcons[i],unselectedIcons[i]));
		}
	}

	private void initTabLayout(){
		tabLayout = (CommonTabLayout) findViewById(R.id.menu_main_tab);
		currentTab = 0;
		// Entries are given in tab order. Position 1 is the tab that push codes and
		// showNewReplyBadge target, and position 4 is the one showCommunityBadge marks.
		tabLayout.setTabData(tabItems, this,R.id.menu_main_frame,
				new TabFragments.Entry(this,"menu_home", HomeFragment.class),
				new TabFragments.Entry(this,"menu_ask_doc", ConsultRoomFragment.class),
				new TabFragments.Entry(this,"menu_record",RecordFragment.class),
				new TabFragments.Entry(this,"menu_drugstore",DrugStoreFragment.class),
				new TabFragments.Entry(this,"menu_patient_bbs",CircleFragment.class));

		tabLayout.setOnTabSelectListener(tabSelectListener);
		loadQuerySettings();

		updateDialog = new UpdateVersionDialog(this,R.style.fullScreenNoTitleStyle);
		updateDialog.setListener(new UpdateVersionDialog.UpdateListener() {
			@Override
			public void onCancel() {

			}

			@Override
			public void onSave() {
				// Reads the file name stored under saveFileName. checkAppUpdate builds such names
				// with a leading slash, so they join onto the "asthmaDownload" folder without a
				// separator being added here.
				String apkName = (String) PrefsUtil.get(MainActivity.this, IntentExtras.saveFileName, "");
				if(!TextUtils.isEmpty(apkName)){
					installApk(StorageUtil.getStoragePath() + "asthmaDownload" + apkName);
				}
			}
		});

		overlayPermissionDialog = new SetOverlayDialog(this,R.style.fullScreenDialogStyle);//检测是否获得悬浮框权限
		overlayPermissionDialog.setListener(new SetOverlayDialog.KnowListener() {
			@Override
			public void onKnow() {
				// Acknowledging the overlay dialog hands off to requestOverlayPermission.
				requestOverlayPermission();
			}
		});

		// With a stored user, the settings are fetched a second time and the session is
		// revalidated against the server.
		if(userInfo != null){
			loadQuerySettings();
			autoLogin();
		}
	}


	/**
	 * Non-successful HTTP responses post nothing, while network failures post code 3. On success,
	 * code 216 posts 2 and returns, and every other code, including 0, ends by posting 3.
	 */
	private void autoLogin(){//应用的自动登录设置
		ApiClient.getInstance(MainActivity.this).fetchAuthUserInfo(new Callback<LoginNewData>() {
			@Override
			public void onResponse(Call<LoginNewData> call, Response<LoginNewData> response) {
				if(response.isSuccessful()){
					LoginNewData data = response.body();
					int errorCode = CommonUtils.parseInt(data.errorCode);
					if(errorCode == 0){
						if(userInfo != null){
							// SDK_INT above N_MR1 means API 26 and later, where the overlay prompt
							// appears if drawing over other apps isn't allowed.
							if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1){
								if(!Settings.canDrawOverlays(MainActivity.this.getApplicationContext())){
									overlayPermissionDialog.show();
								}
							}

							List<AutoSyncDevice> list = autoSyncHelper.createAutoSyncDevices(data);
							// Auto sync starts only when coarse location is granted, Bluetooth is
							// on and at least one device was built from the response.
							if(permissionHelper.isGranted("android.permission.ACCESS_COARSE_LOCATION") &&
									bleManager.isBluetoothEnabled() && list.size() > 0){
								// Location services are required only above LOLLIPOP_MR1, that is
								// from API 23; older releases pass this check regardless.
								if(LocationUtil.isLocationEnabled(MainActivity.this) || Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
									eventPost.autoSyncPost(list);
								}
							}
							// Persists the refreshed user, then marks the session logged in with
							// the returned id.
							userDao.updateAuthUser(data);
							sessionStore.setLoginStatus("logined");
							sessionStore.setUserId(data.userId);
						}

					}else if(errorCode == 216){
						messageHandler.sendEmptyMessage(2);
						return;
					}
					// Reached for code 0 and every code other than 216, so the stored user is
					// reloaded and the assessment result refreshed.
					messageHandler.sendEmptyMessage(3);
				}
			}

			@Override
			public void onFailure(Call<LoginNewData> call, Throwable t) {
				messageHandler.sendEmptyMessage(3);
			}
		});
	}
	
	/**
	 * 显示社区徽标
	 * @param unreadCount
	 * @param newConsultStatus
	 */
	private void showCommunityBadge(int unreadCount,String newConsultStatus) {
		// Tab 4 shows the count when unread comments exist, a plain dot (-1) when only
		// newConsultStatus is non-empty, and nothing otherwise. For example, (3, "") shows 3, (0,
		// "x") shows a dot, and (0, "") hides the badge.
		if(unreadCount > 0){
			//具体显示多少的红点由用户的未读消息量提供
			tabLayout.showMsg(4, unreadCount);
			tabLayout.setMsgMargin(4, -8.0f, 4.0f);
		}else{
			if(!TextUtils.isEmpty(newConsultStatus)){
				tabLayout.showMsg(4, -1);
				tabLayout.setMsgMargin(4, -8.0f, 2.0f);
			}else{
				tabLayout.hideMsg(4);
			}
		}
		
	}
	

	private void loadNotPayOrderCount(String userId){
		ApiClient.getInstance(this).fetchNotPayOrderCount(userId, new Callback<NotPayOrderCountData>() {
			@Override
			public void onResponse(Call<NotPayOrderCountData> call, Response<NotPayOrderCountData> response) {
				if(response.isSuccessful()){
					NotPayOrderCountData data = response.body();
					int errorCode = CommonUtils.parseInt(data.errorCode);
					if(errorCode == 0){
						//自己的订单未支付数量
						int selfOrderCount = 0;
						//与自己有关的未支付订单数量,解析失败时为0
						int dragstoreOrderCount = 0;
						// Both parses share one try block. If the first fails, both counts stay 0;
						// if only the second fails, the first keeps its parsed value. The event is
						// posted either way.
						try{
							selfOrderCount = Integer.parseInt(data.selfNotPayOrderNumber);
							dragstoreOrderCount = Integer.parseInt(data.notPayOrderNumber111);
						}catch (NumberFormatException e){
							e.printStackTrace();
						}
						eventPost.notPayOrderCountEvent(selfOrderCount,dragstoreOrderCount);
					}
				}

			}

			@Override
			public void onFailure(Call<NotPayOrderCountData> call, Throwable t) {

			}
		});
	}

	/**
	 * 发送测试结果事件
	 * @param result
	 * @param resultType
	 * @param answer
	 */
	private void postActTestResult(String result,String resultType,String answer){
		// Empty score or type posts nothing, and a non-numeric value is caught and logged, so
		// nothing is posted either. clearLoginState passes "-1" for both, which parses, so
		// listeners receive -1/-1 as a reset.
		try{
			if(!TextUtils.isEmpty(result) && !TextUtils.isEmpty(resultType)){
				int actScore = Integer.parseInt(result);
				int actType = Integer.parseInt(resultType);
				eventPost.postHomeMenuResearchEvent(actScore,actType,answer);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	private void installApk(String appFile){
		Logger.d("appFile is " + appFile);
		Intent intent = new Intent("android.intent.action.VIEW");
		// Above M means API 24 and later. There the file is shared through the FileProvider
		// authority with a read grant, while older releases use a plain file URI and start a new
		// task.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        Uri contentUri = FileProvider.getUriForFile(this,
	                "com.valderel.asthma.fileProvider",
	                new File(appFile));
	        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
	        Logger.d("app file is " + new File(appFile) + " contentUri is " + contentUri);
		}else{
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(appFile)),"application/vnd.android.package-archive");
			
		}
		// A launch failure, such as no installer handling the intent, is caught and only logged.
		try{
			startActivity(intent);
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	private void selectTabForCode(int code) {
		// The listed push codes move to tab 1. Any other code leaves currentTab as it was, so the
		// caller re-applies the current tab.
		switch (code) {
		// 这些推送类型切换到诊室tab
		case 11:
		case 12:
		case 18:
		case 40022:
		case 40045:
		case 40048:
		case 40070:
			currentTab = 1;
			break;

		default:
			break;
		}
	}

	private void handlePushId(int pushId) {
		// Unlike the path in onCreate, this applies at once because the tab layout already exists.
		selectTabForCode(pushId);
		tabLayout.setCurrentTab(currentTab);
	}
	
	private OnTabSelectListener tabSelectListener = new OnTabSelectListener() {
		@Override
		public void onTabSelect(int position) {
			// Every selection also posts code 0, so switching tabs refreshes the badges.
			messageHandler.sendEmptyMessage(0);
			currentTab = position;
			tabLayout.setCurrentTab(position);
		}

		@Override
		public void onTabReselect(int position) {
			
		}
	};
	
	@Subscribe
	public void exitsLogin(ExitLoginOtto exitLoginOtto){
		clearLoginState();
		
	}

	private void clearLoginState(){
		// Resets the stored session, and then sends a -1 assessment to clear the home display.
		sessionStore.setUserId("");
		sessionStore.setLoginStatus("no_login");
		postActTestResult(String.valueOf(-1),String.valueOf(-1),"");
		// Zero counts and an empty status hit the hide branches, so both badges disappear.
		showCommunityBadge(0,"");//重置徽章的界面
		showNewReplyBadge(0);
		// Cleared last, so later code-0 messages return early until a user is loaded again.
		userInfo = null;
	}

	/**
	 * 未读消息个数接口
	 */
	private void loadMessageCounts(){
		ApiClient.getInstance(MainActivity.this).fetchAllMsg(new Callback<GetAllMsgFromData>() {
			@Override
			public void onResponse(Call<GetAllMsgFromData> call, Response<GetAllMsgFromData> response) {
				if(response.isSuccessful()){
					GetAllMsgFromData data = response.body();
					int errorCode = CommonUtils.parseInt(data.errorCode);
					if(errorCode == 0){
						// Unread comments drive the tab 4 badge and new replies the tab 1 badge.
						// Only the comment count is forwarded on the bus, with the other two
						// values fixed at 0.
						int unreadCommentNum = CommonUtils.parseInt(data.unReadCommentNum);
						int unreadReplyNum = CommonUtils.parseInt(data.newReplyCount);
						String newConsultStatus = data.newConsultsUserAvatar;
						showCommunityBadge(unreadCommentNum, newConsultStatus);
						showNewReplyBadge(unreadReplyNum);
						eventPost.postAllMsgEvent(unreadCommentNum, 0, 0);

					}
				}
			}

			@Override
			public void onFailure(Call<GetAllMsgFromData> call, Throwable t) {

			}
		});
	}

	/**
	 * 从后台获取最近的测评结果，保存后发送给主页
	 */
	private void loadActScore(){
		ApiClient.getInstance(this).fetchAct(new Callback<GetActFromData>() {
			@Override
			public void onResponse(Call<GetActFromData> call, Response<GetActFromData> response) {
				if(response.isSuccessful()){
					GetActFromData data = response.body();
					int errorCode = CommonUtils.parseInt(data.errorCode);
					if(errorCode == 0){
						String mUserType = data.type;
						String mUserScore = data.scores;
						// Keeps only the date part of the creation time.
						String mUserActTime = CommonUtils.reformatDate("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", data.createdAt);
						String mAnswerId = data.stepValue;
						
						// Only types "1", "2" or "3" with a non-empty score are stored. They go
						// under the keys code 1 reads, so the next code-1 message replays this
						// result.
						if(!TextUtils.isEmpty(mUserType) && !TextUtils.isEmpty(mUserScore)
								&& (mUserType.equals("2") || mUserType.equals("1") || mUserType.equals("3"))){
							PrefsUtil.put(MainActivity.this, "act_score",mUserScore);
							PrefsUtil.put(MainActivity.this, "act_type",mUserType);
							PrefsUtil.put(MainActivity.this,"act_create_time",mUserActTime);
							PrefsUtil.put(MainActivity.this, "act_answer",mAnswerId);
							postActTestResult(mUserScore,mUserType,mAnswerId);
						}

					}
				}
			}

			@Override
			public void onFailure(Call<GetActFromData> call, Throwable t) {

			}
		});
	}
	
	private void loadQuerySettings(){
		ApiClient.getInstance(MainActivity.this).fetchCommonQuerySetting(new Callback<CommonQuerySettingData>() {
			@Override
			public void onResponse(Call<CommonQuerySettingData> call, Response<CommonQuerySettingData> response) {
				if(response.isSuccessful()){
					CommonQuerySettingData data = response.body();
					int errorCode = CommonUtils.parseInt(data.errorCode);
					if(errorCode == 0){						
						// The new version is stored only when present; the URLs are stored as
						// received.
						if(!TextUtils.isEmpty(data.newSldVersion)){
							PrefsUtil.put(MainActivity.this, IntentExtras.extraNewSldVersion, data.newSldVersion);
						}
						PrefsUtil.put(MainActivity.this, IntentExtras.extraSmoothUrl, data.smoothUrl);
						PrefsUtil.put(MainActivity.this, IntentExtras.landPefTips,data.pefIntroductionUrl);//将PEF，FEV1的简介地址存入
						PrefsUtil.put(MainActivity.this,IntentExtras.landFev1Tips,data.fev1IntroductionUrl);
					}

				}
			}

			@Override
			public void onFailure(Call<CommonQuerySettingData> call, Throwable t) {

			}
		});
	}
	
	
	private void checkAppUpdate(int versionCode){
		// Sends the installed version code. A higher server code cd is saved locally, where
		// requestAppPermissions later compares it, and the download is handed to UpdateAppService.
		ApiClient.getInstance(this).fetchUpdateApp(String.valueOf(versionCode), new Callback<UpdateAppFromData>() {
			@Override
			public void onResponse(Call<UpdateAppFromData> call, Response<UpdateAppFromData> response) {
				if(response.isSuccessful()){
					UpdateAppFromData data = response.body();
					int errorCode = CommonUtils.parseInt(data.errorCode);
					if(errorCode==0){
						if(data != null){
							int cd = CommonUtils.parseInt(data.cd);
							if(cd > versionCode){
								otherDbDao.updateCode(cd);
								String url = data.lk;
								String ve = data.ve;
								// For example, ve "3.0" gives "/asthma_release_3.0.apk", the name
								// onSave later appends to the download folder.
								String saveFileName = "/asthma_release_" + ve + ".apk";
								Intent intent = new Intent(MainActivity.this,UpdateAppService.class);
								intent.putExtra("apkUrl", url);
								intent.putExtra("version", ve);//版本号
								intent.putExtra(IntentExtras.saveFileName, saveFileName);
					     		startService(intent);
							}
						}else{
							Logger.w("error msg :" + data.errorMsg);
						}
					}
				}
			}

			@Override
			public void onFailure(Call<UpdateAppFromData> call, Throwable t) {

			}
		});
	}
	
	private void requestAppPermissions(){
		// The consumer receives false if any of the five permissions is denied, and then shows the
		// explanation dialog.
		permissionHelper.request("android.permission.WRITE_EXTERNAL_STORAGE",
						"android.permission.ACCESS_COARSE_LOCATION",
						"android.permission.CAMERA",
						"android.permission.RECORD_AUDIO",
						"android.permission.READ_PHONE_STATE").subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(Boolean result) throws Exception {
				if(!result){
					showPermissionDialog(R.string.get_permission_text);
				}
			}
		});

		// Runs right after the request is issued, so it sees the storage grant as it stands then,
		// not the user's pending answer.
		if(permissionHelper.isGranted("android.permission.WRITE_EXTERNAL_STORAGE")){//需要独立判断读取文件的权限
			String saveFileName = (String) PrefsUtil.get(MainActivity.this, IntentExtras.saveFileName, "");
			// A recorded newer version plus a stored file name means a download already exists, so
			// the install dialog is offered. Otherwise, when online, the server is queried.
			if(otherDbModel != null && otherDbModel.getUpdateVerCode() > AppInfoUtil.getVersionCode(MainActivity.this)
					&& !TextUtils.isEmpty(saveFileName)){
				updateDialog.show();
			}else if(NetworkUtils.isNetworkAvailable(this)){
				checkAppUpdate(AppInfoUtil.getVersionCode(this));
			}
		}
	}
	

	private void showNewReplyBadge(int newReplyNum) {
		// Tab 1 shows the reply count when positive and is hidden otherwise.
		if(newReplyNum > 0){
			tabLayout.showMsg(1, newReplyNum);
			tabLayout.setMsgMargin(1, -10f,4f);
		}else{
			tabLayout.hideMsg(1);
		}
	}
	 

	@Override
	public void onClick(View v) {
		Class<?> targetClass = null;
		ActivityNavigator intent = router;
		// Entries that need a user go to login when userInfo is null, passing enter type 4, 5 or 6
		// through router. Feedback and settings break out to the shared openActivity at the end,
		// and unknown ids do nothing.
		switch (v.getId()) {
		case R.id.main_new_menu_user_relative:
			if(userInfo == null){
				openActivity(LoginActivity.class);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
			}else{
				openActivity(UserDisplayActivity.class);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
			}
			return;
		case R.id.main_new_menu_my_address:
			if(userInfo == null){
				intent.startActivityWithEnterType(5, LoginActivity.class);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
			}else{
				targetClass = MyDrugstoreAddressActivity.class;
				openActivity(targetClass);
			}
			return;
		case R.id.main_new_menu_feedback:
			targetClass = FeedbackActivity.class;
			break;
		case R.id.main_new_menu_setting:
			targetClass = SettingActivity.class;
			break;
		case R.id.main_new_menu_my_order:
			if(userInfo == null){
				intent.startActivityWithEnterType(4, LoginActivity.class);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
			}else{
				targetClass = MyOrderSelectActivity.class;
				openActivity(targetClass);
			}
			return;
		case R.id.main_new_menu_dev_manger:
			if(userInfo == null){
				intent.startActivityWithEnterType(6, LoginActivity.class);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
			}else{
				targetClass = BindDevManageActivity.class;
				openActivity(targetClass);
			}
			return;
		default:
			return;
		}
		openActivity(targetClass);
	}

	public void exitOnDoubleBack(){
		// The first press arms the flag and shows the hint.
		if(exitArmed == false){
			exitArmed = true;
			showToast("再按一次退出程序");
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					exitArmed = false;
				}
			}, 2000);
		}else{
			//关闭蓝牙状态监控
			Intent intent = new Intent(MainActivity.this,BleStatusGlobalService.class);
			stopService(intent);
			finish();
			System.exit(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {//监听是否双击退出
		// Back presses bypass super.onKeyDown and go to exitOnDoubleBack instead; key repeats from
		// a held button are ignored.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){	//双击事件
			exitOnDoubleBack();
			return false;
		}else{
			return super.onKeyDown(keyCode, event);			
		}
	}

	

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// onCreate has already built tabLayout by this point, so the saved index can be applied
		// directly.
		currentTab = savedInstanceState.getInt("currentPosition");
		tabLayout.setCurrentTab(currentTab);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("currentPosition", currentTab);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with busRegister in initServices, so no events reach this instance after it is
		// destroyed.
		eventPost.busUnregister(this);
	}

	@Subscribe
	public void switchTabEvent(MainTabSwitchOtto switchOtto){
		// Lets other screens switch tabs by posting a position over the bus.
		currentTab = switchOtto.getPosition();
		tabLayout.setCurrentTab(currentTab);
	}

	@Subscribe
	public void getActTestDataMain(ActTestOttoModel actTestOttoModel){
		try{
			String actScores = actTestOttoModel.getActScores();
			String actType = actTestOttoModel.getActType();
			String actAnswer = actTestOttoModel.getActAnswer();
			// Empty values are dropped; anything else takes the same path as a code-1 replay.
			if(TextUtils.isEmpty(actScores) || TextUtils.isEmpty(actType)) return;
			postActTestResult(actScores,actType,actAnswer);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Subscribe
	public void modifiyUserEvent(ModifyUserOtto event){//修改用户资料之后用户资料中心的操作
		// Rereads the edited user from the database and refreshes the assessment result.
		userInfo = DataSupport.findFirst(UserInfoDbModel.class);
		messageHandler.sendEmptyMessage(1);
	}

	@Subscribe
	public void getNewMsg(GetNewMsgOtto msgOtto) {
		// New-message events trigger the same badge refresh as a tab switch.
		messageHandler.sendEmptyMessage(0);
	}

	@Subscribe
	public void loginStatus(UserInfoDbModel userLogin) {
		  try{
			  // The event's payload is ignored; the user is reread from the database instead.
			  userInfo = DataSupport.findFirst(UserInfoDbModel.class);
			  messageHandler.sendEmptyMessage(1);
		  }catch(Exception e){
			  e.printStackTrace();
		  }
	}

	@Subscribe
	public void pushNotifiOpenEvent(PushNotifiOpenOtto otto){//推送通知点击事件的接收
		if(otto == null) return;
		int thisPushId = otto.getPushId();
		// Tapping a notification switches tabs by its push code.
		handlePushId(thisPushId);
	}
	
	@Subscribe
	public void pushNotifiyReciedEvent(PushNotifiyReceivedOtto otto){
		// Receiving a push only refreshes the badges; it doesn't change the tab.
		messageHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the badges every time the screen returns to the foreground.
		messageHandler.sendEmptyMessage(0);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
	}

	

	@Override
	protected void onStart() {
		super.onStart();
	}
}
