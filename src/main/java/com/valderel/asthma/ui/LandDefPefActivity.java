/*
 * Shows a fixed legend of three PEF zones, each line comparing a measured PEF with the predicted
 * value. initViews sets the title and a back button that finishes the screen, then rebuilds each
 * line as a SpannableString. In each line only the percentage part is enlarged to 20 dp, colored
 * with that zone's color, and set in a font loaded from the assets folder.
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

public class LandDefPefActivity extends BaseActivity {

    private TextView titleBackBtn;
    private TextView titleText;

    private TextView pef80Text;
    private TextView pef80To60Text;
    private TextView pef60Text;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.land_def_pef_activity);

        initData();
        initViews();
    }

    private void initData() {
    }

    private void initViews() {
        titleBackBtn = (TextView) findViewById(R.id.title_noBtn_back);
        titleText = (TextView) findViewById(R.id.title_noBtn_textView);
        titleText.setText(R.string.title_land_pef_title);

        titleBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pef80Text = (TextView) findViewById(R.id.land_pef_percent_80_text);
        pef80To60Text = (TextView) findViewById(R.id.land_pef_percent_80_60_text);
        pef60Text = (TextView) findViewById(R.id.land_pef_percent_60_text);

        pef80Text.setText("测得PEF高于预计值 80%");
        // Loaded once from assets and shared by all three lines.
        Typeface text_Typeface = Typeface.createFromAsset(getAssets(),
                "fonts/text_otf.otf");

        // Character offsets 11 up to 14 (exclusive) select the percentage. In "测得PEF高于预计值 80%",
        // index 10 is the space, so 11–13 is "80%". The size span uses dp units, so the system
        // font-size setting does not scale it.
        Spannable wordtoSpan = new SpannableString(pef80Text.getText());
        wordtoSpan.setSpan(new AbsoluteSizeSpan(20, true), 11, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //绝对大小（不受系统默认字体大小的影响），单位 dp
        wordtoSpan
                .setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pef_point_def_color)), 11, 14,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Unlike the size and color spans, the font span is EXCLUSIVE_INCLUSIVE, which extends it
        // over any text later inserted at its end.
        wordtoSpan.setSpan(new CustomTypefaceSpan("", text_Typeface), 11, 14,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        pef80Text.setText(wordtoSpan);


        pef80To60Text.setText("测得PEF介于预计值 80%~60%");
        Spannable wordtoSpan1 = new SpannableString(pef80To60Text.getText());
        // Here the range 11–18 covers the seven characters "80%~60%", because the prefix before it
        // has the same length as in the first line.
        wordtoSpan1.setSpan(new AbsoluteSizeSpan(20, true), 11, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan1
                .setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pef_point_80_color)), 11, 18,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan1.setSpan(new CustomTypefaceSpan("", text_Typeface), 11, 18,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        pef80To60Text.setText(wordtoSpan1);


        pef60Text.setText("测得PEF低于预计值 60%");
        Spannable wordto60Span = new SpannableString(pef60Text.getText());
        // "低于" has the same length as "高于", so 11–14 again selects the percentage, "60%".
        wordto60Span.setSpan(new AbsoluteSizeSpan(20, true), 11, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //绝对大小（不受系统默认字体大小的影响），单位 dp
        wordto60Span
                .setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pef_point_60_color)), 11, 14,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordto60Span.setSpan(new CustomTypefaceSpan("", text_Typeface), 11, 14,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        pef60Text.setText(wordto60Span);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
