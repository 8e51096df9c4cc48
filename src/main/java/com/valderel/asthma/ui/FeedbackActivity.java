/*
 * Collects free-text feedback and sends it to the server through ApiClient. The submit control is
 * enabled only while the trimmed text is non-empty. onCreate registers the activity on the shared
 * event bus so that loginStatus can store the logged-in user. A submit tap with no stored user
 * opens LoginActivity. Otherwise it shows a loading dialog, hides the keyboard and calls
 * sendFeedback, whose callbacks report the result, dismiss that dialog and close the screen on
 * success.
 */
package com.valderel.asthma.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.view.BaseDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Created in onClick just before sendFeedback runs; every callback path in sendFeedback
     * dismisses it, so it must exist before the request starts.
     */
    private BaseDialog loadingDialog;
    private TextView titleTextView;
    private TextView backButton;
    private TextView submitButton;
    private EditText feedbackEdit;
    private LinearLayout phoneLayout;

    /**
     * Handles the outcome asynchronously. An HTTP success whose errorCode parses to 0 clears the
     * field, toasts success and finishes; a non-zero code toasts the server's errorMsg and stays;
     * an HTTP error or a transport failure toasts the network error text.
     */
    private void sendFeedback(String info) {
        ApiClient.getInstance(this)
                .sendFeedback(info, new Callback<CommonData>() {
                    @Override
                    public void onResponse(Call<CommonData> call, Response<CommonData> response) {
                        if (response.isSuccessful()) {
                            CommonData commonData = response.body();
                            if (CommonUtils.parseInt(commonData.errorCode) == 0) {
                                feedbackEdit.setText("");
                                showToastRes(R.string.send_success_text);
                                finish();
                            } else showToast(commonData.errorMsg);

                            // Also reached after finish(), because finish only schedules closing,
                            // so the dialog is dismissed on both the success branch and the
                            // error-code branch.
                            if (loadingDialog.isShowing()) loadingDialog.dismiss();
                        } else {
                            showToastRes(R.string.network_error_text);
                            if (loadingDialog.isShowing()) loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonData> call, Throwable throwable) {

                        showToastRes(R.string.network_error_text);
                        if (loadingDialog.isShowing()) loadingDialog.dismiss();

                    }
                });
    }

    /**
     * 初始化views
     */
    private void initViews() {

        titleTextView = (TextView) findViewById(R.id.feedback_title_textView);
        submitButton = (TextView) findViewById(R.id.feedback_title_btn);
        submitButton.setOnClickListener(this);
        backButton = (TextView) findViewById(R.id.feedback_title_back);
        feedbackEdit = (EditText) findViewById(R.id.feedback_edit);
        backButton.setOnClickListener(this);

        phoneLayout = (LinearLayout) findViewById(R.id.feedback_phone_layout);
        phoneLayout.setOnClickListener(this);


        if (TextUtils.isEmpty(feedbackEdit.getText().toString().trim()))
            submitButton.setEnabled(false);
        else submitButton.setEnabled(true);

        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty, so typing "  " keeps the button disabled.
                if (TextUtils.isEmpty(s.toString().trim()))
                    submitButton.setEnabled(false);
                else submitButton.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * otto接收用户数据
     *
     * @param info 登录态时的用户信息
     */
    @Subscribe
    public void loginStatus(UserInfoDbModel info) {
        // Null until a user event arrives; onClick takes null to mean that no user is logged in.
        userInfo = info;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_title_back:
                hideSoftInput(feedbackEdit);
                finish();
                break;
            case R.id.feedback_title_btn:
                // With no user the feedback is not sent and the text stays in the field while the
                // login screen slides in from the bottom.
                if (userInfo == null) {
                    openActivity(LoginActivity.class);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_anim);
                } else {
                    // The untrimmed text is sent exactly as typed.
                    String info = feedbackEdit.getText().toString();
                    if (TextUtils.isEmpty(info)) {
                        showToastRes(R.string.feedback_toast_text);
                        return;
                    }
                    loadingDialog = DialogFactory.showLoadingDialog(this);
                    hideSoftInput(feedbackEdit);
                    sendFeedback(info);
                }
                break;
            case R.id.feedback_phone_layout:
                CommonUtils.showCallPhoneDialog(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        // Registration must happen before a user event is posted for loginStatus to receive it;
        // onDestroy unregisters the same instance.
        SharedHolder.getSharedInstance().register(this);
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedHolder.getSharedInstance().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

        }
        // Every key, back included, goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
