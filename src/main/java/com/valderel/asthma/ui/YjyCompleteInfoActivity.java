/*
 * Collects a patient's profile (nickname, gender, birth date, height, weight, allergy history,
 * remark and an optional new avatar), checks it, and sends it to the server through ApiClient.
 * onCreate runs initData, initViews and then fillUserInfo, which fills the views from the stored
 * userInfo; every edit calls updateSubmitButton, which re-reads the views into the fields and
 * enables submit only when the required values are present. On submit, a changed avatar is first
 * uploaded with the Qiniu UploadManager using the token fetched at startup. Both paths end by
 * sending message 1 to uiHandler, which calls submitInfo. The avatar bytes and the allergy text
 * arrive as event-bus posts, handled by the @Subscribe methods while the activity is registered.
 */
package com.valderel.asthma.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.squareup.picasso.Picasso;
import com.healthcareinc.mywidgetlib.base.BasePickerView;
import com.healthcareinc.mywidgetlib.widget.TimePickerView;
import com.valderel.asthma.AppConstants;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.LoginNewData;
import com.valderel.asthma.beans.QiNiuTokenFromData;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.imageselecter.utils.BitmapLoader;
import com.valderel.asthma.ottomodel.ClipAvatarOttoModel;
import com.valderel.asthma.ottomodel.EditUserInfoOM;
import com.valderel.asthma.ottomodel.ModifyUserOtto;
import com.valderel.asthma.upload.ImageUploader;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.view.EditPefItemView;
import com.valderel.asthma.view.SelectPefItemView;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.widget.GenderPicker;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Callback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class YjyCompleteInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Current form values kept as strings; nickname, birthday, height and weight are overwritten
     * from the views each time isFormValid runs, while gender is "M" or "F" and allergyHistory
     * comes only from stored data or the allergy event.
     */
    private String avatarUrl;
    private String nickname;
    private String gender;
    private String birthday;
    private String height;
    private String remark;
    private String weight;
    private String allergyHistory;
    /**
     * True when the launching intent carries "come_from" as true; it changes the hint text, allows
     * an allergy history containing "未知" to pass validation, and suppresses the success toast.
     */
    private boolean comeFromOther = false;
    private com.qiniu.android.storage.UploadManager uploadManager;    //七牛上传类

    /**
     * Clipped avatar image bytes from the event bus; null means the avatar was not changed, so
     * submit skips the upload.
     */
    private byte[] avatarData;

    //七牛上传token
    private String uploadToken;

    //uploadKey
    private String uploadKey;

    private BaseDialog progressDialog;      //加载dialog
    /**
     * Set by the submit checks to 0 (nickname), 2 (height) or 3 (weight) and read three seconds
     * later by hideStatusRunnable to pick which field background to reset.
     */
    private int invalidFieldIndex;      //标识输入错误的位置
    private Typeface typeface;
    private TextView patientHintText;
    private LinearLayout statusLayout;
    private TextView statusText;
    private TextView backButton;
    private TextView skipButton;
    private CircleImageView avatarView;
    private EditPefItemView nicknameItem;
    private SelectPefItemView genderItem;
    private SelectPefItemView ageItem;
    private EditPefItemView heightItem;
    private EditPefItemView weightItem;
    private SelectPefItemView allergyItem;
    private RelativeLayout remarkLayout;
    private EditText remarkEdit;
    private Button submitButton;
    /**
     * Filled from the current date in initViews; birthYear is the upper bound of the birthday
     * wheel's year range.
     */
    private int birthYear, birthMonth, birthDay;
    /**
     * Filled in initData as "女" then "男", so index 0 is female and index 1 is male, which is the
     * mapping genderIndex relies on.
     */
    private ArrayList<String> genderOptions = new ArrayList<>();
    private com.tbruyelle.rxpermissions2.RxPermissions permissionHelper;
    private TimePickerView birthdayWheel;
    private GenderPicker genderWheel;
    /**
     * The picker shown most recently, so the back key can dismiss whichever one is open.
     */
    private BasePickerView currentPicker;

    /**
     * 七牛上传信息的回调函数
     */
    private UpCompletionHandler uploadCallback = new UpCompletionHandler() {
        // Runs when the Qiniu upload ends; it only ever continues to submitInfo through uiHandler,
        // never directly.
        @Override
        public void complete(String key, ResponseInfo apiError, JSONObject response) {
            // avatarUrl is set before message 1 is sent, so the handler submits the new URL. When
            // apiError.isOK() is false, no submission is made.
            if (apiError.isOK()) {
                // The public URL is the fixed image host prefix plus the key built in
                // uploadAvatar, so it must use the same uploadKey that was just sent.
                avatarUrl = "https://images.example/" + uploadKey;
                uiHandler.sendEmptyMessage(1);
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showToast("头像上传失败");
            }
        }
    };

    /**
     * Upload options that only log progress per key, for example "valderel/pro/img/...jpg: 0.5" at
     * half way; no MIME type, params or cancel signal are set.
     */
    private UploadOptions uploadOptions = new UploadOptions(null, null, false, new UpProgressHandler() {
        @Override
        public void progress(String key, double percent) {
            Log.i("qiniu", key + ": " + percent);
        }
    }, null);

    /**
     * initData must run before fillUserInfo and the gender picker setup, because it fills
     * genderOptions that genderIndex checks and registers this activity on the event bus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_user_info);
        initData();
        initViews();
        if (userInfo != null) {
            fillUserInfo(userInfo);
        }
        // The picker starts at the stored gender: for "M", genderIndex returns 1, which is "男" in
        // genderOptions.
        genderWheel = new GenderPicker(this);       //性别选择器
        int index = genderIndex(gender);
        genderWheel.setOptions(index, genderOptions);
        genderWheel.setColors(R.color.user_birthday_wheel_background, R.color.user_birthday_wheel_center_text, R.color.user_birthday_wheel_out_text, R.color.user_birthday_wheel_cancel, R.color.user_birthday_wheel_ok);
        genderWheel.setCyclic(false);
        // Maps the chosen label back to the stored code ("男" to "M", "女" to "F"); any other label
        // leaves gender unchanged, though the label is still shown.
        genderWheel.setOnGenderSelectListener(new GenderPicker.GenderSelectListener() {
            @Override
            public void onGenderSelect(String gender) {
                if (gender.equals("男")) {
                    YjyCompleteInfoActivity.this.gender = "M";
                } else if (gender.equals("女")) {
                    YjyCompleteInfoActivity.this.gender = "F";
                }
                genderItem.setValue(gender);
                updateSubmitButton();
            }
        });
    }

    /**
     * Unregistering here matches the register call in initData, so no event-bus posts reach this
     * activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解绑事件总线
        SharedHolder.getSharedInstance().unregister(this);
    }

    /**
     * 获取性别在选择列表中的位置
     */
    private int genderIndex(String gender) {
        // An empty gender gives index 0 (female). A missing option list gives -1. Otherwise "M"
        // gives 1 and everything else gives 0, matching the order "女","男" in genderOptions.
        if (TextUtils.isEmpty(gender)) {
            return 0;
        } else {
            if (genderOptions == null || genderOptions.size() <= 0) {
                return -1;
            }
            if (gender.equals("M")) {
                return 1;
            } else if (gender.equals("F")) {
                return 0;
            }
            return 0;
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The permission helper, event-bus registration, upload manager and typeface all have to
        // exist before initViews and the click handlers use them.
        permissionHelper = new com.tbruyelle.rxpermissions2.RxPermissions(this);
        //注册事件总线
        SharedHolder.getSharedInstance().register(this);
        uploadManager = ImageUploader.newUploadManager();
        typeface = Typeface.createFromAsset(getAssets(), "fonts/text_otf.otf");
        Intent intent = getIntent();
        if (intent != null) {
            comeFromOther = intent.getBooleanExtra("come_from", false);
        }
        // The token request is asynchronous; uploadToken stays null until the response arrives, so
        // an avatar upload started earlier would run without a token.
        fetchQiniuToken();
        genderOptions.add("女");
        genderOptions.add("男");
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // The back button is hidden and skip is shown, so skip is the only way out of this screen
        // on the view itself.
        patientHintText = (TextView) findViewById(R.id.edit_user_patient_text);
        backButton = (TextView) findViewById(R.id.edit_user_back_btn);
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        skipButton = (TextView) findViewById(R.id.edit_skip_btn);
        skipButton.setVisibility(View.VISIBLE);
        skipButton.setOnClickListener(this);
        avatarView = (CircleImageView) findViewById(R.id.edit_user_avatar);
        avatarView.setOnClickListener(this);
        genderItem = (SelectPefItemView) findViewById(R.id.edit_user_gender);
        genderItem.setOnClickListener(this);
        nicknameItem = (EditPefItemView) findViewById(R.id.edit_user_nickname);
        nicknameItem.setOnClickListener(this);
        nicknameItem.setInputType(InputType.TYPE_CLASS_TEXT);
        ageItem = (SelectPefItemView) findViewById(R.id.edit_user_age);
        ageItem.setOnClickListener(this);
        ageItem.setTypeface(typeface);
        heightItem = (EditPefItemView) findViewById(R.id.edit_user_height);
        heightItem.setInputType(InputType.TYPE_CLASS_NUMBER);
        heightItem.setOnClickListener(this);
        heightItem.setTypeface(typeface);
        weightItem = (EditPefItemView) findViewById(R.id.edit_user_weight);
        weightItem.setInputType(InputType.TYPE_CLASS_NUMBER);
        weightItem.setOnClickListener(this);
        weightItem.setTypeface(typeface);
        allergyItem = (SelectPefItemView) findViewById(R.id.edit_user_allergy);
        allergyItem.setOnClickListener(this);
        allergyItem.setTypeface(typeface);
        remarkLayout = (RelativeLayout) findViewById(R.id.edit_user_remark_Rl);
        remarkLayout.setOnClickListener(this);
        remarkEdit = (EditText) findViewById(R.id.edit_user_remark_et);
        statusLayout = (LinearLayout) findViewById(R.id.edit_user_status_relative);
        statusText = (TextView) findViewById(R.id.edit_user_status_text);
        submitButton = (Button) findViewById(R.id.edit_user_submit_btn);
        submitButton.setOnClickListener(this);
        // The birthday wheel allows years from 1900 up to the current year read just below.
        birthdayWheel = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        birthdayWheel.setButtonColors(R.color.user_birthday_wheel_cancel, R.color.user_birthday_wheel_ok);
        birthdayWheel.setWheelColors(R.color.user_birthday_wheel_center_text, R.color.user_birthday_wheel_out_text, R.color.user_birthday_wheel_background);
        birthdayWheel.setCyclic(false);
        birthdayWheel.setCancelable(true);
        birthYear = Integer.valueOf(CommonUtils.formatCurrentTime("yyyy"));
        birthMonth = Integer.valueOf(CommonUtils.formatCurrentTime("MM"));
        birthDay = Integer.valueOf(CommonUtils.formatCurrentTime("dd"));
        birthdayWheel.setRange(1900, birthYear);
        // A picked date becomes a "yyyy-MM-dd" string through formatDate, so any date at or near
        // today is stored as today's date.
        birthdayWheel.setOnDateSelectListener(new TimePickerView.OnDateSelectListener() {
            @Override
            public void onDateSelected(Date date) {
                birthday = formatDate(date, "yyyy-MM-dd");
                com.orhanobut.logger.Logger.d("出生日期 ： " + birthday);
                ageItem.setValue(birthday);
                updateSubmitButton();
            }
        });
        // The same watcher is attached to the nickname, birth date, height and weight fields, so
        // any change to them rechecks whether submit is allowed.
        nicknameItem.getEditView().addTextChangedListener(new TextWatcher() {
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
        ageItem.getEditView().addTextChangedListener(new TextWatcher() {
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
        heightItem.getEditView().addTextChangedListener(new TextWatcher() {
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
        weightItem.getEditView().addTextChangedListener(new TextWatcher() {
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
        if (comeFromOther) {
            patientHintText.setText("请完善患者个人信息，以便医生判断\n你的身份，并给出最合理的指导意见");
        } else {
            //正常进入的情形
            patientHintText.setText("请输入患者信息");
        }
    }

    /**
     * 格式化时间，所选日期距今不足约一天时返回当前日期
     */
    private String formatDate(Date date, String format) {
        // A date within the fixed millisecond offset of now, or in the future, is replaced by
        // today's date in the given format. Older dates are formatted with SimpleDateFormat in the
        // default locale.
        long currentTime = System.currentTimeMillis();
        if (date.getTime() + 84960000L >= currentTime) {
            return CommonUtils.formatCurrentTime(format);
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            String time = simpleDateFormat.format(date);
            if (TextUtils.isEmpty(time)) {
                return "";
            }
            return time;
        }
    }

    /**
     * 解析出生日期
     */
    private Date parseDate(String birthDate, String format) {
        // Empty input or text that fails to parse falls back to the current time, so the birthday
        // wheel opens at today when there is no usable stored date.
        if (TextUtils.isEmpty(birthDate) || TextUtils.isEmpty(format)) {
            return new Date(System.currentTimeMillis());
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        try {
            Date date = dateFormat.parse(birthDate);
            return date;
        } catch (ParseException e) {
            e.printStackTrace();
            return new Date(System.currentTimeMillis());
        }
    }

    /**
     * Message 0 hides the status bar and restores the background of the field named by msg.obj.
     * Message 1 submits the whole profile using the current field values.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // msg.obj is the boxed int posted by hideStatusRunnable; indexes with no case
                    // only hide the status bar.
                    int editIndex = (int) msg.obj;
                    statusLayout.setVisibility(View.INVISIBLE);
                    switch (editIndex) {
                        case 0:
                            nicknameItem.setBackgroundResource(R.drawable.new_login_edit_background);
                            break;
                        case 1:
                            ageItem.setBackgroundResource(R.drawable.new_login_edit_background);
                            break;
                        case 2:
                            heightItem.setBackgroundResource(R.drawable.new_login_edit_background);
                            break;
                        case 3:
                            weightItem.setBackgroundResource(R.drawable.new_login_edit_background);
                            break;
                    }
                    break;
                case 1:     //上传整个个人信息
                    com.orhanobut.logger.Logger.d("mNickname is " + nickname);
                    submitInfo(avatarUrl, nickname, height, weight, gender, birthday, allergyHistory, "", remark);
                    break;
            }
        }
    };

    /**
     * invalidFieldIndex is read when the runnable runs, three seconds after showStatus, so the
     * assignment that follows showStatus is already in place.
     */
    private Runnable hideStatusRunnable = new Runnable() {
        @Override
        public void run() {
            uiHandler.sendMessage(uiHandler.obtainMessage(0, invalidFieldIndex));
        }
    };

    /**
     * 显示输入错误提示，3秒后隐藏
     */
    private void showStatus(int resId, boolean show) {
        // Showing queues the hide three seconds later. Each repeated error queues another hide,
        // and the earlier ones are not removed.
        if (show) {     //提示
            uiHandler.postDelayed(hideStatusRunnable, 1000 * 3);
            statusLayout.setVisibility(View.VISIBLE);
            statusText.setText(resId);
        } else {
            statusLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 提交输入的个人信息
     */
    private void submitInfo(String avatar, String nickname, String height, String weight, String gender, String birthdate, String allergy, String otherAllergy, final String remark) {
        // The age argument is always the string "99" and other allergies are always empty. The
        // stored birth date is sent as its own argument.
        ApiClient.getInstance(this).modifyBaseInfo(avatar, nickname, height, weight, gender, String.valueOf(99), allergy, otherAllergy, birthdate, new Callback<LoginNewData>() {
            @Override
            public void onResponse(retrofit2.Call<LoginNewData> call, retrofit2.Response<LoginNewData> response) {
                //请求成功
                if (response.isSuccessful()) {
                    LoginNewData data = response.body();
                    // On error code 0 the local user record is updated, two events are posted so
                    // other screens refresh, and the activity finishes. Any other code shows the
                    // server's errorMsg and keeps the form open.
                    int errorCode = CommonUtils.parseInt(data.errorCode);
                    com.orhanobut.logger.Logger.d("errorCode is " + errorCode);
                    if (errorCode == 0) {
                        userDao.updateEditUserInfo(data);
                        SharedHolder.getSharedInstance().post(new ModifyUserOtto());
                        //更新成功
                        SharedHolder.getSharedInstance().post(new EditUserInfoOM(data.nickname, data.gender, data.age, data.weight, data.height, remark));
                        if (!comeFromOther) {       //来自编辑信息
                            showToastRes(R.string.send_success_text);
                        }
                        finish();
                    } else {
                        //消息提示
                        showToast(data.errorMsg);
                    }
                }
                // The loading dialog opened on submit is closed here for every HTTP response,
                // successful or not, and in onFailure for network errors.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<LoginNewData> call, Throwable t) {
                //提交个人信息网络请求失败
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(byte[] data) {
        // Each key combines the current millisecond time and a random UUID, so repeated uploads do
        // not reuse a key. For example, "valderel/pro/img/android/<millis>/<uuid>.jpg".
        uploadKey = "valderel/pro/img/android/" + System.currentTimeMillis() + "/" + CommonUtils.randomUuid() + ".jpg";
        uploadManager.put(data, uploadKey, uploadToken, uploadCallback, uploadOptions);
    }

    /**
     * 填充个人信息
     */
    private void fillUserInfo(UserInfoDbModel userInfo) {
        // Each value is copied into its field first and shown only when usable: height and weight
        // only when they parse above 0, and allergy history only when it is not "未知".
        if (userInfo == null) {
            return;
        }
        String avatar = userInfo.getAvatar();
        nickname = userInfo.getNickname();
        nicknameItem.setValue(nickname);
        if (!TextUtils.isEmpty(avatar)) {
            Picasso.with(this).load(avatar).placeholder(R.color.invalidate_color).into(avatarView);
        }

        // 设置出生日期
        birthday = userInfo.getBirthday();
        if (!TextUtils.isEmpty(birthday)) {
            ageItem.setValue(birthday);
        }

        //身高
        height = userInfo.getHeight();
        com.orhanobut.logger.Logger.d("mHeightValue is " + height);
        if (CommonUtils.parseInt(height) > 0) {
            heightItem.setValue(height);
        }
        //体重
        weight = userInfo.getWeight();
        if (CommonUtils.parseInt(weight) > 0) {
            weightItem.setValue(weight);
        }
        //过敏史
        allergyHistory = userInfo.getAllergyHis();
        if (!TextUtils.isEmpty(allergyHistory) && !allergyHistory.equals("未知")) {
            allergyItem.setValue(allergyHistory);
        }
        gender = userInfo.getGender();
        // The gender label is shown only when height or weight is positive, yet the gender field
        // is always set, so it still counts toward validation.
        if (!TextUtils.isEmpty(gender) && (CommonUtils.parseInt(height) > 0 || CommonUtils.parseInt(weight) > 0)) {
            genderItem.setValue(gender.equals("F") ? "女" : "男");
        }
        updateSubmitButton();
    }

    /**
     * 设置按钮状态
     */
    private void updateSubmitButton() {
        submitButton.setEnabled(isFormValid());
    }

    /**
     * 判断表单是否有效
     */
    private boolean isFormValid() {
        // Reading the views here keeps nickname, birthday, height and weight in step with what is
        // typed. Submit relies on these fields being current, because updateSubmitButton calls
        // this method after every edit.
        nickname = nicknameItem.getValue();
        birthday = ageItem.getValue();
        weight = weightItem.getValue();
        height = heightItem.getValue();
        // All six values must be non-empty. Unless comeFromOther is true, an allergy history
        // containing "未知" also disables submit.
        if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(gender)
                || TextUtils.isEmpty(birthday) || TextUtils.isEmpty(height) ||
                TextUtils.isEmpty(weight) || TextUtils.isEmpty(allergyHistory)
                || (!comeFromOther && allergyHistory.contains("未知"))) {
            return false;
        }
        return true;
    }

    /**
     * 获取七牛上传所用的token
     */
    private void fetchQiniuToken() {
        // Called once from initData with no retry; a failed request or a non-zero error code
        // leaves uploadToken unchanged.
        ApiClient.getInstance(this).fetchQiNiuToken(new Callback<QiNiuTokenFromData>() {
            @Override
            public void onResponse(retrofit2.Call<QiNiuTokenFromData> call, retrofit2.Response<QiNiuTokenFromData> response) {
                if (response.isSuccessful()) {
                    QiNiuTokenFromData data = response.body();
                    int errorCode = CommonUtils.parseInt(data.errorCode);
                    if (errorCode == 0) {
                        uploadToken = data.token;
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<QiNiuTokenFromData> call, Throwable t) {
            }
        });
    }


    /**
     * 获取头像
     */
    @com.squareup.otto.Subscribe
    public void avatarBytes(ClipAvatarOttoModel model) {
        // The clipped image is shown at once, but it is uploaded only on submit.
        avatarData = model.getBitmapBytes();
        if (avatarData != null) {
            avatarView.setImageBitmap(BitmapLoader.decodeBitmap(avatarData));
        }
    }

    /**
     * 获取过敏源
     */
    @com.squareup.otto.Subscribe
    public void getPatientAllergyHistory(StringBuffer buffer) {
        // The text is expected to end with one separator, matching the trailing comma added when
        // opening the allergy screen. For example, "dust,pollen," becomes "dust,pollen".
        String allergyInformation = buffer.toString();
        allergyHistory = allergyInformation.substring(0, allergyInformation.length() - 1);
        allergyItem.setValue(allergyHistory);
        updateSubmitButton();
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id, and each row's click either opens a picker, moves
        // focus to a text field or starts another screen.
        switch (v.getId()) {
            case R.id.edit_skip_btn:        //跳过
                finish();
                overridePendingTransition(R.anim.alpha_anim, R.anim.slide_out_bottom);
                break;
            case R.id.edit_user_avatar:     //编辑头像
                // Avatar selection needs two permissions. Each tap asks for at most one missing
                // permission and then stops, so SelectAvatarActivity opens only on a tap made once
                // both are already granted.
                if (!permissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissionHelper.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (!aBoolean) {
                                showPermissionDialog(R.string.get_write_external_storage_text);
                            }
                        }
                    });
                    break;
                } else if (!permissionHelper.isGranted(Manifest.permission.CAMERA)) {
                    permissionHelper.request(new String[]{Manifest.permission.CAMERA}).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (!aBoolean) {
                                showPermissionDialog(R.string.get_camera_permission_text);
                            }
                        }
                    });
                    break;
                } else {
                    // Both permissions are requested together and the avatar screen opens only if
                    // the combined result is true. Otherwise a permission dialog is shown.
                    permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                            .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    if (aBoolean) {
                                        // Opens the avatar selector with the camera shown and
                                        // select_count_mode 0, described by the trailing comment
                                        // as single-select.
                                        Intent intent = new Intent(YjyCompleteInfoActivity.this, SelectAvatarActivity.class);
                                        intent.putExtra("show_camera", true);       //是否显示拍摄界面
                                        intent.putExtra("select_count_mode", 0);        //单选模式
                                        startActivity(intent);
                                    } else {
                                        showPermissionDialog(R.string.get_permission_text);
                                    }
                                }
                            });
                }
                break;
            case R.id.edit_user_gender:     //性别
                // The keyboard for height and weight is hidden so it does not cover the picker.
                hideKeyboard(new EditText[]{heightItem.getEditView(), weightItem.getEditView()});
                currentPicker = genderWheel;
                genderWheel.show();
                break;
            case R.id.edit_user_nickname:       //昵称
                nicknameItem.getEditView().requestFocus();
                toggleKeyboard();
                break;
            case R.id.edit_user_age:        //选择出生日期
                hideKeyboard(new EditText[]{heightItem.getEditView(), weightItem.getEditView()});
                // The wheel starts at the stored birth date, or at today through parseDate when
                // that date is empty or unreadable.
                birthdayWheel.setTime(parseDate(birthday, "yyyy-MM-dd"));
                currentPicker = birthdayWheel;
                // The gender picker's selection is also reset here from the current gender, even
                // though only the birthday wheel is shown.
                int index = genderIndex(gender);
                genderWheel.setOptions(index, genderOptions);
                birthdayWheel.show();
                break;
            case R.id.edit_user_height:     //编辑身高
                heightItem.getEditView().requestFocus();
                toggleKeyboard();
                break;
            case R.id.edit_user_weight:     //编辑体重
                weightItem.getEditView().requestFocus();
                toggleKeyboard();
                break;
            case R.id.edit_user_allergy: {      //编辑过敏史
                Intent intent = new Intent(this, PatientAllergyActivity.class);
                String allergyInformation = "";
                // The existing history is passed with a trailing comma (for example "dust" becomes
                // "dust,"); a null or "未知" history passes an empty string.
                if (allergyHistory == null || allergyHistory.equals("未知")) {
                    allergyInformation = "";
                } else {
                    allergyInformation = allergyHistory + ",";
                }
                intent.putExtra(AppConstants.ALLERGY_HISTORY_EXTRA, allergyInformation);
                startActivity(intent);
            }
            break;
            case R.id.edit_user_remark_Rl:      //编辑备注
                remarkEdit.requestFocus();
                toggleKeyboard();
                break;
            case R.id.edit_user_submit_btn:     //提交
                // Taps that come too quickly after the previous one are ignored, which keeps one
                // tap from starting two uploads or requests.
                if (CommonUtils.isDebounced()) {
                    return;
                }
                // Height and weight are checked as integers in order: nickname characters, then
                // height 50 to 200, then weight 5 to 199. For example, 180 and 45 pass, while a
                // height of 210 shows the height message and marks index 2.
                int height = CommonUtils.parseInt(this.height);
                int weight = CommonUtils.parseInt(this.weight);
                // The nickname may contain only ASCII letters, digits and characters from the CJK
                // range shown; a space or punctuation fails.
                if (CommonUtils.notMatchesRegex(nickname, "[A-Za-z0-9\\u4e00-\\u9fff]*")) {
                    showStatus(R.string.edit_special_char, true);
                    invalidFieldIndex = 0;
                } else if (height < 50 || height > 200) {        //身高限制在50 ~ 200之间
                    showStatus(R.string.edit_height_limits, true);
                    invalidFieldIndex = 2;
                } else if (weight < 5 || weight > 199) {         //体重限制在5 ~ 199之间
                    showStatus(R.string.edit_weight_limits, true);
                    invalidFieldIndex = 3;
                } else {
                    //验证通过
                    remark = remarkEdit.getText().toString().trim();
                    //点击提交后，创建一个dialog
                    progressDialog = DialogFactory.showLoadingDialog(this);
                    //用户是否更换了头像
                    if (avatarData == null) {
                        // With no new avatar, message 1 submits at once and avatarUrl keeps
                        // whatever value it already had.
                        uiHandler.sendEmptyMessage(1);
                    } else {
                        //上传用户换的头像
                        uploadAvatar(avatarData);
                    }

                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press only dismisses an open picker and returns false without passing the
        // event to the superclass; other keys and repeated presses go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (currentPicker != null && currentPicker.isShowing()) {
                currentPicker.dismiss();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
