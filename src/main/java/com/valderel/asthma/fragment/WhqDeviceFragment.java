/*
 * Shows one device card for device type 40, with a Bluetooth sync button and a swipeable pager of
 * that device's records. Records are read first from a JSON cache. They are then fetched from the
 * server through message 18 on the handler, which rewrites the cache and rebuilds the pager only
 * when the fetched list differs. A sync starts when startBleSync posts control events to the event
 * bus, and its progress comes back as bus events that repaint the device view and may open retry
 * or setup dialogs. The fields connectStatus, syncStatus and devType hold the last known Bluetooth
 * state and are shared by the click, refresh and event handlers.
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
import android.view.View.OnClickListener;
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
import com.valderel.asthma.beans.WHQ5Data;
import com.valderel.asthma.beans.WHQ5ListData;
import com.valderel.asthma.ble.BleController;
import com.valderel.asthma.ble.SyncStatusHolder;
import com.valderel.asthma.ble.SyncStatusHolder.ConnectState;
import com.valderel.asthma.ble.SyncStatusHolder.SyncState;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.ottomodel.BleConnectStatusOtto;
import com.valderel.asthma.ottomodel.DeleteDeviceDataOtto;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.ExitLoginOtto;
import com.valderel.asthma.ottomodel.LoginEnterTypeOtto;
import com.valderel.asthma.ottomodel.SwitchEventOtto;
import com.valderel.asthma.ottomodel.SyncStatusOtto;
import com.valderel.asthma.ui.AsthmaReportActivity;
import com.valderel.asthma.ui.WHQSetAlarmActivity;
import com.valderel.asthma.util.CacheKeys;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DataCache;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.util.JsonUtil;
import com.valderel.asthma.util.LocationUtil;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.util.OffsetPageTransformer;
import com.valderel.asthma.util.ScreenUtil;
import com.valderel.asthma.util.ToastUtil;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.DeviceView;
import com.valderel.asthma.view.InterceptViewPager;
import com.valderel.asthma.view.WhqRecordView;
import com.squareup.otto.Subscribe;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;

import io.reactivex.functions.Consumer;

import org.litepal.crud.DataSupport;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WhqDeviceFragment extends BaseFragment implements OnClickListener {

	private RxPermissions permissions;
	private ArrayList<WhqRecordView> pageViews;
	private InterceptViewPager viewPager;
	private EventPost eventPost;
	/**
	 * Set from the bindDevType argument; when true, the first onResume starts one sync and clears
	 * it.
	 */
	private boolean autoSyncPending;
	private DeviceView deviceView;
	private BleController bleSupport;
	/**
	 * Whether the record tab now showing includes device type 40; failure and no-device dialogs
	 * and the no-data toast appear only while it is true.
	 */
	private boolean tabActive;
	private String currentDate;
	/**
	 * Keeps retry dialogs from stacking: it is set when one opens and cleared by the cancel
	 * button, the connect button and the back key.
	 */
	private boolean syncFailShown=false;
	int modeIdle = 0,modeActive = 1;
	private String pendingText="";
	/**
	 * True for the 2 seconds after a sync result is drawn; sync button clicks are ignored
	 * meanwhile.
	 */
	private boolean syncCooldown=false;
	/**
	 * True from the first onResume until onDestroyView; the dialogs after a failed or device-less
	 * sync need it.
	 */
	private boolean resumed;
	/**
	 * Marks that this fragment started the current sync, so result dialogs and toasts appear only
	 * for syncs begun here; success, failure and no-device results all clear it.
	 */
	private boolean syncRequested = false;
	private int bindDevType=40;
	private SyncStatusHolder bleManager;
	private SyncState syncStatus;
	private ConnectState connectStatus;
	private int devType;
	/**
	 * Bound to the looper of the thread that builds the fragment; 18 is the only message code
	 * used, sent from onCreateView, after a successful sync and after a delete of type 2, and it
	 * runs the server fetch.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 18:
					loadRemoteData();
					break;
			}
		}
	};
	/**
	 * Backing records for pageViews, index for index; when five or more records were loaded, index
	 * 0 is an empty placeholder drawn as a "more" page.
	 */
	private ArrayList<WHQ5ListData> dataList= new ArrayList<>();

	public static WhqDeviceFragment newInstance(int bindDevType) {
		WhqDeviceFragment fragment = new WhqDeviceFragment();
		Bundle args = new Bundle();
		args.putInt("bindDevType", bindDevType);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Reads the fragment arguments, so the fragment must be built through newInstance, or
	 * getArguments returns null here.
	 */
	private void initManagers() {
		permissions = new RxPermissions(getActivity());
		if (getArguments().getInt("bindDevType", -1) == 40){
			autoSyncPending=true;
		}else{
			autoSyncPending=false;
		}
		tabActive=true;
		bleSupport = new BleController(context);
		currentDate = CommonUtils.formatCurrentTime("yyyy-MM-dd");
		bleManager = SyncStatusHolder.getInstance(context);
	}

	private void bindViews() {
		deviceView = (DeviceView) rootView.findViewById(R.id.hcw_device_view);
		deviceView.setConnectImageRes(R.mipmap.dev_whq_2,R.mipmap.dev_whq_1);
		deviceView.setSyncGroundRes(R.mipmap.sync_btn_blue,R.mipmap.sync_btn_green,R.mipmap.sync_btn_red,R.mipmap.sync_btn_blue);
		deviceView.setBackShadowRes(R.mipmap.whq_shadow);
		deviceView.setSyncRotateRes(R.mipmap.sync_btn,R.mipmap.sync_btn_success,R.mipmap.sync_btn_fail);
		deviceView.setMyOnclick(this);
	}

	/**
	 * Repaints the device view from the SyncStatusHolder snapshot instead of from events, so state
	 * that changed while the fragment was paused is caught up in onResume. Nothing is drawn when
	 * no user is set, or when the bound types text is empty or lacks 40.
	 */
	private void refreshDeviceState() {
		if (userInfo!=null){
			String bindTypes = userInfo.getBindDeviceTypes();
			//连接状态
			connectStatus = bleManager.getConnectState();
			syncStatus = bleManager.getSyncState();
			devType = bleManager.getSyncDeviceType();
			if (TextUtils.isEmpty(bindTypes)){
				return;
			}
			if (bindTypes.contains(String.valueOf(40))){
				if (devType==40){
					if (connectStatus== SyncStatusHolder.ConnectState.DISCONNECT){
						if (syncStatus==SyncState.SYNCING){
							deviceView.setDevConnectState(1);
							deviceView.stopBlinkAnimation();
							deviceView.setSyncBtnBack(4);
							deviceView.setSyncTextDisplay(R.string.syncing_text_tips);
						}else{
							deviceView.setDevConnectState(1);
							deviceView.stopBlinkAnimation();
							deviceView.setSyncBtnBack(3);
							deviceView.setSyncTextDisplay(R.string.sync_text_tips);
						}
					}else if (connectStatus==SyncStatusHolder.ConnectState.CONNECTING||connectStatus==ConnectState.CONNECT){
						if (devType==40){
							if (syncStatus==SyncState.SYNCING){
								deviceView.setDevConnectState(0);
								deviceView.startBlinkAnimation();
								deviceView.setSyncBtnBack(0);
								deviceView.setSyncTextDisplay(R.string.syncing_text_tips);
							}else{
								deviceView.setDevConnectState(0);
								deviceView.stopBlinkAnimation();
								deviceView.setSyncBtnBack(3);
								deviceView.setSyncTextDisplay(R.string.sync_text_tips);
							}
						}
					}

				}else{
					if (syncStatus==SyncState.SYNCING){
						deviceView.setDevConnectState(1);
						deviceView.stopBlinkAnimation();
						deviceView.setSyncBtnBack(4);
						deviceView.setSyncTextDisplay(R.string.sync_text_tips);
					}else{
						deviceView.setDevConnectState(1);
						deviceView.stopBlinkAnimation();
						deviceView.setSyncBtnBack(3);
						deviceView.setSyncTextDisplay(R.string.sync_text_tips);
					}
				}
			}
		}
	}

	/**
	 * Checks network, Bluetooth hardware, Bluetooth power and any running sync, in that order;
	 * each failed check shows its own toast or dialog and posts nothing.
	 */
	private void startBleSync() {
		if (NetworkUtils.isNetworkAvailable(context)) {
			if (bleSupport.isBleSupported()) {
				if(bleSupport.isBluetoothEnabled()) {
					// While a sync runs nothing new starts; the toast appears only when that sync
					// belongs to another device type.
					if (syncStatus== SyncState.SYNCING) {
						if (devType!=40){
							ToastUtil.showToast(context, R.string.syncing_dialog_content_text);
						}
					}else{
						// Set before posting, so the result events that follow count as this
						// fragment's sync.
						syncRequested=true;
						// When another device type holds a live connection, a -1 control event for
						// type 40 is posted first, and the start event follows 100 ms later on the
						// handler.
						if (devType!= 40&&connectStatus== ConnectState.CONNECT) {
							eventPost.bleControlEvent(-1,40,false);
							handler.postDelayed(new Runnable() {
								@Override public void run() {
									eventPost.bleControlEvent(1,40,false);
								}
							},100);
						}else{
							eventPost.bleControlEvent(1,40,false);
						}
					}
				}else {
					showOpenBleDialog(bindDevType);
				}
			} else {
				// Shown when the phone has no Bluetooth Low Energy support.
				showToast("你的手机不支持该功能");
			}
		}else {
			DialogFactory.showTwoRowAlertDialog(context, R.string.network_disconnect_above, R.string.network_disconnect_bottom);
		}
	}

	/**
	 * Builds pages from the cached record list. Fewer than five cached records give one page each.
	 * Five or more add a placeholder "more" page at index 0, so six records become seven pages. A
	 * missing cache or an empty list gives a single empty page.
	 */
	private void setupViewPager() {
		pageViews = new ArrayList<>();
		viewPager = (InterceptViewPager) rootView.findViewById(R.id.hcw_device_view_pager);
		String recordHcwCache = DataCache.getCache(getActivity()).getString(CacheKeys.recordHcwCache);
		if (!TextUtils.isEmpty(recordHcwCache)){
			ArrayList<WHQ5ListData> WHQ5ListDatas = new Gson().fromJson(recordHcwCache, new TypeToken<ArrayList<WHQ5ListData>>(){}.getType());
			if (WHQ5ListDatas!=null&&WHQ5ListDatas.size()>0){
				if (WHQ5ListDatas.size()<5){
					dataList.addAll(WHQ5ListDatas);
					for (int i = 0; i <dataList.size(); i++) {
						pageViews.add(new WhqRecordView(getActivity(),i, dataList.get(i)));
					}
				}else{
					dataList.add(new WHQ5ListData());
					dataList.addAll(WHQ5ListDatas);
					for (int i = 0; i <dataList.size(); i++) {
						pageViews.add(new WhqRecordView(getActivity(),i, dataList.get(i)));
						if (i==0){
							pageViews.get(0).showMore();
						}
					}
				}
			}else{
				dataList.add(new WHQ5ListData());
				pageViews.add(new WhqRecordView(getActivity(),0,dataList.get(0)));
				pageViews.get(0).showEmpty();
			}
		}else{
			dataList.add(new WHQ5ListData());
			pageViews.add(new WhqRecordView(getActivity(),0,dataList.get(0)));
			pageViews.get(0).showEmpty();
		}
		// The page transformer is set before the adapter, so the first pages drawn already use it.
		viewPager.setPageTransformer(false, new OffsetPageTransformer(getActivity().getApplication()));
		viewPager.setAdapter(pagerAdapter);
		// Keeps up to three pages on each side of the current page attached; the views themselves
		// live in pageViews for the fragment's life.
		viewPager.setOffscreenPageLimit(3);
		// Opens on the last record; with a placeholder present, the placeholder is the page
		// furthest to the left.
		viewPager.setCurrentItem(pageViews.size()-1);
	}

	/**
	 * Fetches the record list. On an HTTP success whose errorCode parses to 0 and whose list is
	 * non-empty, it stores the list as the new cache, then compares the JSON of the old and new
	 * lists and returns early when they are equal. Otherwise it rebuilds both lists with the same
	 * placeholder rule as setupViewPager and slides the pager in. A failed call or a non-zero code
	 * leaves the pages unchanged.
	 */
	private void loadRemoteData() {
		ApiClient apiClient = ApiClient.getInstance(context);
		apiClient.fetchWHQ5(new Callback<WHQ5Data>() {
			@Override
			public void onResponse(Call<WHQ5Data> call, Response<WHQ5Data> response) {
				if (response.isSuccessful()){
					WHQ5Data whqData = response.body();
					int errorStr = CommonUtils.parseInt(whqData.errorCode);
					if (errorStr==0){
						ArrayList<WHQ5ListData> dataList = whqData.dataList;
						if (dataList!=null&&dataList.size()>0){
							String newData = JsonUtil.getInstance(getActivity()).toJson(dataList);
							DataCache.getCache(getActivity()).putString(CacheKeys.recordHcwCache,newData );
							// A placeholder exists only when five or more records were loaded,
							// which makes the list size at least six; removing it means only real
							// records are compared. Example: 5 records plus the placeholder is 6
							// entries, which drops to 5.
							if (WhqDeviceFragment.this.dataList.size()>5){
								WhqDeviceFragment.this.dataList.remove(0);//去掉more
							}
							String oldData = JsonUtil.getInstance(getActivity()).toJson(WhqDeviceFragment.this.dataList);
							// Identical JSON means the same records, so the pager is left
							// untouched.
							if (!TextUtils.isEmpty(newData)&&!TextUtils.isEmpty(oldData)){
								if (newData.equals(oldData)){
									return;
								}
							}
							// Old page views are removed and the adapter detached before both
							// lists are emptied, so the pager holds no views from the old list
							// when the adapter is set again.
							viewPager.removeAllViews();
							viewPager.setAdapter(null);
							WhqDeviceFragment.this.dataList.clear();
							pageViews.clear();
							boolean hasMore=false;
							// Same threshold as the cache path: five or more fetched records put
							// an empty placeholder at index 0.
							if (dataList.size()>=5){
								WhqDeviceFragment.this.dataList.add(new WHQ5ListData());
								hasMore=true;
							}
							WhqDeviceFragment.this.dataList.addAll(dataList);
							for (int i = 0; i <WhqDeviceFragment.this.dataList.size(); i++) {
								pageViews.add(new WhqRecordView(MyApplication.getContext(),i,WhqDeviceFragment.this.dataList.get(i)));
								if (hasMore==true&&i==0){
									pageViews.get(0).showMore();
								}
							}
							viewPager.setAdapter(pagerAdapter);
							viewPager.setCurrentItem(pageViews.size() - 1);
							// Slide distance is half the pager width plus half the width minus 160
							// dp, negated. Example: a width of 1080 px with 160 dp equal to 480 px
							// gives 540 + 60, so offDis = -600.
							int lastViewWidth = viewPager.getWidth()/2;
							int normalViewWidth = viewPager.getWidth()/2-ScreenUtil.getInstance(context).dpToPx(160);
							int offDis = -lastViewWidth-normalViewWidth;
							Animation offAnimation = new TranslateAnimation(0, offDis, 0, 0);
							offAnimation.setDuration(300);
							offAnimation.setAnimationListener(new Animation.AnimationListener() {
								@Override public void onAnimationStart(Animation animation) {

								}
								// After the slide, only the last page, the one the pager now
								// shows, plays its entry animation.
								@Override public void onAnimationEnd(Animation animation) {
									pageViews.get(pageViews.size()-1).playEntryAnimation();
								}
								@Override public void onAnimationRepeat(Animation animation) {

								}
							});
							viewPager.setAnimation(offAnimation);
						}
					}
				}
			}
			@Override
			public void onFailure(Call<WHQ5Data> call, Throwable t) {
			}
		});
	}

	/**
	 * Serves views straight from pageViews, so pageViews and dataList must always be rebuilt
	 * together. Returning POSITION_NONE makes the pager drop and re-create every page whenever the
	 * data set is reported as changed.
	 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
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
			WhqRecordView itemView = pageViews.get(position);
			container.addView(itemView);
			return itemView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	};

	/**
	 * Retry dialog after a failed sync; id is the message string resource. Cancel, connect and the
	 * back key each clear syncFailShown, so a later failure can open the dialog again; connect
	 * also starts a new sync.
	 */
	private void showBleAgainDialog(int id) {
		final BaseDialog dialog = new BaseDialog(context, R.style.fullScreenDialogStyle);
		View noticeDialogView = LayoutInflater.from(context).inflate(R.layout.ble_again_layout, null);
		dialog.setContentView(noticeDialogView);
		TextView contentTips = (TextView) noticeDialogView.findViewById(R.id.ble_content_tips);
		contentTips.setText(id);
		TextView cancelBtn = (TextView) noticeDialogView.findViewById(R.id.ble_cancel_btn);
		TextView connectBtn = (TextView) noticeDialogView.findViewById(R.id.ble_connect_btn);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View view) {
				syncFailShown=false;
				dialog.dismiss();
			}
		});
		connectBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				syncFailShown=false;
				startBleSync();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog2, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					dialog.dismiss();
					syncFailShown=false;
				}
				// Returning false lets the dialog still handle the back key itself after this
				// listener runs.
				return false;
			}
		});
		dialog.show();
	}

	/**
	 * Shown when the sync found no device; the two text lines are set only for type 40, and
	 * connect retries the sync.
	 */
	private void showBleTwoRowDialog(int devType) {
		final BaseDialog dialog = new BaseDialog(context, R.style.fullScreenDialogStyle);
		View noticeDialogView = LayoutInflater.from(context).inflate(R.layout.ble_again_two_row_layout, null);
		dialog.setContentView(noticeDialogView);
		TextButton contentTips = (TextButton) noticeDialogView.findViewById(R.id.ble_content_twoRow_tips);
		if (devType==40){
			contentTips.setAboveTExt(R.string.sync_hcw_ble_disconnect_above_text);
			contentTips.setBelowText(R.string.sync_sld_ble_disconnect_bottom_text);
		}
		Button cancelBtn = (Button) noticeDialogView.findViewById(R.id.ble_towRow_cancel_btn);
		Button connectBtn = (Button) noticeDialogView.findViewById(R.id.ble_towRow_connect_btn);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View view) {
				dialog.dismiss();
			}
		});
		connectBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				startBleSync();
			}
		});
		dialog.show();
	}

	/**
	 * Asks the user to turn on Bluetooth; the open button calls enableBluetooth and closes the
	 * dialog, but this dialog starts no sync itself.
	 */
	private void showOpenBleDialog(int devType) {
		final BaseDialog dialog = new BaseDialog(context, R.style.fullScreenDialogStyle);
		View noticeDialogView = LayoutInflater.from(context).inflate(R.layout.ble_again_layout, null);
		dialog.setContentView(noticeDialogView);
		TextView contentTips = (TextView) noticeDialogView.findViewById(R.id.ble_content_tips);
		if (devType==40){
			contentTips.setText(R.string.ble_hcw_open_tip_text);
		}
		TextView connectBtn = (TextView) noticeDialogView.findViewById(R.id.ble_connect_btn);
		connectBtn.setText(R.string.dialog_open_ble_text);
		connectBtn.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View view) {
				bleSupport.enableBluetooth();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		TextView cancelBtn = (TextView) noticeDialogView.findViewById(R.id.ble_cancel_btn);
		cancelBtn.setText(R.string.cancel_btn_text);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View view) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * rootView is kept across view recreations, so setup, pager building and the first fetch run
	 * once per fragment instance; later calls return the same view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.hcw_device_fragment, null);
			initManagers();
			bindViews();
			setupViewPager();
			handler.sendEmptyMessage(18);
		}
		return rootView;
	}

	/**
	 * Stores the connection state for later checks, but repaints only on a disconnect. The event's
	 * device type is not checked, so a disconnect of any type draws this card as disconnected.
	 */
	@Subscribe
	public void bleStatusUpdateEvent(BleConnectStatusOtto statusOtto){
		statusOtto.getDevType();
		connectStatus = statusOtto.getBleStatus();
		if (connectStatus== SyncStatusHolder.ConnectState.DISCONNECT){
			deviceView.setDevConnectState(1);
			deviceView.stopBlinkAnimation();
			deviceView.setSyncBtnBack(3);
		}
	}

	@Subscribe
	public void bleSyncUpdateEvent(SyncStatusOtto statusOtto){
		// Device type and sync state are stored from every event, whichever device type it is for.
		devType = statusOtto.getDevType();
		syncStatus = statusOtto.getSyncStatus();
		if (devType==40){
			// Type 40 syncing: connect value 0, blinking and button state 0.
			if (syncStatus==SyncState.SYNCING){
				deviceView.setDevConnectState(0);
				deviceView.setSyncBtnBack(0);
				deviceView.startBlinkAnimation();
				deviceView.setSyncTextDisplay(R.string.syncing_text_tips);
			}else if (syncStatus == SyncStatusHolder.SyncState.SYNC_SUCCESS){
				//同步成功后做其他操作
				int syncNum=statusOtto.getSyncNum();
				// A successful sync schedules a reload through message 18, because the server now
				// holds new records.
				currentDate = CommonUtils.formatCurrentTime("yyyy-MM-dd");
				handler.sendEmptyMessage(18);
				deviceView.setDevConnectState(0);
				deviceView.stopBlinkAnimation();
				// With syncNum 3, button state 1 shows and clicks are ignored for 2000 ms; with 0
				// the button returns to state 3 at once, and a no-data toast appears if this
				// fragment started the sync on an active tab.
				if (syncNum>0){
					syncCooldown=true;
					deviceView.setSyncBtnBack(1);
					handler.postDelayed(new Runnable() {
						@Override public void run() {
							syncCooldown =false;
							deviceView.setSyncBtnBack(3);
							deviceView.setSyncTextDisplay(R.string.sync_text_tips);
						}
					},2000);
				}else{
					syncCooldown=false;
					deviceView.setSyncBtnBack(3);
					deviceView.setSyncTextDisplay(R.string.sync_text_tips);
					if (tabActive&&syncRequested){
						showToastRes(R.string.ble_no_data_text);
					}
				}
				syncRequested=false;
			}else if (syncStatus == SyncStatusHolder.SyncState.SYNC_FAIL||
					syncStatus == SyncState.SYNC_FAIL_NETWORK){
				//同步失败后处理动画
				syncCooldown=true;
				if (connectStatus== SyncStatusHolder.ConnectState.DISCONNECT){
					deviceView.setDevConnectState(1);
				}else{
					deviceView.setDevConnectState(0);
				}
				deviceView.stopBlinkAnimation();
				deviceView.setSyncBtnBack(2);
				handler.postDelayed(new Runnable() {
					@Override public void run() {
						deviceView.setSyncBtnBack(3);
						deviceView.setSyncTextDisplay(R.string.sync_text_tips);
						syncCooldown =false;
					}
				},2000);
				// The retry dialog opens only when the view is alive, this fragment started the
				// sync, the tab shows type 40 and no retry dialog is already open; a network
				// failure gets its own message.
				if (resumed&&syncRequested){
					if (tabActive){
						if (!syncFailShown) {
							syncFailShown=true;
							if (syncStatus ==SyncState.SYNC_FAIL_NETWORK){
								showBleAgainDialog(R.string.sync_fail_network_dialog_text);
							}else{
								showBleAgainDialog(R.string.sync_fail_dialog_text);
							}
						}
					}
				}
				syncRequested=false;
			}else if(syncStatus==SyncState.SYNC_NO_DEV){
				deviceView.setDevConnectState(1);
				deviceView.stopBlinkAnimation();
				deviceView.setSyncBtnBack(3);
				deviceView.setSyncTextDisplay(R.string.sync_text_tips);
				if (resumed&&syncRequested){
					if (tabActive){
						showBleTwoRowDialog(bindDevType);
					}
				}
				syncRequested=false;
			}
		}else{
			if (syncStatus==SyncState.SYNCING){
				deviceView.setDevConnectState(1);
				deviceView.setSyncBtnBack(4);
			}else{
				deviceView.setDevConnectState(1);
				deviceView.setSyncBtnBack(3);
			}
			deviceView.stopBlinkAnimation();
			deviceView.setSyncTextDisplay(R.string.sync_text_tips);
		}
	}

	@Subscribe
	public void deleteDeviceDataEvent(DeleteDeviceDataOtto otto) {
		// Only delete type 2 reloads the records; other delete types are ignored.
		if (otto.getDeleteType()==2){
			handler.sendEmptyMessage(18);
		}
	}

	@Subscribe
	public void exitsLogin(ExitLoginOtto otto){
		userInfo = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventPost = new EventPost();
		eventPost.busRegister(this);
	}

	/**
	 * Reloads the stored user; a NullPointerException is printed and userInfo keeps its previous
	 * value.
	 */
	@Subscribe
	public void loginEnterType(LoginEnterTypeOtto otto){
		try {
			userInfo = DataSupport.findFirst(UserInfoDbModel.class);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Subscribe
	public void loginStatus(UserInfoDbModel dbModel) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.record_dev_report:
				launchActivity(AsthmaReportActivity.class);
				break;
			case R.id.record_dev_sync_dev_btn:
				// Sync needs the coarse location permission. When it is granted but location
				// services are off on API levels above 22, a location dialog opens instead; a
				// refusal opens the permission dialog.
				permissions.request(Manifest.permission.ACCESS_COARSE_LOCATION)
						.subscribe(new Consumer<Boolean>() {
							@Override public void accept(Boolean granted) throws Exception {
								if(granted){
									boolean enabled = LocationUtil.isLocationEnabled(context);
									if(!enabled && Build.VERSION.SDK_INT > 22) {
										showLocationDialog(R.string.open_location_text);
									} else {
										// Taps during the 2 s result cooldown are dropped.
										if (syncCooldown)return;
										startBleSync();
									}
								}else{
									showPermissionDialog(R.string.get_access_coarse_location_text);
								}
							}
						});
				break;
			case R.id.record_dev_click:
				// While connecting or syncing, the alarm screen does not open; && binds tighter
				// than ||, so the toast appears only for device types 10 and 40.
				if (connectStatus==ConnectState.CONNECTING||syncStatus==SyncState.SYNCING){
					if (devType==10||devType!=30&&devType==40){
						ToastUtil.showToast(context, R.string.syncing_dialog_content_text);
					}
					return;
				}
				launchActivity(WHQSetAlarmActivity.class);
				getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				break;
		}
	}

	/**
	 * The snapshot repaint runs before the pending auto sync, so startBleSync sees the current
	 * sync state and device type.
	 */
	@Override public void onResume() {
		super.onResume();
		refreshDeviceState();
		resumed = true;
		if (autoSyncPending == true) {
			startBleSync();
			autoSyncPending = false;
		}
	}

	@Subscribe
	public void recordTabSwitchEvent(SwitchEventOtto switchOtto){
		// tabActive follows every tab switch, using the event's list and current tab with device
		// type 40.
		tabActive = hasDeviceType(switchOtto.getList(), switchOtto.getCurrentTab(), 40);
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		// Cleared here so that result events arriving while the view is gone open no dialogs.
		resumed=false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the busRegister call in onCreate.
		eventPost.busUnregister(this);
	}

}
