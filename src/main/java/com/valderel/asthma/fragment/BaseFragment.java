/*
 * Base fragment that the app's screens extend, holding the context, the stored user record and a
 * few shared UI helpers. onAttach keeps the context, and onCreate, which Android runs after
 * onAttach, uses it to load the first user row and build the DAO, so subclasses can read userInfo
 * from onCreate onward. The helpers reuse one Toast and one loading dialog held in fields. Other
 * helpers check whether the profile is complete, read the notification permission through
 * reflection, and show full-screen dialogs that lead to the app-details or location settings.
 */
package com.valderel.asthma.fragment;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.valderel.asthma.R;
import com.valderel.asthma.beans.SlidingTabData;
import com.valderel.asthma.dbmodel.UserDao;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.util.LocationUtil;
import com.valderel.asthma.view.BaseDialog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {
	protected Context context;
	/**
	 * Left for subclasses to inflate; findView reads from it, so it must be set before findView is
	 * called.
	 */
	protected View rootView;                                      //Fragment的根布局
	/**
	 * Created on first use and then reused, so a new message replaces the text of the toast
	 * already shown instead of queueing another one.
	 */
	public Toast toast;                                    //Toast显示对象，只存在一个
	protected UserInfoDbModel userInfo;
	protected UserDao userDao;
	private BaseDialog loadingDialog;           //菊花dialog对象，只显示一个

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the first UserInfoDbModel row through LitePal; the result is null when no row
		// exists, which isUserInfoComplete handles.
		userInfo = DataSupport.findFirst(UserInfoDbModel.class);
		userDao = new UserDao(context);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onPause () {
		super.onPause();
	}

	public void showToast (CharSequence cs) {
		showToastWithDuration(cs, Toast.LENGTH_SHORT);
	}

	/**
	 * Both string and resource variants share the toast field, so whichever runs first creates it
	 * with the current context and later calls only change text and duration.
	 */
	public void showToastWithDuration (CharSequence cs, int delay) {
		if (toast == null) {
			toast = Toast.makeText(context, cs, delay);
		} else {
			toast.setText(cs);
			toast.setDuration(delay);
		}
		toast.show();
	}

	public void launchActivity (Class<?> clz) {
		startActivity(new Intent(context, clz));
	}

	/**
	 * Each EditText's window token is passed to the input method manager, and hiding is skipped
	 * while the manager reports itself inactive.
	 */
	public void hideKeyboard (EditText... ets) {
		for (EditText et : ets) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			}
		}
	}

	/**
	 * 判断用户信息是否填写完整
	 */
	public boolean isUserInfoComplete (UserInfoDbModel userInfo) {
		// Complete means a positive parsed weight and height plus a non-empty birthday and gender;
		// for example, weight "60" with height "0" returns false.
		if (userInfo == null) {
			return false;
		}
		int weight = CommonUtils.parseInt(userInfo.getWeight());
		int height = CommonUtils.parseInt(userInfo.getHeight());
		String birthday = userInfo.getBirthday();
		String gender = userInfo.getGender();
		if (weight <= 0 || height <= 0 || TextUtils.isEmpty(birthday) || TextUtils.isEmpty(gender)) {
			return false;
		}
		return true;
	}

	/**
	 * 用户是否已有绑定设备
	 */
	public boolean hasDeviceType (List<SlidingTabData> titles, int index, int deviceType) {
		// The loop matches only position index, so the result is whether
		// titles.get(index).deviceType equals deviceType; an index outside the list, or an empty
		// or null list, returns false.
		if (titles != null && titles.size() > 0) {
			for (int i = 0; i < titles.size(); i++) {
				if (i == index && titles.get(i).deviceType == deviceType) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The cast is unchecked, so the type is taken from the assignment target and a wrong type
	 * fails with ClassCastException where the result is used.
	 */
	protected <T extends View> T findView (int id) {
		return (T) rootView.findViewById(id);
	}

	public void showToastRes (int resId) {
		showToastResWithDuration(resId, Toast.LENGTH_SHORT);
	}

	public void showToastResWithDuration (int resId, int delay) {
		if (toast == null) {
			toast = Toast.makeText(context, resId, delay);
		} else {
			toast.setText(resId);
			toast.setDuration(delay);
		}
		toast.show();
	}

	public void showLoading () {
		// Built once with the host activity; later calls only re-show a hidden dialog, so repeated
		// calls never stack a second spinner.
		if (loadingDialog == null) {
			loadingDialog = DialogFactory.showLoadingDialog(getActivity());
		} else {
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}
	}

	public void hideLoading () {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 恢复audiomodel
	 */
	public void resetAudioMode () {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Puts the audio mode back to MODE_NORMAL.
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	/**
	 * 通知栏是否已开启
	 */
	public boolean isNotificationEnabled () {
		// Below KitKat the method always reports notifications as enabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			ApplicationInfo applicationInfo = context.getApplicationInfo();
			String pkg = context.getApplicationContext().getPackageName();
			int uid = applicationInfo.uid;

			Class appOpsClass = null;
			try {
				appOpsClass = Class.forName(AppOpsManager.class.getName());
				// checkOpNoThrow and the OP_POST_NOTIFICATION constant are looked up by reflection
				// on AppOpsManager.
				Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
				Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

				// OP_POST_NOTIFICATION is static, so the object passed to get is ignored.
				int value = (int) opPostNotificationValue.get(Integer.class);
				// Enabled only when the app-op check for this uid and package returns
				// MODE_ALLOWED; any reflection failure below falls through to false.
				return ((int) checkOpNoThrowMethod.invoke(appOpsManager, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			return false;
		} else {
			return true;
		}
	}

	public void showPermissionDialog (int resId) {
		final BaseDialog dialog = new BaseDialog(context, R.style.fullLoadingStyle);
		View rootView = LayoutInflater.from(context).inflate(R.layout.permission_dialog, null);
		dialog.setContentView(rootView);
		// The root gets a listener that does nothing and is disabled, so a tap on the dialog
		// background does nothing; only the button can close it.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {

			}
		});
		rootView.setEnabled(false);
		TextView tv_mission_finish_content = (TextView) rootView.findViewById(R.id.mission_finish_content);
		tv_mission_finish_content.setText(resId);
		TextView tv_mission_finish_btn = (TextView) rootView.findViewById(R.id.mission_finish_btn);
		tv_mission_finish_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				// Opens this package's system app-details screen so the user can grant the
				// permission, then closes the dialog.
				Uri packageURI = Uri.parse("package:com.valderel.asthma");
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Same full-screen layout as the permission dialog, but with two buttons: OK opens location
	 * settings through LocationUtil and Cancel only dismisses; both close the dialog.
	 */
	public void showLocationDialog (int resId) {
		final BaseDialog dialog = new BaseDialog(context, R.style.fullLoadingStyle);
		View rootView = LayoutInflater.from(context).inflate(R.layout.open_location_dialog, null);
		dialog.setContentView(rootView);
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {

			}
		});
		rootView.setEnabled(false);
		TextView tv_location_text = (TextView) rootView.findViewById(R.id.open_location_content_tips);
		tv_location_text.setText(resId);
		TextView tv_open_location_ok_btn = (TextView) rootView.findViewById(R.id.open_location_ok_btn);
		TextView tv_open_location_cancel_btn = (TextView) rootView.findViewById(R.id.open_location_cancel_btn);
		tv_open_location_ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				LocationUtil.openLocationSettings(context);
				dialog.dismiss();
			}
		});
		tv_open_location_cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
