/*
 * Two stacked labels in one view, configured from MyTextBtn attributes. readAttrs fills the text,
 * colour, size and margin fields, and initView then inflates the layout and applies them, so the
 * constructors must keep that order. The lower label gets a font loaded from the app assets when
 * loading succeeds, and the setters change either label's text or colour later.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderel.asthma.R;

public class TextButton extends RelativeLayout {
    private TextView aboveView;
    private TextView belowView;
    private float aboveSize;
    private float belowSize;

    private int aboveColor;
    private int belowColor;

    private int belowMargin;

    private String aboveText;
    private String belowText;

    private Typeface font;

    public TextButton(Context context) {
        super(context);
        readAttrs(context, null);
        initView(context);
    }

    public TextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttrs(context, attrs);
        initView(context);

    }

    private void initView(Context ctx) {
        try {
            // Only a NullPointerException is caught. In that case font stays null and the lower
            // label keeps its default typeface.
            font = Typeface.createFromAsset(ctx.getAssets(), "fonts/text_otf.otf");
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        View v = LayoutInflater.from(ctx).inflate(R.layout.text_btn_layout, null);
        aboveView = (TextView) v.findViewById(R.id.text_btn_above);
        belowView = (TextView) v.findViewById(R.id.text_btn_below);

        if (font!=null) {
            belowView.setTypeface(font);
        }

        aboveView.setText(aboveText);
        aboveView.setTextColor(aboveColor);
        // setTextSize(float) reads the value as sp, so the defaults of 16 and 10 display as 16sp
        // and 10sp.
        aboveView.setTextSize(aboveSize);

        belowView.setText(belowText);
        belowView.setTextColor(belowColor);
        belowView.setTextSize(belowSize);

        // A margin of 0 keeps the layout's own placement. Any other value is used as a top margin
        // in raw pixels, with the lower label centred horizontally.
        if (belowMargin != 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, belowMargin, 0, 0);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            belowView.setLayoutParams(lp);
        }

        addView(v);
    }

    private void readAttrs(Context ctx, AttributeSet attrs) {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.MyTextBtn);
        aboveColor = ta.getColor(R.styleable.MyTextBtn_tbAboveColor, getResources().getColor(R.color.black_color_percent_77));
        belowColor = ta.getColor(R.styleable.MyTextBtn_tbBelowColor, getResources().getColor(R.color.black_color_percent_77));

        aboveSize = ta.getFloat(R.styleable.MyTextBtn_tbAboveSize, 16);
        belowSize = ta.getFloat(R.styleable.MyTextBtn_tbBelowSize, 10);

        // An absent attribute returns null, and setText(null) then shows an empty label.
        aboveText = ta.getString(R.styleable.MyTextBtn_tbAboveText);
        belowText = ta.getString(R.styleable.MyTextBtn_tbBelowText);

        belowMargin = ta.getInteger(R.styleable.MyTextBtn_tbBelowMargin, 0);

        com.orhanobut.logger.Logger.d("aboveTextSize is:"+aboveSize+ " below guide_page_3 size is: "+belowSize);
    }

    /**
     * Takes a string resource id.
     */
    public void setAboveTExt(int resId) {
        aboveView.setText(resId);
    }

    /**
     * Null or empty text is ignored, so this overload cannot clear the label; use the resource
     * overload instead.
     */
    public void setAboveTExt(String text) {
        if (!TextUtils.isEmpty(text)) {
            aboveView.setText(text);
        }
    }

    public void setAboveTextColor(int color) {
        aboveView.setTextColor(color);
    }

    public void setBelowText(int resId) {
        belowView.setText(resId);
    }

    /**
     * Like setAboveTExt(String), null or empty text leaves the current lower label unchanged.
     */
    public void setBelowText(String text) {
        if (!TextUtils.isEmpty(text)) {
            belowView.setText(text);
        }
    }

    public void setBelowTextColor(int color) {
        belowView.setTextColor(color);
    }

}
