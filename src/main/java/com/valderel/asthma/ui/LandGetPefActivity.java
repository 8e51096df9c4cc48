/*
 * Collects gender, birth date, height and weight, shows a live predicted value from
 * CommonUtils.calculatePef, and submits the four fields to the server. onCreate runs initData,
 * which loads the stored profile, the current date and the font, and then initViews, which binds
 * the widgets, the birthday picker and the text watchers. Each of these inputs writes back into
 * the gender, birthday, height or weight field and recomputes the preview. The confirm click
 * recomputes once more and calls submitInfo only for a non-negative value. A successful reply
 * updates the local user record, hands the PEF and FEV1 figures to EventPost and closes the screen
 * after a short delay. pefType, read from the launching intent, only changes the texts and which
 * parts of the layout are visible.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.healthcareinc.mywidgetlib.picker.PickerController;
import com.healthcareinc.mywidgetlib.widget.TimePickerView;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.LoginNewData;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.ErrorMessages;
import com.valderel.asthma.view.EditPefItemView;
import com.valderel.asthma.view.LandPefTipsDialog;
import com.valderel.asthma.view.SelectPefItemView;
import com.valderel.asthma.widget.RadioButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 根据性别、出生日期、身高和体重计算预计PEF / FEV1 并提交
 */

public class LandGetPefActivity extends BaseActivity implements View.OnClickListener{
    private TextView backButton;
    private TextView confirmButton;
    private TextView errorMsgView;
    /**
     * Shows the preview as a whole number, or "--" when it is not positive; see showResult.
     */
    private TextView resultView;

    // 年龄
    private SelectPefItemView ageItem;
    // 身高
    private EditPefItemView heightItem;
    private EditPefItemView weightItem;

    // 性别
    private RadioButton maleRadio;
    private RadioButton femaleRadio;

    private ImageView tipsImage;

    // 性别
    private String gender;
    /**
     * Height and weight hold raw text, from the profile or the edit fields, and are passed to
     * calculatePef unparsed.
     */
    private String height;
    private String weight;
    /**
     * birthDate feeds CommonUtils.getAge for every preview, while birthday is its yyyy-MM-dd text,
     * which is validated and submitted.
     */
    private Date birthDate;
    private String birthday;
    private Typeface typeface;
    private ArrayList<String> genderOptions = new ArrayList<String>();

    /**
     * Created in onCreate before initViews; submitInfo uses it to pass on the new PEF and FEV1
     * values.
     */
    private EventPost eventPost;

    // 当前的picker
    private PickerController activePicker;
    /**
     * The only picker this screen creates; clicking the age row makes it activePicker, so
     * onKeyDown can dismiss it.
     */
    private TimePickerView birthdayPicker;

    // 0 是pef, 1 是fev1
    private int pefType = 0;

    private RelativeLayout pefLayout;
    private TextView tipsView;

    /**
     * These hold today's year, month and day, not the birth date; birthYear is the upper bound of
     * the picker's year range.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;

    /**
     * Built in initViews for PEF or FEV1 according to pefType and shown when the tips image is
     * tapped.
     */
    private LandPefTipsDialog tipsDialog;

    private TextView titleView;
    private TextView downTipsView;
    private TextView unitView;

    /**
     * Formats date with the given pattern. When date plus the fixed 84960000 ms offset reaches the
     * current time, today's date is formatted instead, so a date later than now minus that offset,
     * including any future date, yields today's text.
     */
    private String formatDate(Date date, String format) {
        String dateString = "";
        if (date.getTime() + 84960000L >= System.currentTimeMillis()) {
            dateString = CommonUtils.formatCurrentTime(format);
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            dateString = simpleDateFormat.format(date);
            if (TextUtils.isEmpty(dateString)) {
                dateString = "";
            }
        }
        return dateString;
    }

    /**
     * Never returns null: an empty string or pattern, or text that fails to parse, gives the
     * current time, so birthDate and the picker always get a date.
     */
    private Date parseDate(String dateStr, String tempFormat) {
        if (TextUtils.isEmpty(dateStr) || TextUtils.isEmpty(tempFormat)) {
            return new Date(System.currentTimeMillis());
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(tempFormat);
        try {
            return simpleDateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date(System.currentTimeMillis());
    }

    /**
     * The two calls keep exactly one of the pair marked.
     */
    private void selectRadio(RadioButton checkedButton, RadioButton anotherButton) {
        checkedButton.setRSelected(true);
        anotherButton.setRSelected(false);
    }

    /**
     * Shows the loading indicator before the request; each callback path below dismisses it.
     */
    private void submitInfo(final String gender, final String birthday, final String height, final String weight) {
        showLoading();
        ApiClient.getInstance(this).modifyPefInfo(gender, birthday, height, weight, new Callback<LoginNewData>() {
            @Override
            public void onResponse(Call<LoginNewData> call, Response<LoginNewData> response) {
                // A non-2xx HTTP reply shows no message; it only dismisses the loading indicator
                // below.
                if (response.isSuccessful()) {
                    LoginNewData loginNewData = response.body();
                    // errorCode 0 means success. The stored user is updated from the reply, and
                    // PEF is recomputed from the gender, age, height and weight the server
                    // returned rather than from the local fields.
                    if (CommonUtils.parseInt(loginNewData.errorCode) == 0) {
                        userDao.updateEditUserInfo(loginNewData);
                        double pefValue = CommonUtils.calculatePef(loginNewData.gender, loginNewData.age, loginNewData.height, loginNewData.weight);
                        // FEV1 is not computed locally; it comes as predictFEV1 text in the reply,
                        // and parseFloat turns it into the value posted.
                        float fev1Value = CommonUtils.parseFloat(loginNewData.predictFEV1);
                        eventPost.setDefPefEvent(pefValue, fev1Value);
                        showToastRes(R.string.send_success_text);
                        // The screen stays up for 1500 ms after the success toast before it
                        // finishes, while the loading indicator is dismissed at once below.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1500);

                    } else {
                        // Any other code shows the message ErrorMessages builds from the reply and
                        // leaves the screen open for another try.
                        String errorMsg = ErrorMessages.getErrorMessage(loginNewData);
                        showToast(errorMsg);
                    }
                }
                dismissLoadingIfShowing();
            }

            @Override
            public void onFailure(Call<LoginNewData> call, Throwable error) {
                // On a network failure, loading is dismissed and a generic network error message
                // is shown.
                dismissLoadingIfShowing();
                showToast(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode));
            }
        });
    }

    /**
     * Callers cast the double to int, so a preview of 412.7 shows "412"; 0 or any negative value
     * shows "--".
     */
    private void showResult(int result) {
        if (result > 0) {
            resultView.setText(String.valueOf(result));
        } else {
            resultView.setText("--");
        }
    }

    /**
     * Must run before initViews, which uses pefType, the profile fields, birthYear and the
     * typeface set here.
     */
    private void initData() {
        // 0 selects the PEF texts and 1 selects FEV1; other values leave the layout's own texts.
        pefType = getIntent().getIntExtra("land_get_pef_type", 0);
        gender= userInfo.getGender();
        birthday = userInfo.getBirthday();
        height = userInfo.getHeight();
        weight = userInfo.getWeight();

        // An empty or malformed stored birthday falls back to the current time through parseDate.
        birthDate = parseDate(birthday, "yyyy-MM-dd");
        String yearStr = CommonUtils.formatCurrentTime("yyyy");
        String monthStr = CommonUtils.formatCurrentTime("MM");
        String dayStr = CommonUtils.formatCurrentTime("dd");
        birthYear = Integer.valueOf(yearStr);
        birthMonth = Integer.valueOf(monthStr);
        birthDay= Integer.valueOf(dayStr);

        // The same asset font is applied to the result view and to every value row.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/text_otf.otf");
        genderOptions.add("女");
        genderOptions.add("男");
    }

    private void initViews() {
        tipsDialog = new LandPefTipsDialog(this, pefType == 0 ? LandPefTipsDialog.TipsType.PEF : LandPefTipsDialog.TipsType.FEV1, R.style.fullScreenNoTitleStyle);
        backButton = (TextView) findViewById(R.id.land_get_def_pef_back);
        backButton.setOnClickListener(this);
        confirmButton = (TextView) findViewById(R.id.land_get_def_title_btn);
        confirmButton.setOnClickListener(this);
        errorMsgView = (TextView) findViewById(R.id.land_get_def_pef_error_msg);
        resultView = (TextView) findViewById(R.id.land_get_def_pef_result);
        resultView.setTypeface(typeface);

        // 年龄
        ageItem = (SelectPefItemView) findViewById(R.id.land_get_def_pef_age);
        ageItem.setOnClickListener(this);
        ageItem.setTypeface(typeface);
        // Only a non-empty birthday, or a height or weight that parses above 0, is prefilled, so
        // zero or unparsable stored values leave the rows blank.
        if (!TextUtils.isEmpty(birthday)) {
            ageItem.setValue(birthday);
        }

        // 身高
        heightItem = (EditPefItemView) findViewById(R.id.land_get_def_pef_height);
        heightItem.setOnClickListener(this);
        heightItem.setInputType(InputType.TYPE_CLASS_NUMBER);
        heightItem.setTypeface(typeface);
        if (CommonUtils.parseInt(height) > 0) {
            heightItem.setValue(height);
        }

        weightItem = (EditPefItemView) findViewById(R.id.land_get_def_pef_weight);
        weightItem.setOnClickListener(this);
        weightItem.setInputType(InputType.TYPE_CLASS_NUMBER);
        weightItem.setTypeface(typeface);
        if (CommonUtils.parseInt(weight) > 0) {
            weightItem.setValue(weight);
        }

        birthdayPicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        birthdayPicker.setButtonColors(R.color.get_pef_wheel_cancel, R.color.get_pef_wheel_ok);
        birthdayPicker.setWheelColors(R.color.get_pef_wheel_center_text, R.color.get_pef_wheel_out_text, R.color.get_pef_wheel_background);
        birthdayPicker.setCyclic(false);
        birthdayPicker.setCancelable(true);
        // Years run from 1900 up to the current year held in birthYear.
        birthdayPicker.setRange(1900, birthYear);
        birthdayPicker.setOnDateSelectListener(new TimePickerView.OnDateSelectListener() {
            @Override
            public void onDateSelected(Date date) {
                // Updates both the date and its text, then recomputes the preview and the confirm
                // state, since birthday is a required field.
                birthDate = date;
                birthday = formatDate(date, "yyyy-MM-dd");
                Logger.d("get pef 出生日期 ： " + birthday + " age is " + CommonUtils.getAge(birthDate));
                ageItem.setValue(birthday);
                double result = CommonUtils.calculatePef(gender, String.valueOf(CommonUtils.getAge(birthDate)), height, weight);
                showResult((int) result);

                updateConfirmButton();
            }
        });

        maleRadio = (RadioButton) findView(R.id.land_get_pef_male);
        femaleRadio = (RadioButton) findView(R.id.land_get_pef_female);

        pefLayout = (RelativeLayout) findView(R.id.land_get_pef_rl);
        tipsView = (TextView) findView(R.id.land_get_def_pef_tips);

        maleRadio.setOnClickListener(this);
        femaleRadio.setOnClickListener(this);
        // Only "M" or "F" preselects a radio; any other stored value leaves both unselected until
        // the user taps one.
        if (gender.equals("M")) {
            selectRadio(maleRadio, femaleRadio);
        } else if (gender.equals("F")) {
            selectRadio(femaleRadio, maleRadio);
        }

        titleView = (TextView) findView(R.id.land_get_def_pef_title_textView);
        downTipsView = (TextView) findView(R.id.land_get_def_pef_down_tips);
        unitView = (TextView) findView(R.id.land_get_def_pef_unit);

        tipsImage = (ImageView) findView(R.id.land_get_pef_tips);
        tipsImage.setOnClickListener(this);

        // PEF shows the extra layout and lower tips; FEV1 hides both and swaps the title and unit
        // texts.
        if (pefType == 0) {
            pefLayout.setVisibility(View.VISIBLE);
            downTipsView.setVisibility(View.VISIBLE);
            tipsView.setText(R.string.get_pef_complete_text);
            titleView.setText(R.string.land_def_pef_title);
            downTipsView.setText(R.string.land_def_pef_title);
            unitView.setText(R.string.pef_unit_text);
        } else if (pefType == 1) {
            tipsView.setText(R.string.get_fev1_complete_text);
            pefLayout.setVisibility(View.GONE);
            downTipsView.setVisibility(View.GONE);
            titleView.setText(R.string.land_def_fev1_title);
            downTipsView.setText(R.string.land_def_fev1_title);
            unitView.setText(R.string.fev1_unit);
        }

        // isInputValid reads the height straight from the view, so calling updateConfirmButton
        // before height is assigned still sees the new text.
        heightItem.getEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmButton();
                height = s.toString();
                double result = CommonUtils.calculatePef(gender, String.valueOf(CommonUtils.getAge(birthDate)), height, weight);
                showResult((int) result);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Weight is not among the fields isInputValid checks, so this watcher only refreshes the
        // preview.
        weightItem.getEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                weight = s.toString();
                double result = CommonUtils.calculatePef(gender, String.valueOf(CommonUtils.getAge(birthDate)), height, weight);
                showResult((int) result);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Initial preview and button state from the prefilled profile values.
        double result = CommonUtils.calculatePef(gender, String.valueOf(CommonUtils.getAge(birthDate)), height, weight);
        showResult((int) result);
        updateConfirmButton();
    }

    /**
     * Copies birthday and height back from their views into the fields as a side effect. Gender
     * comes only from the profile or the radio clicks, and weight is not checked, so the button
     * can be enabled while weight is empty.
     */
    private boolean isInputValid() {
        birthday = ageItem.getValue();
        height = heightItem.getValue();
        return !(TextUtils.isEmpty(gender) || TextUtils.isEmpty(height) || TextUtils.isEmpty(birthday));
    }


    private void updateConfirmButton() {
        confirmButton.setEnabled(isInputValid());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.land_get_def_pef_gender:
                // Tapping the gender row only closes the keyboard.
                hideSoftInput(heightItem.getEditView());
                break;
            case R.id.land_get_def_pef_age:
                hideSoftInput(heightItem.getEditView());
                activePicker = birthdayPicker;
                // The picker opens on the current birthday, or on today when the birthday is empty
                // or unparsable.
                birthdayPicker.setTime(parseDate(birthday, "yyyy-MM-dd"));
                birthdayPicker.show();
                break;
            case R.id.land_get_def_pef_height:
                heightItem.getEditView().requestFocus();
                toggleKeyboard();
                break;
            case R.id.land_get_pef_male:
                // Each radio sets the gender code, marks itself, and refreshes the preview and the
                // confirm state.
                gender = "M";
                selectRadio(maleRadio, femaleRadio);
                double result = CommonUtils.calculatePef(gender, String.valueOf(CommonUtils.getAge(birthDate)), height, weight);
                showResult((int) result);
                updateConfirmButton();
                break;
            case R.id.land_get_pef_female:
                gender = "F";
                selectRadio(femaleRadio, maleRadio);
                result = CommonUtils.calculatePef(gender, String.valueOf(CommonUtils.getAge(birthDate)), height, weight);
                showResult((int) result);
                updateConfirmButton();
                break;
            case R.id.land_get_def_title_btn:
                // Only a negative result stops here, with a prompt to fill in the patient details
                // correctly; a result of exactly 0 still goes on to submit.
                double resultValue = CommonUtils.calculatePef(gender, String.valueOf(CommonUtils.getAge(birthDate)), height, weight);
                if (resultValue < 0) {
                    showToast("请正确填写患者信息");
                } else {
                    submitInfo(gender, birthday, height, weight);
                }
                break;
            case R.id.land_get_pef_tips:
                tipsDialog.show();
                break;
            case R.id.land_get_def_pef_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.land_get_pef_layout);
        // Created before initData and initViews so that submitInfo can use it.
        eventPost = new EventPost();
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here: an open picker is dismissed instead of
        // leaving. Repeated back events and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (activePicker != null && activePicker.isShowing()) {
                activePicker.dismiss();
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
