package com.valderel.asthma.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valderel.asthma.AppConstants;
import com.valderel.asthma.R;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.view.ListSelectView;

/**
 * Allergy history picker. "Unknown" excludes every other option, while rhinitis, eczema, food
 * allergy and other can be combined. The choice is handed to SharedHolder as comma-joined text
 * when OK is tapped.
 */
public class CfAllergyActivity extends BaseActivity implements View.OnClickListener{
    private TextView backButton;
    private ListSelectView rhinitisView;
    private ListSelectView eczemaView;
    private ListSelectView foodAllergyView;
    private ListSelectView unknownView;
    private ListSelectView otherView;
    private Button okButton;


    private String allergyHistory;


    /**
     * Non-empty text enables OK only while otherView is checked. Empty text always disables OK,
     * even if other options are checked.
     */
    private TextWatcher customTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            if (!TextUtils.isEmpty(text)) {
                if(otherView.isChecked()){
                    okButton.setEnabled(true);
                }
            } else {
                okButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Every checked entry gets a trailing comma, including the last, and order follows the
     * arguments. With rhinitis and eczema checked the result is "<rhinitis label>,<eczema
     * label>,". Custom-mode views contribute their custom text instead of the label.
     */
    private StringBuffer getSelectedValues(ListSelectView ... sviews){
        StringBuffer buf = new StringBuffer();
        for (ListSelectView sview : sviews) {
            if (sview.isChecked()) {
                if (sview.isCustomInput()) {
                    buf.append(sview.getCustom()+",");
                } else {
                    buf.append(sview.getLeftText()+",");
                }
            }
        }
        return buf;
    }

    /**
     * Flips op, then always unchecks all others, even when op has just been unchecked.
     */
    private void toggleExclusive(ListSelectView op, ListSelectView ...others){
        //选中候 判断另个有没有选中 如果有则取消选中状态
        if(op.isChecked()){
            op.setChecked(false);
        }else{
            op.setChecked(true);
        }
        for(ListSelectView sview : others){
            sview.setChecked(false);
        }
    }

    /**
     * Any entry matching none of the four fixed labels becomes the custom "other" text. Matching
     * uses the current resource strings. Several unmatched entries are joined back with commas, and
     * each posts its own keyboard request after 100 ms.
     */
    private void applySavedValues(String [] values){
        if( values != null && values.length > 0){
            String customText = null;
            for(String value : values){
                com.orhanobut.logger.Logger.d("value is========== " + value);
                if (value.equals(getResources().getString(R.string.allergy_history_rhinitis))) {
                    rhinitisView.setChecked(true);
                } else if (value.equals(getResources().getString(R.string.allergy_history_eczema))) {
                    eczemaView.setChecked(true);
                } else if (value.equals(getResources().getString(R.string.allergy_history_food_allergies))) {
                    foodAllergyView.setChecked(true);
                } else if (value.equals(getResources().getString(R.string.allergy_history_unknown))) {
                    unknownView.setChecked(true);
                } else {
                    otherView.setChecked(true);
                    customText = customText == null ? value : customText + "," + value;
                    otherView.setCustom(customText);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            showKeyboard(otherView.getCustomEdit());
                        }
                    }, 100);
                }
            }
        }
    }

    /**
     * Null or empty input gives null, which applySavedValues treats as nothing saved. String.split
     * drops trailing empty strings, so "a,b," yields ["a","b"] with no empty entry.
     */
    private String [] splitValues(String values){
        if( TextUtils.isEmpty(values)) return null ;
        return values.split(",");
    }


    /**
     * Decides on the first checked view in argument order. For a custom-mode view the result is
     * whether its custom text is non-empty, so with otherView passed first an empty custom entry
     * gives false. Returns false when nothing is checked.
     */
    private boolean hasValidSelection(ListSelectView... sviews){
        boolean s = false;
        for(ListSelectView sview : sviews) {
            s = sview.isChecked();
            if(s){
                if(sview.isCustomInput()){
                    return !TextUtils.isEmpty(sview.getCustom());
                }else{
                    return true;
                }
            }
        }
        return s;
    }

    private void readIntentExtras() {
        allergyHistory = getIntent().getStringExtra(AppConstants.ALLERGY_HISTORY);
    }

    private void initViews() {
        // Paired with removeActivity in onDestroy.
        SharedHolder.getSharedInstance().addActivity(this);
        backButton = (TextView) findViewById(R.id.cf_allergy_back_btn);
        backButton.setOnClickListener(this);

        rhinitisView = (ListSelectView) findViewById(R.id.cf_allergy_history_rhinitis);
        rhinitisView.setLeftText(R.string.allergy_history_rhinitis);
        rhinitisView.setOnClickListener(this);

        eczemaView = (ListSelectView) findViewById(R.id.cf_allergy_history_eczema);
        eczemaView.setLeftText(R.string.allergy_history_eczema);
        eczemaView.setOnClickListener(this);

        foodAllergyView = (ListSelectView) findViewById(R.id.cf_allergy_history_food_allergies);
        foodAllergyView.setOnClickListener(this);
        foodAllergyView.setLeftText(R.string.allergy_history_food_allergies);

        unknownView = (ListSelectView) findViewById(R.id.cf_allergy_history_unknown);
        unknownView.setLeftText(R.string.allergy_history_unknown);
        unknownView.setOnClickListener(this);

        otherView = (ListSelectView) findViewById(R.id.cf_allergy_history_other);
        otherView.setOnClickListener(this);
        otherView.setTextChangeListener(customTextWatcher);
        otherView.setLeftText(R.string.allergy_history_other);

        okButton = (Button) findViewById(R.id.cf_allergy_history_ok_btn);
        okButton.setOnClickListener(this);

        // Saved values must be applied before the OK state below is computed from them.
        applySavedValues(splitValues(allergyHistory));

        if(hasValidSelection(otherView,rhinitisView,eczemaView,foodAllergyView,unknownView)){
            okButton.setEnabled(true);
        }else{
            okButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.cf_allergy_back_btn :
            {
                finish();
                break;
            }

            case R.id.cf_allergy_history_ok_btn :
            {
                //确认 将选中项保存后关闭页面
                StringBuffer buf = getSelectedValues(rhinitisView,eczemaView,foodAllergyView,unknownView,otherView);
                // The buffer keeps its trailing comma.
                SharedHolder.getSharedInstance().setAllergyHistory(buf);
                finish();
                break;
            }

            case R.id.cf_allergy_history_rhinitis : {
                //设置选中或取消选中，如果选中unknown则取消unknown选中状态
                toggleExclusive(rhinitisView,unknownView);

                //把otherView的软键盘隐藏
                hideSoftInput(otherView.getCustomEdit());
                if(hasValidSelection(otherView,rhinitisView,eczemaView,foodAllergyView,unknownView)){
                    okButton.setEnabled(true);
                }else{
                    okButton.setEnabled(false);
                }
                break;
            }

            case R.id.cf_allergy_history_eczema : {
                //把otherView的软键盘隐藏
                hideSoftInput(otherView.getCustomEdit());
                //设置选中或取消选中，如果选中unknown则取消unknown选中状态
                toggleExclusive(eczemaView, unknownView);
                if(hasValidSelection(otherView,rhinitisView,eczemaView,foodAllergyView,unknownView)){
                    okButton.setEnabled(true);
                }else{
                    okButton.setEnabled(false);
                }
                break;
            }

            case R.id.cf_allergy_history_food_allergies : {
                //把otherView的软键盘隐藏
                hideSoftInput(otherView.getCustomEdit());
                toggleExclusive(foodAllergyView, unknownView);
                if(hasValidSelection(otherView,rhinitisView,eczemaView,foodAllergyView,unknownView)){
                    okButton.setEnabled(true);
                }else{
                    okButton.setEnabled(false);
                }
                break;
            }

            case R.id.cf_allergy_history_unknown : {
                //隐藏otherView的软键盘
                hideSoftInput(otherView.getCustomEdit());
                //选中unknown 则其他几项取消选中
                toggleExclusive(unknownView, rhinitisView,eczemaView,foodAllergyView,otherView);
                if(hasValidSelection(otherView,rhinitisView,eczemaView,foodAllergyView,unknownView)){
                    okButton.setEnabled(true);
                }else{
                    okButton.setEnabled(false);
                }
                break;
            }

            case R.id.cf_allergy_history_other : {
                hideSoftInput(otherView.getCustomEdit());
                toggleExclusive(otherView,unknownView);
                if(hasValidSelection(otherView,rhinitisView,eczemaView,foodAllergyView,unknownView)){
                    okButton.setEnabled(true);
                }else{
                    okButton.setEnabled(false);
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cf_allergy_layout);

        // Must run before initViews, which restores the checks from allergyHistory.
        readIntentExtras();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedHolder.getSharedInstance().removeActivity(this);
    }
}
