/*
 * Shows the patient-profile form, lets the user change avatar, nickname, gender, birthday, height,
 * weight, allergy history and a remark, and sends the result to the server. initData and initViews
 * build the widgets, and the stored user record fills the fields. Each edit, picker choice or bus
 * event ends in updateSubmitState, which enables submit only when the required fields are
 * complete. On submit, the entries are checked; if a cropped avatar is waiting, it is uploaded
 * first and its URL is built from the upload key. Then handler message 1 calls submitUserInfo,
 * which saves the reply, posts bus events and closes the screen.
 */
package com.valderel.asthma.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.orhanobut.logger.Logger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.squareup.picasso.Picasso;
import com.healthcareinc.mywidgetlib.picker.BasePickerView;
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
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.EditPefItemView;
import com.valderel.asthma.view.SelectPefItemView;
import com.valderel.asthma.widget.GenderPicker;
import com.squareup.otto.Subscribe;
import com.tbruyelle.rxpermissions2.RxPermissions;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.functions.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView hintText;
    private TextView backButton;
    private CircleImageView avatarView;
    private RelativeLayout remarkLayout;
    private EditText remarkEdit;
    private LinearLayout statusLayout;
    private TextView statusText;
    private Button submitButton;
    private SelectPefItemView genderItem;
    private EditPefItemView nicknameItem;
    private SelectPefItemView ageItem;
    private EditPefItemView heightItem;
    private EditPefItemView weightItem;
    private SelectPefItemView allergyItem;
    /**
     * Gender is held as the code "M" or "F", not as the label shown in genderItem.
     */
    private String gender;
    private String nickname;
    private String height;
    private String weight;
    private String birthday;
    private String allergyHistory;
    private String remark;
    /**
     * Set from the "come_from" intent extra. When true, the allergy placeholder is accepted, the
     * success toast is skipped and a longer hint text is shown.
     */
    private boolean comeFromOther = false;
    /**
     * Filled in initData with the female label at index 0 and the male label at index 1, the order
     * genderToIndex relies on.
     */
    private ArrayList<String> genderOptions = new ArrayList<>();
    private TimePickerView birthdayPicker;
    private GenderPicker genderPicker;
    /**
     * Whichever picker was opened last, so the back key can dismiss it.
     */
    private BasePickerView currentPicker;
    /**
     * Chooses which field's background the delayed hide resets: 0 nickname, 2 height, 3 weight.
     */
    private int errorType;
    private BaseDialog progressDialog;

    // 裁剪后的头像
    private byte[] avatarData;
    /**
     * Upload client, uploadKey and qiniuToken work together: the token comes from fetchQiniuToken,
     * the key from uploadAvatar, and avatarUrl is built from the key once the upload succeeds.
     */
    private UploadManager uploader;
    private String uploadKey;
    private String qiniuToken;
    private String avatarUrl;
    private Typeface typeface;

    /**
     * Seeded in initViews from today's date; only birthYear is read, as the top of the birthday
     * picker's year range.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;

    private RxPermissions permissionHelper;

    /**
     * Maps the gender code to a wheel index matching genderOptions: "M" gives 1, while "F", an
     * empty code and any other value give 0. It gives -1 only when a code is present but the
     * option list is still empty.
     */
    private int genderToIndex(String gender) {
        if (TextUtils.isEmpty(gender)) {
            return 0;
        }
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

    /**
     * Formats the picked date, but if the date plus the fixed 84960000 ms offset reaches the
     * current time, it returns today's date instead. A pick of today or later therefore never
     * yields a future birthday.
     */
    private String formatDate(Date date, String pattern) {
        String dateTime = "";
        // 选择的日期距今不足一天时，直接使用当前日期
        if ((date.getTime() + 84960000L) >= System.currentTimeMillis()) {
            return CommonUtils.formatCurrentTime(pattern);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        dateTime = dateFormat.format(date);
        if (TextUtils.isEmpty(dateTime)) {
            return "";
        }
        return dateTime;
    }

    /**
     * Gives the picker a starting date. An empty text or pattern, or text that does not parse,
     * falls back to the current time, so the picker never receives null.
     */
    private Date parseDate(String dateTime, String pattern) {
        if (TextUtils.isEmpty(dateTime) || TextUtils.isEmpty(pattern)) {
            return new Date(System.currentTimeMillis());
        }
        DateFormat formatter = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = formatter.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return new Date(System.currentTimeMillis());
        }
        return date;
    }

    /**
     * Runs on the main thread so that work finishing on callback threads can touch views. Message
     * 0 hides the error banner and resets one field's background. Message 1 starts the profile
     * submit.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Reads the error type carried in the message, not the field, so each message
                    // resets the field that was current when it was sent.
                    int errorType = (Integer) msg.obj;
                    statusLayout.setVisibility(View.INVISIBLE);
                    switch (errorType) {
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
                case 1:
                    Logger.d("mNickname is " + nickname);
                    // Sends the remark as the last argument, which submitUserInfo forwards only in
                    // the EditUserInfoOM event.
                    submitUserInfo(avatarUrl, nickname, height, weight, gender, birthday, allergyHistory, "", remark);
                    break;
            }
        }
    };

    /**
     * Posted with a delay by showStatus. It reads errorType when it runs, which is why onClick can
     * set errorType just after calling showStatus.
     */
    private Runnable hideStatusRunnable = new Runnable() {
        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage(0, errorType));
        }
    };

    //是否显示显示error状态
    private void showStatus(int statusHint, boolean show) {
        if (show) {
            handler.postDelayed(hideStatusRunnable, 3000);
            statusLayout.setVisibility(View.VISIBLE);
            statusText.setText(statusHint);
        } else {
            statusLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * On success, it builds avatarUrl from the stored uploadKey and hands off to message 1, so the
     * profile is sent only after the avatar exists. On failure, it closes the loading dialog and
     * stops without submitting.
     */
    private UpCompletionHandler uploadCallback = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo respInfo, JSONObject response) {
            if (respInfo.isOK()) {
                avatarUrl = "https://media.example/" + uploadKey;
                handler.sendEmptyMessage(1);
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showToast("头像上传失败");
            }
        }
    };

    /**
     * Only logs upload progress; the other options are left at null and false.
     */
    private UploadOptions uploadManagerListener = new UploadOptions(null, null, false, new UpProgressHandler() {
        @Override
        public void progress(String key, double percent) {
            Log.i("qiniu", key + ": " + percent);
        }
    }, null);

    /**
     * Sends the fields in the order modifyBaseInfo expects; birthday goes last, after the
     * diagnosis note, not beside gender. On errorCode 0, it updates the local user record, posts
     * ModifyUserOtto and EditUserInfoOM, and closes the activity. Any other code shows the
     * server's message and leaves the form open. The loading dialog is closed on every response
     * and on failure.
     */
    private void submitUserInfo(String avatar, String nickname, String height, String weight, String gender, String birthday, String allergyHistory, String diagnoseNote, String extenalInfo) {
        ApiClient.getInstance(this).modifyBaseInfo(avatar,
                nickname, height, weight,
                gender, String.valueOf(99), allergyHistory, diagnoseNote, birthday, new Callback<LoginNewData>() {

                    @Override
                    public void onResponse(Call<LoginNewData> call, Response<LoginNewData> response) {
                        if (response.isSuccessful()) {
                            LoginNewData data = response.body();
                            int errorCode = CommonUtils.parseInt(data.errorCode);
                            Logger.d("errorCode is " + errorCode);
                            if (errorCode == 0) {

                                userDao.updateEditUserInfo(data);
                                SharedHolder.getSharedInstance().post(new ModifyUserOtto());
                                SharedHolder.getSharedInstance().post(new EditUserInfoOM(data.nickname, data.gender, data.age, data.weight, data.height,extenalInfo));
                                // 提交成功
                                if (!comeFromOther) {
                                    showToastRes(R.string.send_success_text);
                                }
                                finish();
                            } else {
                                showToast(data.errorMsg);
                            }
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginNewData> call, Throwable t) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Makes the key unique by combining the current time in milliseconds with a random UUID. It
     * stores the key in uploadKey before put, because the completion callback reads it to build
     * avatarUrl. It uses whatever token fetchQiniuToken has stored by then.
     */
    private void uploadAvatar(byte[] bitmapBytes) {
        uploadKey = "valderel/pro/img/android/" + System.currentTimeMillis() + "/"
                + CommonUtils.randomUuid() + ".jpg";
        uploader.put(bitmapBytes, uploadKey, qiniuToken, uploadCallback, uploadManagerListener);

    }

    /**
     * Copies the stored record into both the fields and the widgets, so a later submit sends the
     * existing values even if the user leaves them untouched.
     */
    private void showUserInfo(UserInfoDbModel userInfo) {
        if (userInfo == null) {
            return;
        }
        // 设置头像
        String avatar = userInfo.getAvatar();
        nickname = userInfo.getNickname();
        nicknameItem.setValue(nickname);
        if (!TextUtils.isEmpty(avatar)) {
            Picasso.with(this).load(avatar).placeholder(R.color.invalidate_color).into(avatarView);
        }
        birthday = userInfo.getBirthday();
        if (!TextUtils.isEmpty(birthday)) {
            ageItem.setValue(birthday);
        }
        height = userInfo.getHeight();
        Logger.d("mHeightValue is " + height);
        // Height and weight appear only when they parse to a positive number, so a stored value
        // that is zero or not numeric leaves the field blank.
        if (CommonUtils.parseInt(height) > 0) {
            heightItem.setValue(height);
        }
        weight = userInfo.getWeight();
        if (CommonUtils.parseInt(weight) > 0) {
            weightItem.setValue(weight);
        }
        allergyHistory = userInfo.getAllergyHis();
        // The 未知 placeholder is kept in allergyHistory but not displayed.
        if (!TextUtils.isEmpty(allergyHistory) && !allergyHistory.equals("未知")) {
            allergyItem.setValue(allergyHistory);
        }
        gender = userInfo.getGender();
        if (!TextUtils.isEmpty(gender)) {
            // The gender label is shown only when height or weight is positive, though the gender
            // field itself is always kept.
            if (CommonUtils.parseInt(height) > 0||CommonUtils.parseInt(weight) > 0) {
                if (gender.equals("F")) {
                    genderItem.setValue("女");
                } else {
                    genderItem.setValue("男");
                }
            }
        }

        // Runs after every field is filled, so the submit button matches the loaded data.
        updateSubmitState();
    }

    /**
     * Registers with the event bus before anything can post the cropped avatar or allergy result;
     * onDestroy removes the registration. It starts the token request early, so a token is likely
     * stored before the user submits.
     */
    private void initData() {
        permissionHelper=new RxPermissions(this);
        // 注册，用于接收消息
        SharedHolder.getSharedInstance().register(this);
        uploader = ImageUploader.newUploadManager();
        typeface = Typeface.createFromAsset(getAssets(), "fonts/text_otf.otf");
        Intent intent = getIntent();
        if (intent != null) {
            comeFromOther = intent.getBooleanExtra("come_from", false);
        }
        fetchQiniuToken();
        // Female is added first so index 0 means "F" and index 1 means "M".
        genderOptions.add("女");
        genderOptions.add("男");
    }

    private void initViews() {
        hintText = (TextView) findViewById(R.id.edit_user_patient_text);
        backButton = (TextView) findViewById(R.id.edit_user_back_btn);
        backButton.setOnClickListener(this);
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
        birthdayPicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        birthdayPicker.setButtonColors(R.color.user_birthday_wheel_cancel, R.color
                .user_birthday_wheel_ok);
        birthdayPicker.setWheelColors(R.color.user_birthday_wheel_center_text, R.color
                .user_birthday_wheel_out_text, R.color.user_birthday_wheel_background);
        birthdayPicker.setCyclic(false);
        birthdayPicker.setCancelable(true);
        // Reads today's year, month and day as text and converts them. The picker range runs from
        // 1900 to this year.
        String currentYear = CommonUtils.formatCurrentTime("yyyy");
        birthYear = Integer.valueOf(currentYear);
        String currentMonth = CommonUtils.formatCurrentTime("MM");
        birthMonth = Integer.valueOf(currentMonth);
        String currentDay = CommonUtils.formatCurrentTime("dd");
        birthDay = Integer.valueOf(currentDay);
        birthdayPicker.setRange(1900, birthYear);
        // A picked date is formatted as yyyy-MM-dd and stored in birthday. It is written into
        // ageItem and the submit state is refreshed.
        birthdayPicker.setOnDateSelectListener(new TimePickerView.OnDateSelectListener() {

            @Override
            public void onDateSelected(Date date) {
                birthday = formatDate(date, "yyyy-MM-dd");
                Logger.d("出生日期 ： " + birthday);
                ageItem.setValue(birthday);

                updateSubmitState();
            }

        });
        // Each of these four watchers rechecks completeness on every keystroke, so the button
        // follows the text without waiting for focus changes.
        nicknameItem.getEditView().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ageItem.getEditView().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        heightItem.getEditView().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        weightItem.getEditView().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (comeFromOther) {
            hintText.setText("请完善患者个人信息，以便医生判断\n你的身份，并给出最合理的指导意见");
        } else {
            hintText.setText("请输入患者信息");
        }
    }

    // 判断用户输入是否完整
    private boolean isInputComplete() {
        nickname = nicknameItem.getValue();
        birthday = ageItem.getValue();
        weight = weightItem.getValue();
        height = heightItem.getValue();
        return !TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(gender) && !TextUtils
                .isEmpty(birthday) && !TextUtils.isEmpty(height) && !TextUtils.isEmpty(weight)
                && !TextUtils.isEmpty(allergyHistory) && (comeFromOther || !allergyHistory.contains("未知"));
    }

    // 更新提交按钮状态
    private void updateSubmitState() {
        if (isInputComplete()) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }


    private void fetchQiniuToken() {
        ApiClient.getInstance(EditUserInfoActivity.this).fetchQiNiuToken(new Callback<QiNiuTokenFromData>() {

            @Override
            public void onResponse(Call<QiNiuTokenFromData> call, Response<QiNiuTokenFromData> response) {
                if (response.isSuccessful()) {
                    QiNiuTokenFromData data = response.body();
                    int errorCode = CommonUtils.parseInt(data.errorCode);
                    if (errorCode == 0) {
                        qiniuToken = data.token;
                    }
                }
            }

            @Override
            public void onFailure(Call<QiNiuTokenFromData> call, Throwable t) {
            }
        });
    }

    /**
     * initData must run before initViews, because initViews reads typeface and comeFromOther.
     * showUserInfo must run before the gender picker is built, so the picker opens on the stored
     * gender.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_user_info);
        initData();
        initViews();
        // userInfo is inherited from BaseActivity; when it is null the form starts empty.
        if (userInfo != null) {
            showUserInfo(userInfo);
        }
        genderPicker = new GenderPicker(this);
        int selected = genderToIndex(gender);
        genderPicker.setOptions(selected, genderOptions);
        genderPicker.setColors(R.color.user_birthday_wheel_background, R.color.user_birthday_wheel_center_text,
                R.color.user_birthday_wheel_out_text, R.color.user_birthday_wheel_cancel, R.color.user_birthday_wheel_ok);
        genderPicker.setCyclic(false);
        genderPicker.setOnGenderSelectListener(new GenderPicker.GenderSelectListener() {

            @Override
            public void onGenderSelect(String genderResult) {
                // Labels other than the two known ones leave the gender code unchanged but are
                // still shown.
                if (genderResult.equals("男")) {
                    gender = "M";
                } else if (genderResult.equals("女")) {
                    gender = "F";
                }
                genderItem.setValue(genderResult);
                updateSubmitState();
            }

        });

    }

    /**
     * 裁剪之后的头像
     */
    @Subscribe
    public void avatarBytes(ClipAvatarOttoModel model) {
        avatarData = model.getBitmapBytes();
        if (avatarData != null) {
            Bitmap avatarBitmap = BitmapLoader.decodeBitmap(avatarData);
            avatarView.setImageBitmap(avatarBitmap);
        }
    }

    /**
     * 获取患者过敏史
     */
    @Subscribe
    public void getPatientAllergyHistory(StringBuffer sb) {
        String allergy = sb.toString();
        allergyHistory = allergy.substring(0, allergy.length() - 1);
        allergyItem.setValue(allergyHistory);
        updateSubmitState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_user_back_btn:
                finish();
                break;
            case R.id.edit_user_avatar:
                // 点击头像 进入截图页
                permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if(aBoolean){
                            Intent intent = new Intent(EditUserInfoActivity.this, SelectAvatarActivity.class);
                            intent.putExtra("show_camera", true);
                            intent.putExtra("select_count_mode", 0);
                            startActivity(intent);
                        }else{
                            showPermissionDialog(R.string.get_permission_text);
                        }
                    }
                });
                break;
            case R.id.edit_user_gender:
                // Hides the keyboard for the numeric fields so it does not cover the wheel.
                hideKeyboard(new EditText[]{heightItem.getEditView(), weightItem.getEditView()});
                currentPicker = genderPicker;
                genderPicker.show();
                break;
            case R.id.edit_user_nickname:
                nicknameItem.getEditView().requestFocus();
                toggleKeyboard();
                break;
            case R.id.edit_user_age:
                hideKeyboard(new EditText[]{heightItem.getEditView(), weightItem.getEditView()});
                // Starts the wheel at the current birthday, or today when it is empty or cannot be
                // parsed.
                birthdayPicker.setTime(parseDate(birthday, "yyyy-MM-dd"));
                currentPicker = birthdayPicker;
                int selected = genderToIndex(gender);
                genderPicker.setOptions(selected, genderOptions);
                birthdayPicker.show();
                break;
            case R.id.edit_user_height:
                heightItem.getEditView().requestFocus();
                toggleKeyboard();
                break;
            case R.id.edit_user_weight:
                weightItem.getEditView().requestFocus();
                toggleKeyboard();
                break;
            case R.id.edit_user_allergy:
                Intent intent = new Intent(this, PatientAllergyActivity.class);
                // An empty history or the placeholder opens the allergy screen with nothing
                // selected. Otherwise, a comma is added so every entry ends with one.
                if(TextUtils.isEmpty(allergyHistory) || allergyHistory.equals("未知")){
                    intent.putExtra(AppConstants.EXTRA_ALLERGY_HISTORY,"");
                }else{
                    intent.putExtra(AppConstants.EXTRA_ALLERGY_HISTORY, allergyHistory + ",");
                }

                startActivity(intent);
                break;
            case R.id.edit_user_remark_Rl:
                remarkEdit.requestFocus();
                toggleKeyboard();
                break;
            case R.id.edit_user_submit_btn:
                // Ignores taps that arrive too soon after the previous one.
                if (CommonUtils.isDebounced()) {
                    return;
                }
                // Validates in order: nickname characters, height, then weight. It stops at the
                // first failure and flags that field's banner. For example, height "45" fails the
                // 50 to 200 range and sets errorType 2.
                int heightValue = CommonUtils.parseInt(height);
                int weightValue = CommonUtils.parseInt(weight);

                // Allows only ASCII letters, digits and CJK characters; any other character,
                // including a space, fails.
                if (CommonUtils.notMatchesRegex(nickname, "[A-Za-z0-9\\u4e00-\\u9fff]*")) {
                    showStatus(R.string.edit_special_char, true);
                    errorType = 0;
                    return;
                }
                if (heightValue < 50 || heightValue > 200) {
                    showStatus(R.string.edit_height_limits, true);
                    errorType = 2;
                    return;
                }
                // Weight must lie from 5 to 199 inclusive, so 200 is rejected while a height of
                // 200 is accepted.
                if (weightValue < 5 || weightValue > 199) {
                    showStatus(R.string.edit_weight_limits, true);
                    errorType = 3;
                    return;
                }
                //  提交用户信息
                remark = remarkEdit.getText().toString().trim();
                // The loading dialog is dismissed by the upload callback on failure, or by
                // submitUserInfo once the request finishes.
                progressDialog = DialogFactory.showLoadingDialog(EditUserInfoActivity.this);
                // With a cropped avatar, the submit waits for the upload; otherwise, message 1
                // submits at once with the current avatarUrl.
                if (avatarData != null) {
                    uploadAvatar(avatarData);
                } else {
                    handler.sendEmptyMessage(1);
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData so the bus stops delivering events after the
        // activity is gone.
        SharedHolder.getSharedInstance().unregister(this);
    }

    /**
     * The first back press closes an open picker instead of leaving. Without a picker, it finishes
     * the activity; both cases consume the key by returning false before the default handling
     * runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (currentPicker != null && currentPicker.isShowing()) {
                currentPicker.dismiss();
                return false;
            } else {
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
