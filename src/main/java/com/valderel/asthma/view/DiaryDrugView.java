/*
 * Sets the check selector as the left compound drawable at construction and stores the checked
 * state as the view's selected state.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.valderel.asthma.R;

/**
 * The diary's "medicine taken" mark for the morning or the evening. Its label is the layout's
 * text; its checked state is the view's selected state, which the check icon on its left (a
 * selector) follows. The diary flips it on a tap with setChecked.
 */
public class DiaryDrugView extends AppCompatTextView {

    public DiaryDrugView(Context context) {
        this(context, null);
    }

    public DiaryDrugView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Replaces all four compound drawables, so any drawable given in the layout is dropped.
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.diary_drug_check_selector, 0, 0, 0);
    }

    public void setChecked(boolean checked) {
        // No listener is told; the caller reads the state back with getChecked.
        setSelected(checked);
    }

    public boolean getChecked() {
        return isSelected();
    }
}
