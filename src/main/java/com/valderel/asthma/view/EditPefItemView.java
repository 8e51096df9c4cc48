/*
 * A RelativeLayout that pairs a title with a single-line value input and an underline. Attributes
 * from the EditItemView styleable are read first, then the layout is inflated and given the title,
 * hint, colours and an optional length limit. Callers reach the input through getEditView,
 * getValue and the setters; setTitle and setValue ignore null.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderel.asthma.R;

public class EditPefItemView extends RelativeLayout{
    private String titleText;
    private int titleColor;

    private String hintText;
    private int hintColor;

    private int lineColor;
    private int valueColor;
    private int maxLength;

    private TextView titleView;
    private EditText valueEdit;

    /**
     * No attributes are given here, so the default colours apply, and maxLength defaults to -1,
     * so no length filter is set.
     */
    public EditPefItemView(Context context) {
        super(context);
        // obtainStyledAttributes is given a null attribute set here, so every getColor and getInt
        // call falls back to its default.
        readAttributes(context,null);
        initView(context);
    }

    public EditPefItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context,attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.edit_pef_item_view, null);
        View line = view.findViewById(R.id.edit_item_line);
        titleView = (TextView) view.findViewById(R.id.edit_item_title);
        valueEdit = (EditText) view.findViewById(R.id.edit_item_value);
        if (!TextUtils.isEmpty(titleText)){
            titleView.setText(titleText);
        }
        if (!TextUtils.isEmpty(hintText)){
            valueEdit.setHint(hintText);
        }
        // A positive maxLength installs a single LengthFilter; for example, 4 stops the input at
        // four characters. Zero or a negative value, including the default -1, installs an empty
        // filter array. That replaces any filters set on the input in the layout file, so it has
        // no length limit.
        if (maxLength>0){
            valueEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }else{
            valueEdit.setFilters(new InputFilter[]{});
        }
        // The colours are applied without checks because readAttributes always gives each one a
        // value, either from XML or from its default.
        titleView.setTextColor(titleColor);
        valueEdit.setTextColor(valueColor);
        valueEdit.setHintTextColor(hintColor);
        line.setBackgroundColor(lineColor);
        addView(view);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EditItemView);
        valueColor = ta.getColor(R.styleable.EditItemView_eivValueColor, 0xFF323232);
        titleText = ta.getString(R.styleable.EditItemView_eivTitleText);
        titleColor = ta.getColor(R.styleable.EditItemView_eivTitleColor, 0xFF686868);
        hintText = ta.getString(R.styleable.EditItemView_eivHintText);
        // The hint colour's default comes from a colour resource rather than a literal, unlike the
        // other defaults here.
        hintColor = ta.getColor(R.styleable.EditItemView_eivHintColor, getResources().getColor(R.color.black_color_percent_77));
        // This reads the same attribute as valueColor, so a set attribute colours both the text and
        // the line. Only the defaults differ.
        lineColor = ta.getColor(R.styleable.EditItemView_eivValueColor, 0x4CC2C2C2);
        // The -1 default reaches initView as "no limit", because only values above zero add a
        // filter.
        maxLength = ta.getInt(R.styleable.EditItemView_eivMaxLength, -1);
        ta.recycle();
    }

    public EditText getEditView(){
        return valueEdit;
    }

    public String getValue(){
        return valueEdit.getText().toString();
    }

    public void setInputType(int inputType){
        valueEdit.setInputType(inputType);
    }

    /**
     * A null title is ignored and the current title stays. An empty string still clears it.
     */
    public void setTitle(String titleStr){
        if (titleStr == null){
            return;
        }
        titleView.setText(titleStr);
    }

    public void setTypeface(Typeface typeface){
        valueEdit.setTypeface(typeface);
    }

    /**
     * After setting the text, the cursor moves to its end. For example, setting "350" puts the
     * cursor at position 3, so further typing appends.
     */
    public void setValue(String valueStr){
        if (valueStr ==null){
            return;
        }
        valueEdit.setText(valueStr);
        valueEdit.setSelection(valueEdit.getText().length());
    }
}
