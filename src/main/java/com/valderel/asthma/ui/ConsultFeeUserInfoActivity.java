/*
 * Collects a patient's name, gender, birthday, height, weight and allergy history for a paid
 * consultation, then submits them with question text and optional pictures passed in by the
 * launching Intent. onCreate reads the intent extras and builds the pickers. It then starts an
 * asynchronous upload-token request and pre-fills fields from the stored user record. Each text
 * edit, picker choice or allergy event re-runs the validity check that enables the submit button;
 * that check also copies the visible field values into the shared string fields. On submit, range
 * checks run first, any pictures are uploaded before the form is posted, and a successful post
 * updates the local user record, posts two bus events and closes the screen.
 */
package com.valderel.asthma.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.squareup.otto.Subscribe;
import com.healthcareinc.mywidgetlib.view.BasePickerView;
import com.healthcareinc.mywidgetlib.widget.TimePickerView;
import com.valderel.asthma.AppConstants;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.LoginNewData;
import com.valderel.asthma.beans.QiNiuTokenFromData;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.FinishOttoModel;
import com.valderel.asthma.ottomodel.ModifyUserOtto;
import com.valderel.asthma.upload.ImageUploader;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.ErrorMessages;
import com.valderel.asthma.view.EditPefItemView;
import com.valderel.asthma.view.SelectPefItemView;
import com.valderel.asthma.widget.GenderPicker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ConsultFeeUserInfoActivity extends BaseActivity implements View.OnClickListener {
    private Typeface typeface;
    private RelativeLayout titleBar;
    private TextView backButton;
    private TextView titleText;
    private EditPefItemView nameView;
    private SelectPefItemView genderView;
    private SelectPefItemView ageView;
    private EditPefItemView heightView;
    private EditPefItemView weightView;
    private SelectPefItemView allergyView;
    private Button submitButton;
    private TimePickerView birthdayPicker;
    private BasePickerView activePicker;
    private GenderPicker genderPicker;
    /**
     * Local picture paths to upload. initData replaces this list with the Intent extra, which is
     * null when the extra is absent, so later code checks for null.
     */
    private ArrayList<String> pictures = new ArrayList<>();
    /**
     * Index 0 is "女" and index 1 is "男"; parseGenderIndex relies on this order when it maps "M" to
     * 1.
     */
    private ArrayList<String> genderOptions = new ArrayList<>();
    private String nickname;
    /**
     * Holds the code "M" or "F", not the displayed label; it is set by the gender picker or by
     * fillUserInfo.
     */
    private String gender;
    private String height;
    private String weight;
    /**
     * Comma-separated allergy text with no trailing comma; the value "未知" keeps the form invalid.
     */
    private String allergyHistory;
    private String birthday;
    /**
     * Upload token; it stays null until the token request returns a successful body with error
     * code 0.
     */
    private String qiniuToken;
    private EventPost eventPost;
    private String content;
    private ImageUploader pictureUploader;

    /**
     * Current date parts read once in initViews; the year caps the birthday picker range.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initViews because the gender picker setup reads genderOptions
        // and the views use the loaded typeface. fillUserInfo runs last because it writes into the
        // views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consult_fee_user_info);
        initData();
        initViews();

        // The request is asynchronous, so qiniuToken is filled in later by its callback, not by
        // the time this method returns.
        fetchQiniuToken();
        if (userInfo != null) {
            fillUserInfo(userInfo);
        }
    }

    private void initData() {
        eventPost = new EventPost();
        eventPost.busRegister(this);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/text_otf.otf");
        // Replaces the empty list created at the field declaration.
        pictures = getIntent().getStringArrayListExtra("pictures");
        content = getIntent().getStringExtra("content");
        genderOptions.add("女");
        genderOptions.add("男");
        pictureUploader = new ImageUploader(this);
    }

    private void initViews() {
        titleBar = (RelativeLayout) findViewById(R.id.cf_user_title);

        backButton = (TextView) titleBar.findViewById(R.id.title_noBtn_back);
        titleText = (TextView) titleBar.findViewById(R.id.title_noBtn_textView);

        nameView = (EditPefItemView) findViewById(R.id.cf_user_fullName);
        genderView = (SelectPefItemView) findViewById(R.id.cf_user_gender);
        ageView = (SelectPefItemView) findViewById(R.id.cf_user_age);
        heightView = (EditPefItemView) findViewById(R.id.cf_user_height);
        weightView = (EditPefItemView) findViewById(R.id.cf_user_weight);
        allergyView = (SelectPefItemView) findViewById(R.id.cf_user_allergy);
        submitButton = (Button) findViewById(R.id.cf_submit_btn);
        birthdayPicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);

        birthdayPicker.setButtonColors(R.color.user_birthday_wheel_cancel, R.color.user_birthday_wheel_ok);
        birthdayPicker.setWheelColors(R.color.user_birthday_wheel_center_text, R.color.user_birthday_wheel_out_text, R.color.user_birthday_wheel_background);
        birthdayPicker.setCyclic(false);
        birthdayPicker.setCancelable(true);

        // Integer.valueOf turns each formatted part into a number, e.g. month "07" becomes 7.
        currentYear = Integer.valueOf(CommonUtils.formatCurrentTime("yyyy"));
        currentMonth = Integer.valueOf(CommonUtils.formatCurrentTime("MM"));
        currentDay = Integer.valueOf(CommonUtils.formatCurrentTime("dd"));

        // The wheel offers years from 1900 up to and including the current year.
        birthdayPicker.setRange(1900, currentYear);

        birthdayPicker.setOnDateSelectListener(new TimePickerView.OnDateSelectListener() {
            @Override
            public void onDateSelected(Date date) {
                // A date picked at or near today is replaced by today's date (see formatBirthday).
                // The text shown in ageView is what isInputValid later reads back as birthday.
                ConsultFeeUserInfoActivity.this.birthday = formatBirthday(date, "yyyy-MM-dd");
                com.orhanobut.logger.Logger.d("出生日期 ： " + ConsultFeeUserInfoActivity.this.birthday);
                ageView.setValue(birthday);
                refreshSubmitState();
            }
        });

        genderPicker = new GenderPicker(this);
        // gender is still null on this first call, so parseGenderIndex returns 0 and the wheel
        // starts on "女".
        int position = parseGenderIndex(gender);

        genderPicker.setOptions(position, genderOptions);
        genderPicker.setColors(R.color.user_birthday_wheel_background,
                R.color.user_birthday_wheel_center_text,
                R.color.user_birthday_wheel_out_text,
                R.color.user_birthday_wheel_cancel,
                R.color.user_birthday_wheel_ok);

        genderPicker.setCyclic(false);

        genderPicker.setOnGenderSelectListener(new GenderPicker.GenderSelectListener(){

            @Override
            public void onGenderSelect(String female) {
                if (female.equals("男")) {
                    gender = "M";
                } else if (female.equals("女")) {
                    gender = "F";
                }

                genderView.setValue(female);
                refreshSubmitState();
            }
        });

        // Height and weight accept digits only, which is why onClick can parse them as ints.
        nameView.setInputType(InputType.TYPE_CLASS_TEXT);

        ageView.setTypeface(typeface);

        heightView.setInputType(InputType.TYPE_CLASS_NUMBER);
        heightView.setTypeface(typeface);

        weightView.setInputType(InputType.TYPE_CLASS_NUMBER);
        weightView.setTypeface(typeface);

        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        weightView.setOnClickListener(this);
        weightView.setOnClickListener(this);
        ageView.setOnClickListener(this);
        allergyView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        genderView.setOnClickListener(this);

        titleText.setText(R.string.title_cf_user_text);

        // Each of these four watchers re-runs validation on every keystroke, so the submit button
        // tracks the current field contents.
        nameView.getEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ageView.getEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        heightView.getEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        weightView.getEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void refreshSubmitState() {
        if (isInputValid()) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Besides returning the result, this refreshes nickname, birthday, weight and height from the
     * views. gender and allergyHistory are not read from views; they come only from the picker,
     * the bus event or fillUserInfo.
     */
    private boolean isInputValid() {
        nickname = nameView.getValue();
        birthday = ageView.getValue();
        weight = weightView.getValue();
        height = heightView.getValue();

        // Example: all fields filled but allergyHistory "鼻炎,未知" gives false, because any
        // occurrence of "未知" fails the check.
        boolean isValid = !TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(gender)
                && !TextUtils.isEmpty(birthday) && !TextUtils.isEmpty(height)
                && !TextUtils.isEmpty(weight) && !TextUtils.isEmpty(allergyHistory) && !allergyHistory.contains("未知");

        return isValid;
    }

    // Dates that are not clearly in the past fall back to the current date.
    private String formatBirthday(Date d, String format) {
        String birthday = "";

        if (d.getTime() + 84960000L >= (System.currentTimeMillis())) {
            return CommonUtils.formatCurrentTime(format);
        } else {
            birthday = new SimpleDateFormat(format).format(d);
            return TextUtils.isEmpty(birthday) ? "" : birthday;
        }
    }

    private void fetchQiniuToken() {
        ApiClient.getInstance(this).fetchQiNiuToken(new Callback<QiNiuTokenFromData>() {
            @Override
            public void onResponse(Call<QiNiuTokenFromData> call, Response<QiNiuTokenFromData> response) {
                // Error responses, a non-zero error code and network failures all leave qiniuToken
                // untouched.
                if (response.isSuccessful()) {
                    QiNiuTokenFromData data = response.body();
                    int errNo = CommonUtils.parseInt(data.errorCode);
                    if (errNo == 0) {
                        qiniuToken = data.token;
                    }
                }
            }

            @Override
            public void onFailure(Call<QiNiuTokenFromData> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * An empty gender gives 0 and "M" gives 1. Any other non-empty value gives 0 while options
     * exist; -1 is returned only if genderOptions is null or empty.
     */
    private int parseGenderIndex(String gender) {
        int index = 0;

        if (TextUtils.isEmpty(gender)) {
            return index;
        }

        if (genderOptions != null && genderOptions.size() > 0) {
            if (gender.equals("M")) {
                index = 1;
                return index;
            }

            index = 0;
            return index;
        }

        index = -1;
        return index;
    }

    /**
     * An empty argument or unparseable text yields the current time, so the birthday picker opens
     * on today instead of failing.
     */
    private Date parseDate(String date, String pattern) {
        Date d;

        if (TextUtils.isEmpty(date) || TextUtils.isEmpty(pattern)) {
            d = new Date(System.currentTimeMillis());
            return d;
        }

        SimpleDateFormat format = new SimpleDateFormat(pattern);

        try {
            d = format.parse(date);
        } catch (ParseException e) {
            d = new Date(System.currentTimeMillis());
            e.printStackTrace();
        }

        return d;
    }

    @Subscribe
    public void getPatientAllergyHistory(StringBuffer allergy) {
        String content = allergy.toString();
        allergyHistory = content.substring(0, content.length() - 1);
        allergyView.setValue(allergyHistory);
        refreshSubmitState();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.title_noBtn_back:
                finish();
                break;

            case R.id.cf_submit_btn:
                // Rapid repeat taps return here, before any validation or network work.
                if (CommonUtils.isDebounced()) {
                    return;
                }

                // These locals shadow the fields. Only the int copies are range-checked; the
                // original strings in the fields are what gets submitted.
                int height = CommonUtils.parseInt(this.height);
                int weight = CommonUtils.parseInt(this.weight);

                // Rejects names containing anything other than ASCII letters, digits and CJK
                // ideographs; emptiness is already ruled out by isInputValid.
                if (!CommonUtils.matchesRegex(nickname, "[A-Za-z0-9\\u4e00-\\u9fff]*")) {
                    showToastRes(R.string.edit_special_char);
                    return;
                }

                // Bounds are inclusive: 50 and 200 pass, while 49 or 201 show the height-limit
                // toast.
                if (height < 50 || height > 200) {
                    showToastRes(R.string.edit_height_limits);
                    return;
                }

                // Bounds are inclusive: 5 and 199 pass, while 200 shows the weight-limit toast.
                if (weight < 5 || weight > 199) {
                    showToastRes(R.string.edit_weight_limits);
                    return;
                }

                // Each completion callback below dismisses this loading state, including upload
                // failure and HTTP errors.
                showLoading();

                // Question type "2" is sent when pictures exist and "1" when they don't. In the
                // picture case the upload must finish before the post, because the post needs the
                // uploaded file names.
                if (pictures != null && pictures.size() > 0) {
                    pictureUploader.upload(qiniuToken, pictures, new ImageUploader.UploadCallback() {
                        @Override
                        public void onFailure(ResponseInfo error, JSONObject response) {
                            dismissLoadingIfShowing();
                            showToast("图片上传失败");
                        }

                        @Override
                        public void onSuccess(ArrayList<String> picNames) {
                            // relation, week and projectNo are sent as empty strings from this
                            // screen.
                            submitUserInfo(buildPictureUrls(picNames), content, String.valueOf(2), "", nickname, ConsultFeeUserInfoActivity.this.height, ConsultFeeUserInfoActivity.this.weight, gender, "", allergyHistory, "", birthday);
                        }
                    });
                } else {
                    submitUserInfo("", content, String.valueOf(1), "", nickname, ConsultFeeUserInfoActivity.this.height, ConsultFeeUserInfoActivity.this.weight, gender, "", allergyHistory, "", birthday);
                }

                break;

            case R.id.cf_user_allergy:
                Intent intent = new Intent(this, CfAllergyActivity.class);

                // An existing history is passed with a trailing comma, matching the trailing
                // separator that getPatientAllergyHistory strips from the result.
                if (TextUtils.isEmpty(allergyHistory) || allergyHistory.equals("未知")) {
                    intent.putExtra(AppConstants.ALLERGY_HISTORY, "");
                } else {
                    intent.putExtra(AppConstants.ALLERGY_HISTORY, allergyHistory + ",");
                }

                startActivity(intent);
                break;

            case R.id.cf_user_age:
                hideKeyboard(heightView.getEditView(), weightView.getEditView(), nameView.getEditView());
                // Opens the wheel on the stored birthday, or on today when none parses.
                birthdayPicker.setTime(parseDate(birthday, "yyyy-MM-dd"));
                activePicker = birthdayPicker;
                int genderIndex = parseGenderIndex(gender);

                genderPicker.setOptions(genderIndex, genderOptions);
                birthdayPicker.show();
                break;

            case R.id.cf_user_gender:
                hideKeyboard(heightView.getEditView(), weightView.getEditView(), nameView.getEditView());
                activePicker = genderPicker;
                genderPicker.show();
                break;

            case R.id.cf_user_fullName:
                nameView.getEditView().requestFocus();
                toggleKeyboard();
                break;

            case R.id.cf_user_height:
                heightView.getEditView().requestFocus();
                toggleKeyboard();
                break;

            case R.id.cf_user_weight:
                weightView.getEditView().requestFocus();
                toggleKeyboard();
                break;
        }
    }

    private String buildPictureUrls(List<String> names) {
        // Prefixes each uploaded name with a fixed base URL and joins them with commas, without a
        // trailing comma. For example, ["a.jpg","b.jpg"] gives "<base>a.jpg,<base>b.jpg". An empty
        // list gives "".
        StringBuffer buffer = new StringBuffer();
        int len = names.size();

        if (len <= 0) {
            return "";
        }

        for (int i = 0; i < len; i++) {
            buffer.append(i == (len - 1)
                    ? "https://files.app.example/" + names.get(i)
                    : "https://files.app.example/" + names.get(i) + ",");
        }

        return buffer.toString();
    }

    /**
     * The arguments are passed positionally to createPayPostMsg, so their order here must match
     * that method's parameter order.
     */
    private void submitUserInfo(String pictures, String content, String questType, String relation,
                                String nickname, String height, String weight, String gender,
                                String week, String allergyHis, String projectNo, String birthday) {

        ApiClient.getInstance(this).createPayPostMsg(pictures, content, questType, relation, nickname, height, weight, gender, week, allergyHis, projectNo, birthday,
                new Callback<LoginNewData>() {
                    @Override
                    public void onResponse(Call<LoginNewData> call, Response<LoginNewData> response) {
                        // Dismissed before checking the response, so a non-successful HTTP status
                        // clears the loading state but shows no message.
                        dismissLoadingIfShowing();

                        if (response.isSuccessful()) {
                            LoginNewData data = response.body();
                            int errorCode = CommonUtils.parseInt(data.errorCode);

                            if (errorCode == 0) {
                                // On success the local user record is updated from the response.
                                // Both bus events are posted before this screen finishes.
                                userDao.updateEditUserInfo(data);
                                eventPost.postObject(new ModifyUserOtto());
                                eventPost.postObject(new FinishOttoModel());
                                finish();
                            } else {
                                showToast(ErrorMessages.getErrorMessage(data));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginNewData> call, Throwable t) {
                        dismissLoadingIfShowing();
                        showToast(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode));
                    }
                });
    }

    /**
     * Copies stored profile values into both the fields and the views. Height and weight are shown
     * only when they parse above 0, and allergy text is shown only when it is not "未知"; the fields
     * keep the raw values either way.
     */
    private void fillUserInfo(UserInfoDbModel userInfo) {
        if (userInfo == null) {
            return;
        }

        nickname = userInfo.getNickname();
        nameView.setValue(nickname);
        birthday = userInfo.getBirthday();

        if (!TextUtils.isEmpty(birthday)) {
            ageView.setValue(birthday);
        }

        height = userInfo.getHeight();

        if (CommonUtils.parseInt(height) > 0) {
            heightView.setValue(height);
        }

        weight = userInfo.getWeight();

        if (CommonUtils.parseInt(weight) > 0) {
            weightView.setValue(weight);
        }

        allergyHistory = userInfo.getAllergyHis();
        if (!TextUtils.isEmpty(allergyHistory) && !allergyHistory.equals("未知")) {
            allergyView.setValue(allergyHistory);
        }

        gender = userInfo.getGender();
        // The gender label is shown only when height or weight parses above 0. "F" shows "女" and
        // any other code shows "男", although gender itself is stored regardless.
        if (!TextUtils.isEmpty(gender) && ((CommonUtils.parseInt(height) > 0) ||
                (CommonUtils.parseInt(weight) > 0))) {
            if (gender.equals("F")) {
                genderView.setValue("女");
            } else {
                genderView.setValue("男");
            }
        }

        // Runs validation once so a complete stored profile enables submit without any edit.
        refreshSubmitState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops bus events from reaching this instance after it is destroyed.
        eventPost.busUnregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press is handled: it closes whichever picker is showing, and
        // otherwise finishes the screen. Both paths return false, and held-key repeats fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (activePicker != null && activePicker.isShowing()) {
                activePicker.dismiss();
                return false;
            }
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
