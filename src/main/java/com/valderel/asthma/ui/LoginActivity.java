/*
 * Signs a user in with an account and an SMS verification code, then sends them on to the next
 * screen. Text watchers enable the login button from the two input fields. The send-code button
 * requests a code and, on success, starts a countdown, with codeSent tracking that state. Tapping
 * login checks the agreement box and the field lengths before calling loginWithCode. A successful
 * response stores the user, posts events on SharedHolder's shared instance, may post auto-sync
 * devices, picks the next activity and finishes; errors appear in a status bar that a delayed
 * handler message hides three seconds later.
 */
package com.valderel.asthma.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.AutoSyncDevice;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.LoginNewData;
import com.valderel.asthma.UserPrefs;
import com.valderel.asthma.ble.AutoSyncDeviceFactory;
import com.valderel.asthma.ble.BleController;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.LoginEnterTypeOtto;
import com.valderel.asthma.util.ActivityNavigator;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.CountDownButton;
import com.valderel.asthma.util.ErrorMessages;
import com.valderel.asthma.util.LocationUtil;
import com.valderel.asthma.util.SharedHolder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

/**
 * onCreate sets up services, then views; onDestroy unregisters from the shared bus and removes any
 * pending status-hide task.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EventPost eventPost;
    private UserPrefs userPrefs;
    private BleController bleChecker;
    private AutoSyncDeviceFactory autoSyncParser;
    private ActivityNavigator postLoginNavigator;

    private ImageView backButton;
    private EditText accountEdit;
    private EditText codeEdit;
    private LinearLayout agreeLayout;
    private CheckBox agreeCheckBox;
    private TextView userAgreementText;
    private TextView privacyText;
    private Button sendCodeButton;

    private RelativeLayout statusLayout;
    private TextView statusText;
    private Button loginButton;
    private LinearLayout accountLayout;
    private LinearLayout codeLayout;
    /**
     * Set true when the code request succeeds and cleared when the countdown finishes.
     */
    private boolean codeSent;

    private CountDownButton countdownButton;
    /**
     * Passed to CountDownButton in initViews as the countdown length.
     */
    private int countdownSeconds = 60;

    /**
     * Read from the launching intent's "extra_enter_type" extra, or -1 if it is absent. It is
     * forwarded to the login event, to FirstEditInfoActivity and to the post-login navigator.
     */
    private int enterType;
    private boolean loginInProgress = false;

    /**
     * Showing the bar also schedules hideStatusTask 3000 ms later. Hiding with show false only
     * changes visibility and leaves any scheduled task in place.
     */
    private void showStatus(int statusStringId, boolean show) {
        if (show) {
            hideStatusHandler.postDelayed(hideStatusTask, 3000);
            statusLayout.setVisibility(View.VISIBLE);
            statusText.setText(statusStringId);
        } else {
            statusLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * expire is passed through as a string; onClick supplies "43200". The response is handled only
     * when the HTTP call succeeded and the body is non-null, and an errorCode that parses to 0
     * means the login succeeded.
     */
    private void login(final String account, final String smsCode, String expire) {
        ApiClient apiClient = ApiClient.getInstance(LoginActivity.this);
        apiClient.loginWithCode(account, smsCode, expire,
                new Callback<LoginNewData>() {
                    @Override
                    public void onResponse(Call<LoginNewData> call, Response<LoginNewData> response) {
                        if (response.isSuccessful()) {
                            LoginNewData result = response.body();
                            if (result != null) {
                                if (CommonUtils.parseInt(result.errorCode) == 0) {
                                    List<AutoSyncDevice> devices = autoSyncParser.createAutoSyncDevices(result);

                                    // Devices are posted for auto-sync only if coarse location is
                                    // granted, BLE is supported and at least one device was built
                                    // from the result. Location services must also be on, unless
                                    // the API level is 22 or lower, which skips that check.
                                    if (hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) && bleChecker.isBleSupported() &&
                                            devices.size() > 0 &&
                                            (LocationUtil.isLocationEnabled(LoginActivity.this) || Build.VERSION.SDK_INT <= 22)) {
                                        eventPost.autoSyncPost(devices);
                                    }

                                    // The user is inserted first, so the model posted to the bus
                                    // is the one returned by the insert.
                                    UserInfoDbModel usermodel = userDao.insertUser(result);
                                    postLoginEvents(usermodel, enterType);

                                    // The login flag and user id are saved only on this success
                                    // path.
                                    userPrefs.setLoginStatus("logined");
                                    userPrefs.setUserId(result.userId);

                                    // isFirst equal to 1 opens FirstEditInfoActivity with the same
                                    // enterType. Any other value uses the navigator, and also
                                    // opens the welcome page when needOpenWelcomePage is 1.
                                    if (CommonUtils.parseInt(result.isFirst) == 1){
                                        final Intent intent = new Intent(LoginActivity.this, FirstEditInfoActivity.class);
                                        intent.putExtra("extra_enter_type", enterType);
                                        startActivity(intent);
                                    }else{
                                        postLoginNavigator.startActivityByType(enterType);
                                        if (CommonUtils.parseInt(result.needOpenWelcomePage) == 1){
                                            WelcomeByWxActivity.start(LoginActivity.this, result.welcomePageUrl);
                                        }
                                    }

                                    // Both branches finish this screen with the same slide-out
                                    // animation as the back button.
                                    LoginActivity.this.finish();
                                    overridePendingTransition(R.anim.alpha_anim,
                                            R.anim.slide_out_bottom);
                                } else {
                                    // A non-zero errorCode leaves the user on this screen, with
                                    // the text that ErrorMessages maps from the result.
                                    showStatus(ErrorMessages.getErrorMessage(result), true);
                                }
                            }
                        }
                        // Runs on every onResponse path, so the spinner from onClick also goes
                        // away when the HTTP status failed or the body was null, which show no
                        // other feedback.
                        dismissLoadingIfShowing();
                    }

                    @Override
                    public void onFailure(Call<LoginNewData> call, Throwable t) {
                        // Any transport failure shows the same generic network message, whatever
                        // the Throwable was.
                        showStatus(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode), true);
                        dismissLoadingIfShowing();
                    }
                });

    }

    /**
     * Posts two objects in order on the shared bus: a LoginEnterTypeOtto carrying enterType, then
     * the stored user model.
     */
    private void postLoginEvents(UserInfoDbModel userDbModel, int enterType) {
        final LoginEnterTypeOtto enterTypeOtto = new LoginEnterTypeOtto();
        enterTypeOtto.setEnterType(enterType);
        SharedHolder.getSharedInstance().post(enterTypeOtto);

        SharedHolder.getSharedInstance().post(userDbModel);

    }

    private void sendVerifyCode(final String account) {
        ApiClient.getInstance(this).sendVerifyCode(account, String.valueOf(3),
                new Callback<CommonData>() {
                    @Override
                    public void onResponse(Call<CommonData> call, Response<CommonData> response) {
                        if (response.isSuccessful()) {
                            CommonData result = response.body();
                            // On errorCode 0 the countdown starts and a success toast shows.
                            // Otherwise the mapped error appears as a toast, the raw errorMsg
                            // appears in the status bar, and errorMsg is logged.
                            if (CommonUtils.parseInt(result.errorCode) == 0) {
                                codeSent = true;
                                countdownButton.start();
                                LoginActivity.this.showToastRes(R.string.send_code_success_text);
                            } else {
                                LoginActivity.this.showToast(ErrorMessages.getErrorMessage(result));
                                showStatus(result.errorMsg, true);
                                Logger.w("errorMsg " + result.errorMsg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonData> call, Throwable t) {
                        LoginActivity.this.showToast(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode));
                    }
                }
        );
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_send_code_btn: {
                // Sends whatever the account field holds; unlike login, there is no length check
                // here.
                sendVerifyCode(accountEdit.getText().toString());
                break;
            }
            case R.id.login_btn: {
                // Clears any earlier status before the checks below may show a new one.
                showStatus("", false);
                hideKeyboard(new EditText[]{accountEdit, codeEdit});
                final String account = accountEdit.getText().toString();
                final String code = codeEdit.getText().toString();
                // Checks run in order and only the first failure is reported. For example, with
                // the box ticked, a 10-character account reports the account error even when the
                // code is valid; an 11-character account with a 3-character code reports the code
                // error.
                if(!agreeCheckBox.isChecked()){
                    showToast("请勾选同意用户与隐私协议");
                }else if (account.length() < 11) {
                    showStatus(R.string.login_account_error, true);
                }else if(code.length() < 4) {
                    showStatus("验证码错误", true);
                } else {
                    // The loading spinner shown here is dismissed in both callbacks of login.
                    showLoading();
                    login(account, code, String.valueOf(43200L));
                }
                break;
            }
            // Hides the keyboard before finishing, then plays the same exit animation as a
            // successful login.
            case R.id.login_back: {
                hideInputs();
                finish();
                overridePendingTransition(R.anim.alpha_anim,
                        R.anim.slide_out_bottom);
                break;
            }
            // Both agreement texts open SignAgreeActivity: 0 for the user agreement, 1 for the
            // privacy text.
            case R.id.login_user_agreement_tv:{
                SignAgreeActivity.start(LoginActivity.this, 0);
                break;
            }
            case R.id.login_user_privacy_tv:{
                SignAgreeActivity.start(LoginActivity.this, 1);
                break;
            }
        }
    }

    /**
     * Message 1 hides the status bar and resets the account row's background. Only this delayed
     * path resets the background; showStatus with show false does not.
     */
    private Handler hideStatusHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                statusLayout.setVisibility(View.INVISIBLE);
                accountLayout.setBackgroundResource(R.drawable.new_login_edit_background);
            }
        }
    };

    /**
     * Turns the delayed post from showStatus into message 1 for hideStatusHandler.
     */
    private Runnable hideStatusTask = new Runnable() {

        @Override
        public void run() {
            hideStatusHandler.sendEmptyMessage(1);
        }
    };

    /**
     * 隐藏输入框
     */
    private void hideInputs() {
        hideKeyboard(new EditText[]{accountEdit, codeEdit});
    }

    /**
     * Same behaviour as the resource-id overload, but with literal text.
     */
    private void showStatus(String info, final boolean show) {
        if (show) {
            hideStatusHandler.postDelayed(hideStatusTask, 3000);
            statusLayout.setVisibility(View.VISIBLE);
            statusText.setText(info);
        } else {
            statusLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Removes a pending hide so it cannot touch the views after onDestroy.
     */
    private void cancelStatusHide() {
        if(hideStatusTask != null) {
            hideStatusHandler.removeCallbacks(hideStatusTask);
        }
    }

    private void initServices() {
        eventPost = new EventPost();
        // Registration here is matched by the unregister call in onDestroy.
        SharedHolder.getSharedInstance().register(this);
        autoSyncParser = new AutoSyncDeviceFactory(this);
        postLoginNavigator = new ActivityNavigator(this);
        codeSent = false;

        final Intent intent = getIntent();
        // enterType is read here, so it is set before any click can reach login.
        enterType = intent.getIntExtra("extra_enter_type", -1);

        userPrefs = UserPrefs.getInstance(this);
        bleChecker = new BleController(LoginActivity.this);
    }

    private void initViews() {
        statusLayout = (RelativeLayout) findViewById(R.id.login_status_relative);
        statusText = (TextView) findViewById(R.id.login_status_text);
        loginButton = (Button) findViewById(R.id.login_btn);
        loginButton.setOnClickListener(this);
        // The button starts disabled; the check below then enables it if both fields already hold
        // text when the views are set up.
        loginButton.setEnabled(false);
        accountEdit = (EditText) findViewById(R.id.login_account_edit);
        codeEdit = (EditText) findViewById(R.id.login_code_edit);

        backButton = (ImageView) findViewById(R.id.login_back);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);

        agreeLayout = (LinearLayout) findViewById(R.id.login_agree_view);
        agreeCheckBox = (CheckBox) findViewById(R.id.login_agree_checkBox);
        userAgreementText = (TextView) findViewById(R.id.login_user_agreement_tv);
        userAgreementText.setOnClickListener(this);
        privacyText = (TextView) findViewById(R.id.login_user_privacy_tv);
        privacyText.setOnClickListener(LoginActivity.this);

        sendCodeButton = (Button) this.findViewById(R.id.login_send_code_btn);
        sendCodeButton.setOnClickListener(this);

        accountLayout = (LinearLayout) findViewById(R.id.login_account_linear);
        codeLayout = (LinearLayout) findViewById(R.id.login_code_linear);

        if(!TextUtils.isEmpty(accountEdit.getText().toString()) &&
                !TextUtils.isEmpty(codeEdit.getText().toString())) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }

        // This watcher only enables the login button, when both fields are non-empty. Clearing the
        // account does not disable it again.
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                final String code = codeEdit.getText().toString();
                if(!TextUtils.isEmpty(charSequence)) {
                    if(!TextUtils.isEmpty(code)) {
                        loginButton.setEnabled(true);
                    }

                    if(codeSent) {

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // An empty code disables the login button. A non-empty code enables it only when the
        // account also has text; otherwise the current state is left as it is.
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                final String accountText = accountEdit.getText().toString();
                if(TextUtils.isEmpty(charSequence)) {
                    loginButton.setEnabled(false);
                } else {
                    if(TextUtils.isEmpty(accountText)) {
                        return;
                    } else {
                        loginButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        accountEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Stops the parent from intercepting this touch, so a scrolling container does not
                // take the gesture. Returning false lets the EditText still handle the event.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                motionEvent.getAction();
                return false;

            }
        });
        codeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Same touch handling as the account field.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                motionEvent.getAction();
                return false;
            }
        });

        // Wraps the send-code button with the label "获取" and countdownSeconds, so the countdown
        // drives that button.
        countdownButton = new CountDownButton(this.sendCodeButton, "获取", countdownSeconds, 1);
        countdownButton.setOnFinishListener(new CountDownButton.OnFinishListener() {
            @Override
            public void onCountDownFinished() {
                codeSent = false;
                if (!TextUtils.isEmpty(accountEdit.getText().toString())) {
                    sendCodeButton.setEnabled(true);
                } else {
                    sendCodeButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there reads from it.
        setContentView(R.layout.login_layout);
        initServices();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedHolder.getSharedInstance().unregister(this);
        dismissLoadingIfShowing();
        cancelStatusHide();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back-key press, with repeat count 0, finishes with the same animation as the
        // back button and returns without calling super. Repeated presses fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            LoginActivity.this.finish();
            overridePendingTransition(R.anim.alpha_anim,
                    R.anim.slide_out_bottom);

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
