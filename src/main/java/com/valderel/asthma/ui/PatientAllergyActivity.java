/*
 * Edits a patient's allergy history as checkable rows: three fixed conditions, an "unknown" row
 * and an "other" row with free text. The previous history arrives as a comma-separated string in
 * the launching intent; it is split and used to pre-check rows. The confirm button's enabled state
 * is recomputed after every row tap and every edit of the free text. "Unknown" clears all the
 * other rows, and each other row clears "unknown". On confirm, the checked rows are joined into a
 * comma-terminated string and posted to SharedHolder, then the activity finishes.
 */
package com.valderel.asthma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.valderel.asthma.AppConstants;
import com.valderel.asthma.R;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.view.ListSelectView;

/**
 * 过敏史
 */
public class PatientAllergyActivity extends BaseActivity implements View.OnClickListener {

    private TextView backButton; // 顶部返回
    private ListSelectView rhinitisView; // 过敏性鼻炎
    private ListSelectView eczemaView; // 湿疹
    private ListSelectView foodAllergyView; // 食物过敏
    private ListSelectView unknownView; // 未知
    private ListSelectView otherView; // 其他
    private Button okButton; // 确定

    /**
     * Raw history from the AppConstants.ALLERGY_HISTORY extra. Null or empty means no row is
     * pre-checked.
     */
    private String allergyText;

    /**
     * Each checked row adds, in argument order, its label (or the typed text for a custom row)
     * followed by a comma. For example, with rhinitis and other checked and "dust" typed, the
     * result is the rhinitis label, a comma, "dust" and a trailing comma. With nothing checked the
     * buffer is empty.
     */
    private StringBuffer collectSelected(ListSelectView... views) {
        StringBuffer sb = new StringBuffer();
        for (ListSelectView view : views) {
            if (view.isChecked()) {
                String text;
                if (view.isCustomInput()) {
                    text = view.getCustom();
                } else {
                    text = view.getLeftText();
                }
                sb.append(text).append(",");
            }
        }
        return sb;
    }

    /**
     * Flips checkView, then unchecks every row in views whatever the new state of checkView is. So
     * tapping a checked row unchecks it and also its partners.
     */
    private void toggleExclusive(ListSelectView checkView, ListSelectView... views) {
        if (checkView.isChecked()) {
            checkView.setChecked(false);
        } else {
            checkView.setChecked(true);
        }

        for (ListSelectView view : views) {
            view.setChecked(false);
        }
    }

    /**
     * Keeps the confirm button in step with the free-text field. Text typed while "other" is
     * checked enables the button. Clearing the text disables it even if fixed rows are still
     * checked, until the next row tap recomputes the state.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s)) {
                if (otherView.isChecked()) {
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

    private void restoreSelections(String[] values) {
        // Values are matched against the four label strings. Any other value goes into the "other"
        // field, and if several values don't match, they are joined back with commas.
        if (values != null && values.length > 0) {
            for (String value : values) {
                Logger.d("value is========== " + value);
                if (value.equals(getResources().getString(R.string.allergy_history_rhinitis))) {
                    rhinitisView.setChecked(true);
                } else if (value.equals(getResources().getString(R.string.allergy_history_eczema))) {
                    eczemaView.setChecked(true);
                } else if (value.equals(getResources().getString(R.string.allergy_history_food_allergies))) {
                    foodAllergyView.setChecked(true);
                } else if (value.equals(getResources().getString(R.string.allergy_history_unknown))) {
                    unknownView.setChecked(true);
                } else {
                    String custom = otherView.isChecked() ? otherView.getCustom() + "," + value : value;
                    otherView.setChecked(true);
                    otherView.setCustom(custom);
                    // Each unmatched value posts its own request to show the keyboard on the
                    // custom field, 100 ms later on a new Handler rather than at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showKeyboard(otherView.getCustomEdit());
                        }
                    }, 100);
                }
            }
        }
    }

    private String[] splitAllergies(String text) {
        // A null or empty history returns null, which restoreSelections treats as nothing to
        // restore.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // String.split drops trailing empty strings. So comma-terminated text from
        // collectSelected, such as "A,B,", splits into exactly the two values A and B.
        String[] values = text.split(",");
        return values;
    }

    /**
     * Only the first checked row in argument order decides the result. A checked custom row counts
     * only with non-empty text, and any other checked row counts at once. Callers pass otherView
     * first, so "other" checked with empty text gives false even when rhinitis is also checked.
     */
    private boolean hasSelection(ListSelectView... views) {
        for (ListSelectView view : views) {
            if (view.isChecked()) {
                if (view.isCustomInput()) {
                    String custom = view.getCustom();
                    return !TextUtils.isEmpty(custom);
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    private void readIntent() {
        Intent intent = getIntent();
        allergyText = intent.getStringExtra(AppConstants.ALLERGY_HISTORY);
    }

    private void initViews() {
        SharedHolder.getSharedInstance().register(this);
        backButton = (TextView) findViewById(R.id.allergy_back_btn);
        backButton.setOnClickListener(this);
        rhinitisView = (ListSelectView) findViewById(R.id.allergy_history_rhinitis);
        rhinitisView.setLeftText(R.string.allergy_history_rhinitis);
        rhinitisView.setOnClickListener(this);
        eczemaView = (ListSelectView) findViewById(R.id.allergy_history_eczema);
        eczemaView.setLeftText(R.string.allergy_history_eczema);
        eczemaView.setOnClickListener(this);
        foodAllergyView = (ListSelectView) findViewById(R.id.allergy_history_food_allergies);
        foodAllergyView.setOnClickListener(this);
        foodAllergyView.setLeftText(R.string.allergy_history_food_allergies);
        unknownView = (ListSelectView) findViewById(R.id.allergy_history_unknown);
        unknownView.setLeftText(R.string.allergy_history_unknown);
        unknownView.setOnClickListener(this);
        otherView = (ListSelectView) findViewById(R.id.allergy_history_other);
        otherView.setOnClickListener(this);
        // The watcher is attached before restoreSelections runs below, so it is already in place
        // when restored custom text is set.
        otherView.setTextChangeListener(textWatcher);
        otherView.setLeftText(R.string.allergy_history_other);
        okButton = (Button) findViewById(R.id.allergy_history_ok_btn);
        okButton.setOnClickListener(this);

        // Restoring must follow the lookups above, because it checks rows through these fields.
        // The button state is computed after restoring so it reflects the pre-checked rows.
        String[] allergies = splitAllergies(allergyText);
        restoreSelections(allergies);

        if (hasSelection(otherView, rhinitisView, eczemaView, foodAllergyView, unknownView)) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.allergy_back_btn:
                finish();
                break;
            case R.id.allergy_history_ok_btn:
                // Rows are collected in a fixed order, so the custom text always comes last. The
                // string is posted to SharedHolder before finishing; no result intent is set.
                StringBuffer sb = collectSelected(rhinitisView, eczemaView, foodAllergyView, unknownView, otherView);
                SharedHolder.getSharedInstance().postAllergyHistory(sb);
                finish();
                break;
            case R.id.allergy_history_rhinitis:
                // Each fixed row clears "unknown" when tapped, and the custom field's keyboard is
                // hidden on every row tap.
                toggleExclusive(rhinitisView, unknownView);
                hideSoftInput(otherView.getCustomEdit());

                if (hasSelection(otherView, rhinitisView, eczemaView, foodAllergyView, unknownView)) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
                break;
            case R.id.allergy_history_eczema:
                hideSoftInput(otherView.getCustomEdit());
                toggleExclusive(eczemaView, unknownView);

                if (hasSelection(otherView, rhinitisView, eczemaView, foodAllergyView, unknownView)) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
                break;
            case R.id.allergy_history_food_allergies:
                hideSoftInput(otherView.getCustomEdit());
                toggleExclusive(foodAllergyView, unknownView);

                if (hasSelection(otherView, rhinitisView, eczemaView, foodAllergyView, unknownView)) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
                break;
            case R.id.allergy_history_unknown:
                hideSoftInput(otherView.getCustomEdit());
                // "Unknown" clears all four other rows, including the custom one. So after any row
                // tap, "unknown" and the other rows are never checked together.
                toggleExclusive(unknownView, rhinitisView, eczemaView, foodAllergyView, otherView);

                if (hasSelection(otherView, rhinitisView, eczemaView, foodAllergyView, unknownView)) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
                break;
            case R.id.allergy_history_other:
                hideSoftInput(otherView.getCustomEdit());
                // Checking "other" enables confirm only if its text is already filled in, as
                // hasSelection decides.
                toggleExclusive(otherView, unknownView);

                if (hasSelection(otherView, rhinitisView, eczemaView, foodAllergyView, unknownView)) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allergy_history_layout);
        // readIntent must run before initViews, because initViews restores the rows from
        // allergyText.
        readIntent();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the SharedHolder registration made in initViews.
        SharedHolder.getSharedInstance().unregister(this);
    }
}
