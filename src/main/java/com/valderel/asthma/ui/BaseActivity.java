/*
 * Shared base for the app's screens. onCreate first forces the font scale back to 1, then loads
 * the first stored UserInfoDbModel, builds a UserDao, creates a BasePresenter bound to this
 * activity as its view, and creates the loading dialog. onResume and onPause forward to the JPush
 * and StatService lifecycle hooks and start or stop the presenter; onPause also puts the audio
 * mode back to normal. Subclasses call the helpers for toasts, keyboard control, permission and
 * location-settings dialogs, loading indicators and logout. showLoading needs onCreate to have
 * created loadingDialog first.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.valderel.asthma.BasePresenter;
import com.valderel.asthma.R;
import com.valderel.asthma.api.AppInfo;
import com.valderel.asthma.dbmodel.UserDao;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DataCache;
import com.valderel.asthma.util.LocationUtil;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.LoadingDialog;

import org.litepal.crud.DataSupport;

public class BaseActivity extends AppCompatActivity implements BasePresenter.BaseView {

    /**
     * Loaded in onCreate from the first stored UserInfoDbModel record and set to null by logout,
     * so subclasses must allow for null.
     */
    protected UserInfoDbModel userInfo;
    protected UserDao userDao;
    /**
     * Created in onCreate with this activity as its view. onResume starts it and onPause stops it,
     * and both check for null first.
     */
    protected BasePresenter             presenter;
    protected LoadingDialog loadingDialog;


    /**
     * Focus is requested first so that the forced show goes to this field. The show request is
     * sent only while the input method manager reports itself active.
     */
    public void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }

    public void showToast(CharSequence message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    public void showToast(CharSequence message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    public void openActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * Empty BasePresenter.BaseView callbacks that subclasses override to react when the presenter
     * resets or updates the view.
     */
    @Override
    public void onViewReset() {

    }

    @Override
    public void onViewUpdate() {

    }


    /**
     * Takes any number of fields and hides the soft input once for each field's window token, but
     * only while the input method manager is active.
     */
    public void hideKeyboard(EditText... editTextView) {
        for (EditText editText : editTextView) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }

    /**
     * The generic return type lets callers assign the view without a cast. A wrong target type
     * fails with ClassCastException at the assignment.
     */
    protected <T extends View> T findView(int id) {
        return (T) super.findViewById(id);
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows a full-screen dialog whose body text is the given string resource. Its single button
     * opens this app's details page in system settings, where permissions can be granted, and then
     * dismisses the dialog.
     */
    public void showPermissionDialog(int resource){

        final  BaseDialog dialog = new BaseDialog(this, R.style.fullLoadingStyle);
        View v = LayoutInflater.from(this).inflate(R.layout.permission_dialog, null);
        dialog.setContentView(v);
        // The empty listener makes the root view consume taps, so taps on the dialog body do
        // nothing. The root is then disabled.
        v.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

            }
        });

        v.setEnabled(false);

        TextView desc = (TextView)v.findViewById(R.id.mission_finish_content);
        desc.setText(resource);
        TextView titleBtn = (TextView)v.findViewById(R.id.mission_finish_btn);
        titleBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // The package name is written into the URI here, while requestOverlayPermission
                // reads it from getPackageName.
                Uri packageURI = Uri.parse("package:com.valderel.asthma");
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Same dialog pattern as showPermissionDialog but with two buttons. OK hands off to
     * LocationUtil.openLocationSettings and then dismisses; cancel only dismisses.
     */
    public void showOpenLocationDialog(int resource){

        final  BaseDialog dialog = new BaseDialog(this, R.style.fullLoadingStyle);
        View v = LayoutInflater.from(this).inflate(R.layout.open_location_dialog, null);
        dialog.setContentView(v);
        v.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

            }
        });

        v.setEnabled(false);
        TextView desc = (TextView)v.findViewById(R.id.open_location_content_tips);
        desc.setText(resource);
        TextView okBtn = (TextView)v.findViewById(R.id.open_location_ok_btn);
        TextView cancelBtn = (TextView)v.findViewById(R.id.open_location_cancel_btn);

        okBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                LocationUtil.openLocationSettings(BaseActivity.this);

                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    public void showToastRes(int resId) {
        showToastRes(resId, Toast.LENGTH_SHORT);
    }

    public void showToastRes(int resId, int duration) {
        Toast.makeText(this, resId, duration).show();
    }

    /**
     * A dialog already on screen is dismissed before showLoading is called again, so repeated
     * calls leave one indicator. loadingDialog must already exist, which onCreate ensures.
     */
    public void showLoading(){
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        loadingDialog.showLoading();
    }

    /**
     * Checks for null, so network callbacks can call it even when no loading dialog was ever
     * created or shown.
     */
    public void dismissLoadingIfShowing(){
        if(loadingDialog != null  && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }


    /**
     * Flips the soft input's visibility. HIDE_NOT_ALWAYS as the hide flag means input that was
     * shown with a forced request is not hidden.
     */
    public void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Single-field form of hideKeyboard.
     */
    public void hideSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Complete means weight and height each parse through CommonUtils.parseInt to a value above
     * zero, and birthday and gender are non-empty. For example, a weight that parses to 0 or an
     * empty gender returns false.
     */
    public boolean isUserInfoComplete(UserInfoDbModel userInfo) {
        if (userInfo == null) {
            return false;
        }
        int weight =  CommonUtils.parseInt(userInfo.getWeight());
        int height = CommonUtils.parseInt(userInfo.getHeight());
        String birthday = userInfo.getBirthday();
        String gender = userInfo.getGender();

        return weight > 0 && height > 0 && !TextUtils.isEmpty(birthday) && !TextUtils.isEmpty(gender);
    }

    /**
     * Clears the cached user data, drops the in-memory userInfo, stores an empty app id and clears
     * DataCache. It does not finish the activity or open any other screen.
     */
    public void logout() {
        CommonUtils.clearUserCaches(this);
        userInfo = null;
        AppInfo.getInstance(this).setAppId("");
        DataCache.clearCache(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs inside super.onCreate's caller before subclasses call setContentView, so the views
        // they inflate use the reset font scale.
        resetFontScale();
        userInfo = DataSupport.findFirst(UserInfoDbModel.class);
        userDao = new UserDao(this);
        presenter = new BasePresenter(this);
        presenter.setView(this);
        // showLoading and dismissLoadingIfShowing act on this dialog.
        loadingDialog = new LoadingDialog(this, R.style.fullScreenTranslucentDialogStyle);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideKeyboard();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each SDK is told about the pause here and about the resume in onResume, which keeps its
        // calls matched to the activity lifecycle.
        JPushInterface.onPause(this);
        StatService.onPause(this);
        if(presenter != null)
            presenter.stop();
        // Any audio mode set while this screen was in the foreground goes back to MODE_NORMAL when
        // the screen leaves it.
        resetAudioMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        StatService.onResume(this);
        if(presenter != null)
            presenter.start();
    }

    public void resetAudioMode() {
        AudioManager who=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
        who.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Forces fontScale to 1 and sets scaledDensity to 1 × density, so sp sizes ignore the system
     * font size setting. For example, a density of 3.0 gives a scaledDensity of 3.0. Nothing
     * changes when the scale is already 1.
     */
    public void resetFontScale() {
        Configuration configuration = getResources().getConfiguration();
        if (configuration.fontScale != 1.f) {
            configuration.fontScale = 1.f;
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
    }

    /**
     * Opens the system screen where the user grants this package permission to draw over other
     * apps. The result is not awaited.
     */
    public void requestOverlayPermission() {
        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
    }

}
