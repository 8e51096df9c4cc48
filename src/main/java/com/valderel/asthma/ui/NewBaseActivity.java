/*
 * Base screen that the app's activities extend, holding shared setup, lifecycle hooks and small UI
 * helpers. onCreate pins the font scale to 1, reads the first stored user row, and creates the
 * UserDao, a BasePresenter bound to this activity as its view, and the loading dialog. onResume
 * and onPause forward to the JPush and StatService SDKs and start or stop the presenter, and
 * onPause also returns the audio mode to normal. Subclasses must let onCreate run before using
 * these fields.
 */
package com.valderel.asthma.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.valderel.asthma.BasePresenter;
import com.valderel.asthma.R;
import com.valderel.asthma.dbmodel.UserDao;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.LoadingDialog;

import org.litepal.crud.DataSupport;

public abstract class NewBaseActivity extends AppCompatActivity implements BasePresenter.BaseView {

	protected UserDao userDao;
	/**
	 * Read once in onCreate and not refreshed anywhere in this class.
	 */
	protected UserInfoDbModel currentUser;
	/**
	 * Started in onResume and stopped in onPause; both calls check for null in case onCreate has
	 * not assigned it.
	 */
	protected BasePresenter lifecycleHelper;
	/**
	 * resetLoading uses this without a null check, so it must only be called after onCreate;
	 * dismissLoading tolerates null.
	 */
	protected LoadingDialog loadingDialog;

	public void showToast(int msg, int duration) {
		Toast.makeText(this, msg, duration).show();
	}

	public void hideKeyboard(EditText text) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hiding is skipped when the input method reports itself inactive.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
		}
	}

	public void showText(CharSequence msg) {
		showText(msg, Toast.LENGTH_SHORT);
	}

	public void showText(CharSequence msg, int duration) {
		Toast.makeText(this, msg, duration).show();
	}

	/**
	 * Called with no arguments, as onDestroy does, the loop body never runs.
	 */
	public void hideKeyboards(EditText... texts) {
		for (EditText text : texts) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
			}
		}
	}

	@Override
	public void onViewReset() {
	}

	@Override
	public void onViewUpdate() {
	}

	/**
	 * The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
	 * assignment, not here.
	 */
	protected <T extends View> T findView(int viewID) {
		return (T) super.findViewById(viewID);
	}

	public void showToast(int msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示对话框提示
	 */
	public void showPermissionDialog(int messageId) {
		final BaseDialog dialog = new BaseDialog(this, R.style.fullLoadingStyle);
		View view = LayoutInflater.from(this).inflate(R.layout.permission_dialog, null);
		dialog.setContentView(view);

		// The root view gets a no-op click listener and is disabled, so taps on the dialog body do
		// nothing and only the settings button acts.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		view.setEnabled(false);
		TextView view1 = (TextView) view.findViewById(R.id.mission_finish_content);
		view1.setText(messageId);
		TextView settingBtn = (TextView) view.findViewById(R.id.mission_finish_btn);
		settingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The package URI is fixed to this app's id, so the button always opens this app's
				// details page in system settings; the dialog is dismissed after the activity is
				// started.
				Uri packageUri = Uri.parse("package:com.valderel.asthma");
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
				startActivity(intent);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public void resetLoading() {
		// Dismissing first and then calling showLoading restarts the dialog if it is already
		// visible.
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog.showLoading();
	}

	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before anything else is created so that views built later use the pinned font
		// scale.
		adjustFontScale();
		currentUser = DataSupport.findFirst(UserInfoDbModel.class);
		userDao = new UserDao(this);
		lifecycleHelper = new BasePresenter(this);
		lifecycleHelper.setView(this);
		loadingDialog = new LoadingDialog(this, R.style.fullScreenTranslucentDialogStyle);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideKeyboards();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// SDK pause hooks run first, then the presenter is stopped, mirroring onResume.
		JPushInterface.onPause(this);
		StatService.onPause(this);
		if (lifecycleHelper != null) {
			lifecycleHelper.stop();
		}
		resetAudioMode();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		StatService.onResume(this);
		if (lifecycleHelper != null) {
			lifecycleHelper.start();
		}
	}

	/**
	 * 重置音频模式为0
	 */
	public void resetAudioMode() {
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	/**
	 * 设置字体为默认大小，不随系统字体大小改变而改变
	 */
	public void adjustFontScale() {
		Configuration configuration = getResources().getConfiguration();
		// If the user font scale is 1.3 and density is 3, scaledDensity becomes 1 * 3 = 3, so sp
		// sizes render the same as dp. The new configuration is applied to the base context's
		// resources.
		if (configuration.fontScale != 1) {
			configuration.fontScale = 1;
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			metrics.scaledDensity = configuration.fontScale * metrics.density;
			getBaseContext().getResources().updateConfiguration(configuration, metrics);
		}
	}
}
