/*
 * A labelled value row: a title, a value text and a hint text shown over an empty value, styled
 * from EditItemView attributes. Both constructors read the attributes first because initView
 * applies the title, hint and colour fields those reads fill. A text watcher on the value shows
 * the hint while the value is empty and clears it once the value has text. Callers work with the
 * value through setValue and getValue, or reach the TextView itself through getEditView.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderel.asthma.R;

public class SelectPefItemView extends RelativeLayout {
    private TextView titleView;
    private TextView valueView;
    private TextView valueHintView;

    private int valueColor;
    private int titleColor;
    private int valueHintColor;
    private int lineColor;

    private String title;
    private String valueHint;

    public SelectPefItemView(Context context) {
        super(context);
        // Passing null attrs means every field falls back to its default and title and valueHint
        // stay null.
        readAttrs(context, null);
        initView(context);
    }

    public SelectPefItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttrs(context, attrs);
        initView(context);
    }

    private void initView(final Context ctx) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.select_pef_item_view, null);
        View line = v.findViewById(R.id.edit_item_line);
        titleView = (TextView) v.findViewById(R.id.edit_item_title);
        valueView = (TextView) v.findViewById(R.id.edit_item_value);
        valueHintView = (TextView) v.findViewById(R.id.edit_item_value_hint);

        // Keeps the hint in step with the value after every edit, including edits made through
        // setValue.
        valueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deleting the last character shows valueHint again, and typing "3" into an empty
                // value clears the hint. With no hint configured, an empty value leaves the hint
                // view untouched.
                if (s.length() <= 0) {
                    if (TextUtils.isEmpty(valueHint)) {
                        return;
                    }
                    valueHintView.setText(valueHint);
                }else {
                    valueHintView.setText("");
                }
            }
        });
        // Attributes that were not given come back as null, and the layout's own text is kept in
        // that case.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(valueHint)) {
            valueHintView.setText(valueHint);
        }
        titleView.setTextColor(titleColor);
        valueView.setTextColor(valueColor);
        valueHintView.setHintTextColor(valueHintColor);
        line.setBackgroundColor(lineColor);

        addView(v);
    }

    private void readAttrs(Context ctx, AttributeSet attrs) {
        // Colours passed as literals are opaque ARGB greys used only when the attribute is absent.
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.EditItemView);
        valueColor = ta.getColor(R.styleable.EditItemView_eivValueColor, 0xFF323232);

        title = ta.getString(R.styleable.EditItemView_eivTitleText);
        titleColor = ta.getColor(R.styleable.EditItemView_eivTitleColor, 0xFF686868);

        valueHint = ta.getString(R.styleable.EditItemView_eivHintText);
        valueHintColor = ta.getColor(R.styleable.EditItemView_eivHintColor, getResources().getColor(R.color.black_color_percent_77));

        lineColor = ta.getColor(R.styleable.EditItemView_eivValueColor, 0x4CC2C2C2);
        // recycle returns the TypedArray to the system, so every attribute must be read before
        // this line.
        ta.recycle();
    }

    /**
     * Gives callers the value TextView so they can attach listeners or change input settings.
     */
    public TextView getEditView() {
        return valueView;
    }

    public String getValue() {
        return valueView.getText().toString();
    }

    /**
     * A null title is ignored so the current title stays, while an empty string does clear it.
     */
    public void setTitle(String title) {
        if (title == null) {
            return;
        }
        titleView.setText(title);
    }

    public void setTypeface(Typeface tf) {
        valueView.setTypeface(tf);
    }

    /**
     * A null value is ignored. An empty string clears the value and, through the watcher, brings
     * the hint back.
     */
    public void setValue(String value) {
        if (value == null) {
            return;
        }
        valueView.setText(value);
    }
}
