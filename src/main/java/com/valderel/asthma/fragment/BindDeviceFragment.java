/*
 * Lists three device types, 10, 30 and 40, each marked bound or unbound by looking for its number
 * in the user's stored bind-type string. Each time the view is created again the list is rebuilt
 * from userInfo. Unbound entries start GetMyDeviceActivity with a devType extra. A bound entry's
 * button opens a confirmation dialog that calls the unbind API; on success the type is removed
 * from the stored string and two events are posted through EventPost. While SyncStatusHolder
 * reports SYNCING, both actions are refused with a toast. The event bus is joined in onCreate and
 * left in onDestroy.
 */
package com.valderel.asthma.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.squareup.otto.Subscribe;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.ble.SyncStatusHolder;
import com.valderel.asthma.beans.NewBindDevice;
import com.valderel.asthma.beans.PlaceholderCommonData;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.SyncStatusOtto;
import com.valderel.asthma.ui.GetMyDeviceActivity;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.ErrorMessages;
import com.valderel.asthma.util.ScreenUtil;
import com.valderel.asthma.util.ToastUtil;
import com.valderel.asthma.view.BaseDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BindDeviceFragment extends BaseFragment {
	private ListView listView;
	private BindDeviceAdapter adapter;
	private SyncStatusHolder bleManager;
	/**
	 * Filled from string arrays in initData; index 0 describes type 10, index 1 type 30 and index
	 * 2 type 40, matching devImgRes.
	 */
	private String[] devNames, devDescs;
	private int[] devImgRes = {R.mipmap.dev_manage_item_sld_icon, R.mipmap.dev_manage_item_yjy_icon, R.mipmap.dev_manage_item_whq_icon};
	/**
	 * Rebuilt by refreshDevices; kept sorted so unbound rows (bindType 0) come before bound ones
	 * (1).
	 */
	private List<NewBindDevice> devices = new ArrayList<NewBindDevice>();
	private EventPost eventPost;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept across view recreation, so lookups and adapter setup run once, while
		// refreshDevices runs each time so bind state follows the current userInfo.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.bind_device_fragment, null);
			initData();
			initListView();
			ScreenUtil.getInstance(context).getScreenWidth();
			ScreenUtil.getInstance(context).getScreenHeight();
		}
		refreshDevices();
		adapter.notifyDataSetChanged();
		return rootView;
	}

	private void addDevice (String devName, String devDesc, int imgRes, int devType, int bindType) {
		NewBindDevice device = new NewBindDevice();
		device.devName = devName;
		device.devDesc = devDesc;
		device.devType = devType;
		device.imgRes = imgRes;
		device.bindType = new Integer(bindType);
		devices.add(device);
		// Sorting after every add keeps bindType order ascending; Collections.sort is stable, so
		// rows with equal bindType keep their insertion order 30, 40, 10.
		Collections.sort(devices, new Comparator() {
			@Override
			public int compare (Object o, Object t1) {
				return ((NewBindDevice) o).bindType.compareTo(((NewBindDevice) t1).bindType);
			}
		});
	}

	private void initData () {
		bleManager = SyncStatusHolder.getInstance(context);
		devNames = getResources().getStringArray(R.array.new_bind_dev_names);
		devDescs = getResources().getStringArray(R.array.new_bind_dev_desc);
		adapter = new BindDeviceAdapter(context);
	}

	private void initListView () {
		listView = (ListView) rootView.findViewById(R.id.bind_dev_fragment_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick (AdapterView<?> adapterView, View view, int i, long l) {
				//已绑定点击点击不触发
				if (devices.get(i).bindType == 1) {
					return;
				}
				if (bleManager.getSyncState() == SyncStatusHolder.SyncState.SYNCING) {
					ToastUtil.showToast(context, R.string.syncing_dialog_content_text);
				} else {
					int devType = devices.get(i).devType;
					Intent intent = new Intent(context, GetMyDeviceActivity.class);
					// The extra only repeats the row's type; a type other than 10, 30 or 40 would
					// start the activity with no devType extra.
					switch (devType) {
						case 30:
							intent.putExtra("devType", 30);
							break;
						case 10:
							intent.putExtra("devType", 10);
							break;
						case 40:
							intent.putExtra("devType", 40);
							break;
					}
					context.startActivity(intent);
				}
			}
		});
	}

	/**
	 * 刷新设备
	 */
	private void refreshDevices () {
		// With a null userInfo the list stays empty and the adapter shows no rows.
		if (devices.size() > 0) {
			devices.clear();
		}
		if (userInfo != null) {
			String bindId = userInfo.getBindDeviceTypes();
			// Binding is found by substring search; for example, "3040" marks 30 and 40 bound and
			// 10 unbound, giving the order 10, 30, 40 after sorting.
			if (bindId.contains(String.valueOf(30))) {
				addDevice(devNames[1], devDescs[1], devImgRes[1], 30, 1);
			} else {
				addDevice(devNames[1], devDescs[1], devImgRes[1], 30, 0);
			}
			if (bindId.contains(String.valueOf(40))) {
				addDevice(devNames[2], devDescs[2], devImgRes[2], 40, 1);
			} else {
				addDevice(devNames[2], devDescs[2], devImgRes[2], 40, 0);
			}
			if (bindId.contains(String.valueOf(10))) {
				addDevice(devNames[0], devDescs[0], devImgRes[0], 10, 1);
			} else {
				addDevice(devNames[0], devDescs[0], devImgRes[0], 10, 0);
			}

		}
	}

	class BindDeviceAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public BindDeviceAdapter (Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount () {
			// Reads the fragment's devices list directly, so notifyDataSetChanged must follow any
			// rebuild of that list.
			return devices.size() > 0 ? devices.size() : 0;
		}

		@Override
		public Object getItem (int i) {
			// Returns the position, not the NewBindDevice.
			return i;
		}

		@Override
		public long getItemId (int i) {
			return i;
		}

		@Override
		public View getView (final int i, View view, ViewGroup viewGroup) {
			final ViewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.bind_dev_fragment_list_item, viewGroup, false);
				holder = new ViewHolder();
				view.setTag(holder);
				com.zhy.autolayout.utils.AutoUtils.autoSize(view);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Views are looked up again on each bind, even when the holder is reused.
			holder.icon = (ImageView) view.findViewById(R.id.bind_fragment_img);
			holder.nameView = (TextView) view.findViewById(R.id.bind_fragment_dev_name);
			holder.descView = (TextView) view.findViewById(R.id.bind_fragment_dev_desc);
			holder.actionButton = (ImageView) view.findViewById(R.id.bind_fragment_btn);
			// bindType and devType are captured as finals for the click listener, which is set
			// again on each bind because recycled rows may show another device.
			final int bindType = devices.get(i).bindType.intValue();
			final int devType = devices.get(i).devType;
			if (bindType == 1) {//设置删除图标
				holder.actionButton.setImageResource(R.mipmap.bind_dev_del);
			} else {//添加设备图标
				holder.actionButton.setImageResource(R.mipmap.bind_dev_add);
			}
			holder.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View view) {
					if (bleManager.getSyncState() == SyncStatusHolder.SyncState.SYNCING) {
						ToastUtil.showToast(context, R.string.syncing_dialog_content_text);
					} else {
						if (bindType == 1) {//删除设备
							showDeleteDialog(devType);
						} else {
							Intent intent = new Intent(context, GetMyDeviceActivity.class);
							switch (devType) {
								case 30:
									intent.putExtra("devType", 30);
									break;
								case 10:
									intent.putExtra("devType", 10);
									break;
								case 40:
									intent.putExtra("devType", 40);
									break;
							}
							context.startActivity(intent);
						}
					}

				}
			});
			holder.nameView.setText(devices.get(i).devName);
			holder.descView.setText(devices.get(i).devDesc);
			holder.icon.setImageResource(devices.get(i).imgRes);
			return view;
		}

		class ViewHolder {
			private ImageView icon, actionButton;
			private TextView nameView, descView;
		}
	}

	/**
	 * 显示删除设备dialog
	 */
	private void showDeleteDialog (final int devType) {
		final BaseDialog dialog = new BaseDialog(context, R.style.fullScreenDialogStyle);
		View rootView = LayoutInflater.from(context).inflate(R.layout.dev_del_dialog, null);
		TextView tv_loading_text = (TextView) rootView.findViewById(R.id.dev_del_content);
		// Picks the confirmation text per type; any other type keeps the layout's default text.
		if (devType == 10) {
			tv_loading_text.setText(R.string.dev_del_text_tips);
		} else if (devType == 30) {
			tv_loading_text.setText(R.string.hcy_del_text_tips);
		} else if (devType == 40) {
			tv_loading_text.setText(R.string.hcw_del_text_tips);
		}
		TextView tv_dialog_ok = (TextView) rootView.findViewById(R.id.dev_del_ok_btn);
		TextView tv_dialog_cancel = (TextView) rootView.findViewById(R.id.dev_del_cancel_btn);
		tv_dialog_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				// The dialog closes before the network call starts, so the result appears only as
				// a toast.
				dialog.dismiss();
				deleteDevice(devType);
			}
		});
		tv_dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {

				dialog.dismiss();
			}
		});
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {

			}
		});
		// A do-nothing listener on a disabled root means taps on the background do nothing; only
		// OK or Cancel closes the dialog.
		rootView.setEnabled(false);
		dialog.setContentView(rootView);
		dialog.show();
	}

	/**
	 * 删除设备
	 */
	private void deleteDevice (final int deviceType) {
		ApiClient.getInstance(context).unbindDevice(String.valueOf(deviceType), new Callback<PlaceholderCommonData>() {
			@Override
			public void onResponse (Call<PlaceholderCommonData> call, Response<PlaceholderCommonData> response) {
				if (response.isSuccessful()) {
					PlaceholderCommonData data = response.body();
					int errorCode = CommonUtils.parseInt(data.errorCode);
					Logger.d("alarm errorCode is " + errorCode);
					// Error codes 0 and 3080 both count as a successful unbind.
					if (errorCode == 0 || errorCode == 3080) {
						String ids = userInfo.getBindDeviceTypes();
						Logger.d("新绑定页面  " + ids + " replace is " + ids.replace(String.valueOf(deviceType), ""));
						// Removes every occurrence of the type's digits from the stored string;
						// for example, "103040" with type 30 becomes "1040".
						userDao.updatebindDeviceTypes(ids.replace(String.valueOf(deviceType), ""));
						//通知设备列表改变
						eventPost.bleControlEvent(-1, deviceType, false);
						eventPost.postDelDeviceEvent(true, -1, deviceType);
						showToast("删除设备成功");
					} else {
						Logger.d(data.errorMsg);
						showToast("删除设备失败 " + ErrorMessages.getErrorMessage(data));
					}
				} else {
					showToast("删除设备失败" + ErrorMessages.getNetworkErrorMessage(response.code()));
				}
			}

			@Override
			public void onFailure (Call<PlaceholderCommonData> call, Throwable e) {
				// Transport failures show the generic network message for
				// ErrorMessages.networkErrorCode.
				showToast(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode));
			}
		});
	}

	@Subscribe
	public void bleSyncUpdateEvent (SyncStatusOtto syncStatusOtto) {

	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here is paired with busUnregister in onDestroy, so the fragment receives
		// bus events through its whole created lifetime.
		eventPost = new EventPost();
		eventPost.busRegister(this);
	}

	@Override
	public void onDestroy () {
		super.onDestroy();
		eventPost.busUnregister(this);
	}
}
