/*
 * Lets the user enter gender, birth date, height and weight, shows a live predicted PEF from them,
 * and submits them to the server. loadUserData runs first in onCreate to fill the fields from
 * userInfo and to build the typeface and gender options; initViews then uses those values to
 * prefill the form and wire up the two pickers and the text watchers. Every input change writes
 * the matching field, recomputes the PEF with CommonUtils.calculatePef, shows it through
 * showResult, and refreshes the submit button. On submit, the same calculation gates the request,
 * and the server reply updates the local user record and posts the new PEF.
 */
package com.valderel.asthma.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.healthcareinc.mywidgetlib.picker.BasePicker;
import com.healthcareinc.mywidgetlib.widget.TimePickerView;
import com.orhanobut.logger.Logger;
import com.valderel.asthma.R;
import com.valderel.asthma.beans.LoginNewData;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.view.EditPefItemView;
import com.valderel.asthma.view.SelectPefItemView;
import com.valderel.asthma.widget.GenderPicker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GetDefPefActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Receives the computed PEF and predicted FEV1 after a successful submit.
     */
    private EventPost eventPost;
    private TextView backButton;// 返回
    private ImageView titleButton;// 教程
    private TextView resultText;// pef显示
    private TextView errorMsgText;// 错误提示
    private SelectPefItemView genderItem;
    private SelectPefItemView ageItem;
    private EditPefItemView heightItem;
    private EditPefItemView weightItem;
    private Button submitButton;
    private Typeface typeface;

    // 生日，出生日期
    private Date birthDate;
    private String birthday;
    // 性别
    private String gender;
    // 身高
    private String height;
    // 体重
    private String weight;

    /**
     * Index 0 is the female label and index 1 the male label, so getGenderIndex must keep this
     * order.
     */
    private ArrayList<String> genderOptions = new ArrayList<String>();

    // 今年、当前月、天
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    // 出生年月选择
    private TimePickerView birthdayPicker;
    private GenderPicker genderPicker;
    /**
     * Whichever picker was opened last, so onKeyDown can dismiss it on back.
     */
    private BasePicker currentPicker;

    /**
     * 格式化时间
     */
    private String formatDate(Date date, String template) {
        // 不早于约一天前的日期按当前时间格式化
        if (date.getTime() + 84960000L >= System.currentTimeMillis()) {
            // A date inside the 84960000 ms window before now is not formatted itself; the current
            // clock is formatted with the template instead, so picking today yields today's date
            // string.
            return CommonUtils.formatCurrentTime(template);
        }

        SimpleDateFormat formatter = new SimpleDateFormat(template);
        String format = formatter.format(date);

        return TextUtils.isEmpty(format) ? "" : format;
    }

    /**
     * 字符串转date
     */
    private Date parseDate(String time, String template) {
        // Empty input and unparseable text both fall back to the current time, so birthDate is
        // never null and getAge always has a date to work with.
        if (TextUtils.isEmpty(time) || TextUtils.isEmpty(template)) {
            return new Date(System.currentTimeMillis());
        }

        DateFormat formatter = new SimpleDateFormat(template);
        Date date = null;

        try {
            date = formatter.parse(time);
            return date;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return new Date(System.currentTimeMillis());
    }

    /**
     * 显示错误提醒
     */
    private void showErrorMessage(String msg) {
        // The text is replaced only while the label is hidden; if a message is already showing,
        // the new one is not displayed until it hides.
        if (errorMsgText.getVisibility() == View.INVISIBLE) {
            errorMsgText.setVisibility(View.VISIBLE);
            errorMsgText.setText(msg);
        }

        // 3秒后消失
        Handler handler = new Handler();
        // Each call posts its own hide task, so several quick calls each hide the label 3000 ms
        // after their own call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (errorMsgText.getVisibility() == View.VISIBLE) {
                    errorMsgText.setVisibility(View.INVISIBLE);
                }
            }
        }, 3000);
    }

    /**
     * 提交def pef
     */
    private void submitDefPef(String gender, String birthday, String height, String weight) {

        // The loading state is dismissed in both callbacks, including the error-code branch.
        showLoading();

        ApiClient.getInstance(this).modifyPefInfo(gender, birthday, height, weight, new Callback<LoginNewData>() {
            @Override
            public void onResponse(Call<LoginNewData> call, Response<LoginNewData> response) {
                // When response.isSuccessful() is false, nothing is shown to the user; only the loading state
                // is dismissed.
                if (response.isSuccessful()) {
                    LoginNewData data = response.body();

                    // errorCode is a string in the body; only a parsed value of 0 counts as
                    // success, and any other value shows the server message or the fallback text.
                    int errorCode = CommonUtils.parseInt(data.errorCode);
                    if (errorCode == 0) {
                        // The local user record is updated before the event is posted and the
                        // screen closes, so later readers of userDao see the submitted values.
                        userDao.updateEditUserInfo(data);
                        eventPost.setDefPefEvent(CommonUtils.calculatePef(data.gender, data.age, data.height, data.weight),
                                CommonUtils.parseFloat(data.predictFEV1));
                        showToastRes(R.string.send_success_text);
                        // 结束
                        finish();
                    } else {
                        showErrorMessage(TextUtils.isEmpty(data.errorMsg) ? "请正确填写患者信息" : data.errorMsg);
                    }

                }
                dismissLoadingIfShowing();
            }

            @Override
            public void onFailure(Call<LoginNewData> call, Throwable t) {
                dismissLoadingIfShowing();
                showToast("网络异常");
            }
        });
    }

    /**
     * 性别对应的选项位置
     */
    private int getGenderIndex(String gender) {
        // Returns -1 only when the option list is empty; initViews calls this after loadUserData
        // has added both labels.
        if (genderOptions == null || genderOptions.size() <= 0) {
            return -1;
        }

        // "M" maps to the male label at index 1; "F" and any other value select index 0.
        if (gender.equals("M")) {
            return 1;
        }

        if (gender.equals("F")) {
            return 0;
        }

        return 0;
    }

    /**
     * 显示pef结果
     */
    private void showResult(int pef) {
        // Zero and negative results show "--"; callers cast to int first, so 412.8 is shown as
        // 412.
        if (pef > 0) {
            resultText.setText(String.valueOf(pef));
        } else {
            resultText.setText("--");
        }
    }

    /**
     * Must run before initViews, which reads these fields, the typeface, currentYear and
     * genderOptions.
     */
    private void loadUserData() {
        // 性别
        gender = userInfo.getGender();
        // 出生日期
        birthday = userInfo.getBirthday();
        // 身高
        height = userInfo.getHeight();
        // 体重
        weight = userInfo.getWeight();

        // 初始化时间
        birthDate = parseDate(birthday, "yyyy-MM-dd");

        // 系统时间
        currentYear = Integer.valueOf(CommonUtils.formatCurrentTime("yyyy"));
        currentMonth = Integer.valueOf(CommonUtils.formatCurrentTime("MM"));
        currentDay = Integer.valueOf(CommonUtils.formatCurrentTime("dd"));
        // Loaded once here and applied to the result, age, height and weight views in initViews.
        typeface = Typeface.createFromAsset(this.getAssets(), "fonts/text_otf.otf");
        // 性别选择
        genderOptions.add("女");
        // Order matters: the gender picker returns these labels, and getGenderIndex assumes female
        // at 0 and male at 1.
        genderOptions.add("男");
    }

    private void initViews() {
        // 返回
        backButton = (TextView) findViewById(R.id.get_def_pef_back);
        backButton.setOnClickListener(this);

        // 引导
        titleButton = (ImageView) findViewById(R.id.get_def_title_btn);
        titleButton.setOnClickListener(this);

        // 错误提示
        errorMsgText = (TextView) findViewById(R.id.get_def_pef_error_msg);
        // PEF显示
        resultText = (TextView) findViewById(R.id.get_def_pef_result);
        resultText.setTypeface(typeface);

        // 性别
        genderItem = (SelectPefItemView) findViewById(R.id.get_def_pef_gender);
        genderItem.setOnClickListener(this);
        // The gender label is prefilled only when the stored height also parses to a positive
        // number, so a stored gender with no height leaves the item blank.
        if (!TextUtils.isEmpty(gender) && CommonUtils.parseInt(height) > 0) {
            genderItem.setValue(gender.equals("M") ? "男" : "女");
        }

        // 年龄
        ageItem = (SelectPefItemView) findViewById(R.id.get_def_pef_age);
        ageItem.setOnClickListener(this);
        ageItem.setTypeface(typeface);
        if (!TextUtils.isEmpty(birthday)) {
            ageItem.setValue(birthday);
        }

        // 身高
        heightItem = (EditPefItemView) findViewById(R.id.get_def_pef_height);
        heightItem.setOnClickListener(this);
        // 设置输入类型
        heightItem.setInputType(InputType.TYPE_CLASS_NUMBER);
        heightItem.setTypeface(typeface);
        // Zero, empty or non-numeric stored values leave the field blank instead of showing "0".
        if (CommonUtils.parseInt(height) > 0) {
            heightItem.setValue(height);
        }

        // 体重
        weightItem = (EditPefItemView) findViewById(R.id.get_def_pef_weight);
        weightItem.setOnClickListener(this);
        // 设置输入类型
        weightItem.setInputType(InputType.TYPE_CLASS_NUMBER);
        weightItem.setTypeface(typeface);
        if (CommonUtils.parseInt(weight) > 0) {
            weightItem.setValue(weight);
        }

        // 提交按钮
        submitButton = (Button) findViewById(R.id.get_def_submit_btn);
        submitButton.setOnClickListener(this);

        // 出生年月
        birthdayPicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        // Not cancelable and cyclic; years run from 1900 up to the current year computed in
        // loadUserData.
        birthdayPicker.setButtonColors(R.color.get_pef_wheel_cancel, R.color.get_pef_wheel_ok);
        birthdayPicker.setWheelColors(R.color.get_pef_wheel_center_text, R.color.get_pef_wheel_out_text, R.color.get_pef_wheel_background);
        birthdayPicker.setCancelable(false);
        birthdayPicker.setCyclic(true);
        birthdayPicker.setRange(1900, currentYear);
        birthdayPicker.setOnDateSelectListener(new TimePickerView.OnDateSelectListener() {
            @Override
            public void onDateSelected(Date date) {
                // Both the Date and its string form are kept: birthDate feeds getAge for the PEF,
                // and birthday is sent to the server and shown in the age item.
                birthDate = date;
                birthday = formatDate(date, "yyyy-MM-dd");
                Logger.d("get pef 出生日期 ： " + birthday + " age is " + CommonUtils.getAge(birthDate));
                ageItem.setValue(birthday);

                // Uses the current gender, height and weight fields together with the new age, so
                // the shown PEF always reflects every input entered so far.
                showResult((int) CommonUtils.calculatePef(gender, String.valueOf(CommonUtils.getAge(birthDate)), height, weight));
                updateSubmitButton();
            }
        });

        // 选择性别
        genderPicker = new GenderPicker(this);
        // Preselects the wheel from the stored gender code: for example, "M" gives index 1, the
        // male label.
        int genderIndex = getGenderIndex(gender);
        genderPicker.setOptions(genderIndex, genderOptions);
        genderPicker.setColors(R.color.get_pef_wheel_background, R.color.get_pef_wheel_center_text, R.color.get_pef_wheel_out_text,
                R.color.get_pef_wheel_cancel, R.color.get_pef_wheel_out_text);
        genderPicker.setCancelable(false);
        genderPicker.setOnGenderSelectListener(new GenderPicker.GenderSelectListener() {
            @Override
            public void onGenderSelect(String gender) {
                // Converts the displayed label back to the M/F code the server and calculatePef
                // use; the outer field is written explicitly because the parameter has the same
                // name.
                if (gender.equals("男")) {
                    GetDefPefActivity.this.gender = "M";
                } else if (gender.equals("女")) {
                    GetDefPefActivity.this.gender = "F";
                }

                genderItem.setValue(gender);
                showResult((int) CommonUtils.calculatePef(GetDefPefActivity.this.gender, String.valueOf(CommonUtils.getAge(birthDate)), height, weight));
                updateSubmitButton();
            }
        });

        // 身高
        heightItem.getEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The height field is updated from the edited text, and the PEF is recomputed from
                // it on every keystroke.
                updateSubmitButton();
                height = s.toString();
                showResult((int) CommonUtils.calculatePef(gender, String.valueOf(CommonUtils.getAge(birthDate)), height, weight));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 体重
        weightItem.getEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
                weight = s.toString();
                showResult((int) CommonUtils.calculatePef(gender, String.valueOf(CommonUtils.getAge(birthDate)), height, weight));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 初始化，显示默认PEF
        showResult((int) CommonUtils.calculatePef(gender, String.valueOf(CommonUtils.getAge(birthDate)), height, weight));
        // 更新按钮

        updateSubmitButton();
    }

    /**
     * 判断表单是否完成
     */
    private boolean isFormComplete() {
        // 出生年月、身高
        birthday = ageItem.getValue();
        // Besides checking, this overwrites the birthday and height fields with whatever the views
        // currently hold; weight is not checked here and is only validated by the PEF check on
        // submit.
        height = heightItem.getValue();

        // 输入是否完整
        return !(TextUtils.isEmpty(gender) || TextUtils.isEmpty(height) || TextUtils.isEmpty(birthday));
    }

    /**
     * 更新提交按钮可用性
     */
    private void updateSubmitButton() {
        // The button is enabled only when gender, height and birthday are all non-empty.
        if (isFormComplete()) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_def_pef);
        eventPost = new EventPost();
        // Order matters: initViews reads the fields that loadUserData fills.
        loadUserData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Opening a picker hides the soft keyboard first so it does not cover the wheel.
        switch (v.getId()) {
            case R.id.get_def_pef_back:
                finish();
                break;
            case R.id.get_def_title_btn:
                openActivity(PefTipsActivity.class);
                break;
            case R.id.get_def_pef_gender:
                //选择性别
                hideSoftInput(heightItem.getEditView());
                currentPicker = genderPicker;
                genderPicker.show();
                break;
            case R.id.get_def_pef_age:
                //年龄
                hideSoftInput(heightItem.getEditView());
                currentPicker = birthdayPicker;
                // Starts the wheel at the current birthday, or at today when birthday is empty or
                // unparseable.
                birthdayPicker.setTime(parseDate(birthday, "yyyy-MM-dd"));
                birthdayPicker.show();
                break;
            case R.id.get_def_pef_height:
                //身高
                heightItem.getEditView().requestFocus();
                toggleKeyboard();
                break;
            case R.id.get_def_submit_btn:
                // 提交
                // 数据验证
                if (CommonUtils.calculatePef(gender, String.valueOf(CommonUtils.getAge(birthDate)), height, weight) < 0) {
                    // A negative PEF from calculatePef marks the inputs as invalid, so no request
                    // is sent.
                    showErrorMessage("请正确填写患者信息");
                    return;
                }

                // Sends the raw field strings; gender is the M/F code, not the displayed label.
                submitDefPef(gender, birthday, height, weight);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // On the first back press (no key repeat), an open picker is closed; otherwise the
            // screen finishes, and repeated back events go to the superclass.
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
