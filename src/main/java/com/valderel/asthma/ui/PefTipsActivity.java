/*
 * Shows a static tips screen with a back control that finishes it. Each of its three texts has one
 * character range enlarged, recoloured and set in the asset font.
 */
package com.valderel.asthma.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.util.CustomTypefaceSpan;

public class PefTipsActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_def_pef_tips);

        findViewById(R.id.get_def_pef_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Loaded from assets once and shared by the typeface spans of all three texts.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/text_otf.otf");

        TextView textView1 = (TextView) findViewById(R.id.get_def_pef_textView1);
        textView1.setText(getResources().getString(R.string.get_pef_dialog_tips_1));
        Spannable info1 = new SpannableString(textView1.getText());
        // Size 20 in dip (second argument true) over characters 11 to 13; the string resource must
        // be at least 14 characters long, or setSpan throws IndexOutOfBoundsException.
        info1.setSpan(new AbsoluteSizeSpan(20, true), 11, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        info1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pef_point_def_color)), 11, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        info1.setSpan(new CustomTypefaceSpan("", typeface), 11, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView1.setText(info1);


        TextView textView2 = (TextView) findViewById(R.id.get_def_pef_textView2);
        textView2.setText(getResources().getString(R.string.get_pef_dialog_tips_2));
        Spannable info2 = new SpannableString(textView2.getText());
        // This range is wider, characters 11 to 17, so this resource needs at least 18 characters.
        info2.setSpan(new AbsoluteSizeSpan(20, true), 11, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        info2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pef_point_80_color)), 11, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        info2.setSpan(new CustomTypefaceSpan("", typeface), 11, 18, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView2.setText(info2);

        TextView textView3 = (TextView) findViewById(R.id.get_def_pef_textView3);
        textView3.setText(getResources().getString(R.string.get_pef_dialog_tips_3));
        Spannable info3 = new SpannableString(textView3.getText());
        // Same range as the first text, but with its own colour resource.
        info3.setSpan(new AbsoluteSizeSpan(20, true), 11, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        info3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pef_point_60_color)), 11, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        info3.setSpan(new CustomTypefaceSpan("", typeface), 11, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView3.setText(info3);
    }
}
