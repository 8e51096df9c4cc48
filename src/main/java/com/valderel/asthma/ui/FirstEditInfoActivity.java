/*
 * Lets a user set a nickname, an optional avatar and an invitation code, saves them through
 * ApiClient, then moves on according to the enter type passed in the intent. onCreate reads that
 * type, requests a Qiniu upload token in the background, wires the views and writes the
 * first-login flag. Cropped avatar bytes arrive from the event bus in avatarBytes. On submit the
 * nickname is checked and loading is shown. The avatar is then either uploaded first, with the
 * upload's completion building avatarUrl, or skipped. Both routes send handler message 1, which
 * calls submitUserInfo.
 */
package com.valderel.asthma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.squareup.otto.Subscribe;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.LoginNewData;
import com.valderel.asthma.beans.QiNiuTokenFromData;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.imageselecter.utils.BitmapLoader;
import com.valderel.asthma.ottomodel.ClipAvatarOttoModel;
import com.valderel.asthma.ottomodel.LoginEnterTypeOtto;
import com.valderel.asthma.upload.ImageUploader;
import com.valderel.asthma.util.ActivityNavigator;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.util.SharedHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.functions.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;

/**
 * 首次编辑资料
 */
public class FirstEditInfoActivity extends BaseActivity implements View.OnClickListener{

    private CircleImageView avatarView;
    private EditText nicknameEdit, inviteCodeEdit;
    private RelativeLayout avatarLayout, statusLayout;
    private Button submitButton;
    private ImageView backButton, inviteCodeTips;
    private TextView statusText;
    private ActivityNavigator enterTypeHelper;
    private RxPermissions permissionHelper;
    /**
     * Null until avatarBytes receives non-null bytes; onClick treats null as no avatar and skips
     * the upload.
     */
    private byte[] avatarData;
    /**
     * nickname is refreshed by hasNickname on every text change. avatarUrl is assigned only after
     * a successful upload, so it is still null when no avatar was chosen. qiniuToken stays null
     * unless fetchQiniuToken succeeded.
     */
    private String nickname, avatarUrl, avatarKey, qiniuToken;//昵称，头像地址，头像key，七牛token
    private UploadManager qiniuUploader;
    /**
     * Read from the extra_enter_type intent extra, -1 when absent; it is passed both to the posted
     * LoginEnterTypeOtto and to ActivityNavigator.
     */
    private int enterType;//进入类型
    /**
     * Built without a Looper argument, so it uses the looper of the thread constructing the
     * activity. Message 0 resets the nickname background and hides the status row. Message 1
     * submits the profile with the current invitation code and empty strings for the other fields.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    nicknameEdit.setBackgroundResource(R.drawable.new_login_edit_background);
                    statusLayout.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    String code = inviteCodeEdit.getText().toString();
                    submitUserInfo(avatarUrl, nickname, "", "", "", "",
                            "", code);
                    break;
            }
        }
    };
    private Runnable hideStatusTask = new Runnable() {
        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage(0));
        }
    };
    /**
     * Only when error.isOK() is true is the URL built and the profile submitted. Otherwise the
     * loading ends with a notice and nothing is submitted.
     */
    private UpCompletionHandler uploadListener = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo error, JSONObject resp) {
            if (error.isOK()) {
                // The URL reuses the exact key given to the upload, for example the host followed
                // by valderel/pro/img/android/<millis>/<uuid>.jpg.
                avatarUrl = "https://ibreathcaressl.healthcare-inc.com/" + avatarKey;
                // Goes through the handler, the same route onClick uses when no avatar was chosen.
                handler.sendEmptyMessage(1);
            } else {
                // The loading started in onClick has to be closed here, because submitUserInfo
                // never runs on this path.
                dismissLoadingIfShowing();
                showToast("头像上传失败");
            }
        }
    };
    /**
     * Options whose only active part is a progress handler that logs each key with its fraction,
     * for example 0.5 at halfway; the other arguments are null or false.
     */
    private UploadOptions uploadManager = new UploadOptions(null, null, false,
            new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    Log.i("qiniu", key + ": " + percent);
                }
            }, null);

    /**
     * 提示状态
     *
     * @param strId String类型Res
     * @param start 是否开始提示
     */
    private void showStatus(int strId, boolean start) {
        if (start) {
            // Each start posts its own 3000 ms hide. A status shown at t=0 disappears at t=3 s,
            // and a second call at t=2 s is also hidden at t=3 s by the first queued task.
            handler.postDelayed(hideStatusTask, 3000L);
            statusLayout.setVisibility(View.VISIBLE);
            statusText.setText(strId);
        } else statusLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * @param avatarUrl 头像地址
     * @param nickname  昵称
     * @param realname  真实姓名
     * @param age       年龄
     * @param sex       性别
     * @param height    身高
     * @param weight    体重
     * @param invitationCode    邀请码
     */
    private void submitUserInfo(String avatarUrl,
                                String nickname, String realname, String age,
                                String sex, String height, String weight, String invitationCode) {

        // Sends the eight values plus an empty trailing argument. Only an HTTP success with
        // errorCode 0 stores the returned data through userDao, posts an empty UserInfoDbModel and
        // a LoginEnterTypeOtto carrying enterType, closes the loading, opens the next screen for
        // enterType and finishes. Every other outcome only closes the loading and shows the user
        // no message.
        ApiClient.getInstance(FirstEditInfoActivity.this)
                .modifyBaseInfo(avatarUrl, nickname, realname, age, sex, height, weight, invitationCode, "",
                        new Callback<LoginNewData>() {
                            @Override
                            public void onResponse(Call<LoginNewData> call, Response<LoginNewData> response) {
                                if (response.isSuccessful()) {
                                    LoginNewData loginData = response.body();
                                    if (CommonUtils.parseInt(loginData.errorCode) == 0) {
                                        userDao.updateEditUserInfo(loginData);
                                        UserInfoDbModel _u = new UserInfoDbModel();
                                        SharedHolder.getSharedInstance().post(_u);
                                        LoginEnterTypeOtto _etype = new LoginEnterTypeOtto();
                                        _etype.setEnterType(enterType);
                                        SharedHolder.getSharedInstance().post(_etype);
                                        dismissLoadingIfShowing();
                                        enterTypeHelper.startActivityByType(enterType);
                                        finish();
                                    } else dismissLoadingIfShowing();
                                } else dismissLoadingIfShowing();
                            }

                            @Override
                            public void onFailure(Call<LoginNewData> call, Throwable t) {
                                dismissLoadingIfShowing();
                            }
                        });
    }


    /**
     * 上传头像
     *
     * @param bytes 头像数据
     */
    private void uploadAvatar(byte[] bytes) {
        // The key combines the current time in milliseconds with a random UUID. It is kept in
        // avatarKey because the completion handler builds the URL from that field, not from its
        // key argument.
        avatarKey = "valderel/pro/img/android/" + System.currentTimeMillis() + "/" +
                CommonUtils.randomUuid() + ".jpg";
        // Uses whatever token fetchQiniuToken stored; the outcome arrives in uploadListener.
        qiniuUploader.put(bytes, avatarKey, qiniuToken, uploadListener, uploadManager);
    }

    /**
     * 更新用户的首次登录标记
     *
     * @param state 标记值
     * @return 返回修改后的用户信息
     */
    private UserInfoDbModel markFirstLogin(int state) {
        // Only isFirst is set on a fresh model, so updateAll, called with no conditions, writes
        // just that value.
        UserInfoDbModel _u = new UserInfoDbModel();
        _u.setIsFirst(String.valueOf(state));
        _u.updateAll();
        return _u;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        permissionHelper = new RxPermissions(this);
        SharedHolder.getSharedInstance().register(this);
        enterTypeHelper = new ActivityNavigator(this);
        enterType = getIntent().getIntExtra("extra_enter_type", -1);
        qiniuUploader = ImageUploader.newUploadManager();
        // The request is asynchronous, and submitting does not wait for it.
        fetchQiniuToken();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.first_edit_back_btn);
        backButton.setOnClickListener(this);
        avatarLayout = (RelativeLayout) findViewById(R.id.first_edit_info_avatar);
        avatarLayout.setOnClickListener(this);
        avatarView = (CircleImageView) findViewById(R.id.first_edit_avatar);
        nicknameEdit = (EditText) findViewById(R.id.first_edit_nickname_editView);
        inviteCodeEdit = (EditText) findViewById(R.id.first_edit_inviteCode_editView);
        submitButton = (Button) findViewById(R.id.first_edit_submit_btn);
        submitButton.setOnClickListener(this);
        inviteCodeTips = (ImageView) findViewById(R.id.first_edit_inviteCode_tips);
        inviteCodeTips.setOnClickListener(this);
        statusLayout = (RelativeLayout) findViewById(R.id.first_edit_status_relative);
        statusText = (TextView) findViewById(R.id.first_edit_status_text);
        // Runs before the watcher is attached; the field is empty at this point, so the button
        // starts disabled.
        updateSubmitButton(); //默认不可提交
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 检查用户是否输入昵称
     *
     * @return 是否输入
     */
    private boolean hasNickname() {
        //昵称输入判断
        nickname = nicknameEdit.getText().toString();
        // As a side effect this reassigns nickname on every check, so submitUserInfo sends the
        // latest text. The text is not trimmed, so a single space counts as a nickname.
        return !TextUtils.isEmpty(nickname);
    }

    /**
     * 更新注册按钮状态
     */
    private void updateSubmitButton() {
        if (hasNickname()) submitButton.setEnabled(true);
        else submitButton.setEnabled(false);
    }

    /**
     * 获取七牛token
     */
    private void fetchQiniuToken() {
        // The token is stored only on an HTTP success with errorCode 0; any other outcome, a
        // failure included, leaves qiniuToken unchanged.
        ApiClient.getInstance(this).fetchQiNiuToken(new Callback<QiNiuTokenFromData>() {
            @Override
            public void onResponse(Call<QiNiuTokenFromData> call, Response<QiNiuTokenFromData> response) {
                if (response.isSuccessful()) {
                    QiNiuTokenFromData qiNiuTokenFromData = response.body();
                    if (CommonUtils.parseInt(qiNiuTokenFromData.errorCode) == 0) {
                        qiniuToken = qiNiuTokenFromData.token;
                    }
                }
            }

            @Override
            public void onFailure(Call<QiNiuTokenFromData> call, Throwable t) {

            }
        });
    }

    /**
     * 接受裁剪退回的头像数据
     *
     * @param info info data
     */
    @Subscribe
    public void avatarBytes(ClipAvatarOttoModel info) {
        avatarData = info.getBitmapBytes();
        // Null bytes leave the shown avatar as it was and make submit skip the upload.
        if (avatarData != null) {
            avatarView.setImageBitmap(BitmapLoader
                    .decodeBitmap(avatarData));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first_edit_back_btn:
                finish();
                break;
            case R.id.first_edit_info_avatar:
                // RxPermissions emits true only when both storage and camera are granted;
                // otherwise a permission dialog is shown instead of the picker.
                permissionHelper
                        .request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA")
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    // Started with startActivity rather than for a result, so the
                                    // chosen image comes back only through avatarBytes on the bus.
                                    Intent _i = new Intent(FirstEditInfoActivity.this, SelectAvatarActivity.class);
                                    _i.putExtra("show_camera", true);
                                    _i.putExtra("select_count_mode", 0);
                                    startActivity(_i);
                                } else showPermissionDialog(R.string.get_permission_text);
                            }
                        });
                break;

            case R.id.first_edit_inviteCode_tips:
                DialogFactory.showAlertDialog(this, R.string.sign_inviteCode_tips_text);
                break;

            case R.id.first_edit_submit_btn:
                // The nickname may contain only ASCII letters, digits and CJK ideographs from
                // U+4E00 to U+9FFF. "Tom_1" is rejected because of the underscore, and the status
                // row explains this before any loading starts.
                if (CommonUtils.notMatchesRegex(nicknameEdit.getText().toString()
                        , "[A-Za-z0-9\\u4e00-\\u9fff]*")) {
                    showStatus(R.string.edit_special_char, true);
                    return;
                }
                // Closed later in the upload error branch or in the callbacks of submitUserInfo.
                showLoading();
                if (avatarData == null) {
                    //未设置头像时直接提交资料
                    handler.sendEmptyMessage(1);
                } else uploadAvatar(avatarData);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_eidit_info_layout);
        // initData runs first so that the bus registration, the enter type and the uploader exist
        // before the views are wired.
        initData();
        initViews();
        // Sets the first-login flag to 2 each time this screen is created, before any submit.
        markFirstLogin(2);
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
            // The first back press returns true and never reaches the default back handling;
            // repeated events still go to super.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
