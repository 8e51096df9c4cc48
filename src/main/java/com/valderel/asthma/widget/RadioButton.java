/*
 * Shows an icon and a text label inflated from R.layout.radio_button, with text, color, size, icon
 * and initial checked state read from XML attributes. The checked flag is mirrored onto the icon's
 * selected state, and setRSelected keeps the two in step.
 */
package com.valderel.asthma.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderel.asthma.R;

public class RadioButton extends RelativeLayout {

	private int textColor;
	private float textSize;
	private String text;
	private boolean checked;
	private TextView textView;
	private ImageView iconView;

	private View rootView;
	private Context context;
	private int iconRes;

	/**
	 * Without attributes the fields keep Java defaults: no text, text size 0 and color 0.
	 */
	public RadioButton(Context context) {
		super(context);
		initViews(context);
	}

	public RadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes must be read before initViews, which applies them to the inflated views.
		initAttributes(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		// Inflated without a parent; it is attached to this layout by addView at the end.
		rootView = LayoutInflater.from(this.context).inflate(R.layout.radio_button, null);
		iconView = findInnerView(R.id.radio_res);
		textView = findInnerView(R.id.radio_text);
		if (!TextUtils.isEmpty(text)) {
			textView.setText(text);
		}
		textView.setTextColor(textColor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		if (iconRes > 0) {
			iconView.setImageResource(iconRes);
		}
		iconView.setSelected(checked);
		addView(rootView);

	}

	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RadioButton);

		// The default of 12 is in pixels, since getDimension returns pixels and the size is
		// applied with COMPLEX_UNIT_PX.
		textSize = ta.getDimension(R.styleable.RadioButton_radioTextSize, 12);
		textColor = ta.getColor(R.styleable.RadioButton_radioTextColor, Color.BLACK);
		text = ta.getString(R.styleable.RadioButton_radioText);
		iconRes = ta.getResourceId(R.styleable.RadioButton_radioIcon, 0);
		checked = ta.getBoolean(R.styleable.RadioButton_radioChecked, false);

	}

	/**
	 * Unchecked cast: the type is inferred from the assignment, so a mismatched view fails there
	 * with ClassCastException.
	 */
	protected <T extends View> T findInnerView(int id) {
		return (T) rootView.findViewById(id);
	}

	public boolean getRSelected() {
		return checked;
	}

	/**
	 * Updates the flag and the icon's selected state together.
	 */
	public void setRSelected(boolean checked) {

		this.checked = checked;
		iconView.setSelected(checked);
	}

}
