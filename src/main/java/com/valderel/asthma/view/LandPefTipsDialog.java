/*
 * Modal guide that lists the PEF or FEV1 ranges relative to the predicted value, with each range
 * label drawn larger, colored and in a bundled font. The constructor stores the TipsType and then
 * calls setup, which builds one of two layouts; the type has to be stored first because setup
 * branches on it. Each layout has a close icon that dismisses the dialog and an about link. The
 * about link reads a URL saved through PrefsUtil under the key for the current type and opens
 * LandPefTipsActivity with it.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.ui.LandPefTipsActivity;
import com.valderel.asthma.util.CustomTypefaceSpan;
import com.valderel.asthma.util.IntentExtras;
import com.valderel.asthma.util.PrefsUtil;

/**
 * @Description PEF指南在值旁边的描述信息的dialog
 */

public class LandPefTipsDialog extends BaseDialog{

    public static enum TipsType{
        PEF,FEV1
    }

    /**
     * This default is overwritten in the constructor before setup runs.
     */
    private TipsType type = TipsType.PEF;

    public LandPefTipsDialog(Context context, TipsType type, int theme) {
        super(context, theme);
        this.type = type;
        setup(context);
    }

    /**
     * Runs once, from the constructor, so the content view chosen here stays for the life of the
     * dialog.
     */
    private void setup(Context context){
        if(type== TipsType.PEF){
            buildPefView(context);
        }else{
            buildFev1View(context);
        }
    }

    private void buildPefView(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.land_def_pef_activity,null);
        // The empty listener makes the root clickable, and a disabled view that is clickable still
        // consumes touches. Together with setEnabled(false) below, taps on the panel background
        // are swallowed with no action.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        view.setEnabled(false);
        TextView line1 = (TextView)view.findViewById(R.id.land_pef_percent_80_text);
        TextView line2 = (TextView)view.findViewById(R.id.land_pef_percent_80_60_text);
        TextView line3 = (TextView)view.findViewById(R.id.land_pef_percent_60_text);
        TextView pefAbout = (TextView)view.findViewById(R.id.land_def_pef_tips_about);
        ImageView close = (ImageView)view.findViewById(R.id.land_pef_tips_close);

        line1.setText("测得PEF高于预计值 80%");
        // The font is loaded from assets each time a layout is built, and the same Typeface is
        // shared by every line of that layout.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/text_otf.otf");
        Spannable spannable = new SpannableString(line1.getText());
        // Offsets 11 to 14 cover the trailing "80%". The 11 characters before it are two Chinese
        // characters, "PEF", five more Chinese characters and a space.
        spannable.setSpan(new AbsoluteSizeSpan(20, true), 11, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.pef_point_def_color)), 11, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // EXCLUSIVE_INCLUSIVE lets text inserted at the span's end take the font, unlike the size
        // and color spans.
        spannable.setSpan(new CustomTypefaceSpan("", tf), 11, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        line1.setText(spannable);

        line2.setText("测得PEF介于预计值 80%~60%");
        Spannable spannable2 = new SpannableString(line2.getText());
        // Offsets 11 to 18 cover the seven characters "80%~60%".
        spannable2.setSpan(new AbsoluteSizeSpan(20, true), 11, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.pef_point_80_color)), 11, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable2.setSpan(new CustomTypefaceSpan("", tf), 11, 18, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        line2.setText(spannable2);

        line3.setText("测得PEF低于预计值 60%");
        Spannable spannable3 = new SpannableString(line3.getText());
        // The same 11 to 14 range as the first line, here covering "60%".
        spannable3.setSpan(new AbsoluteSizeSpan(20, true), 11, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable3.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.pef_point_60_color)), 11, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable3.setSpan(new CustomTypefaceSpan("", tf), 11, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        line3.setText(spannable3);

        pefAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "";
                if(type== TipsType.PEF){

                    // The key follows the dialog's type, so in this layout the PEF entry is read,
                    // and the URL is handed to the activity as stored.
                    url = (String) PrefsUtil.get(context, IntentExtras.landPefTips, "");

                }else if(type== TipsType.FEV1){
                    url = (String)PrefsUtil.get(context, IntentExtras.landFev1Tips, "");
                }else{
                    return;
                }
                LandPefTipsActivity.start(context,url);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Installs the built panel as the whole content of the dialog.
        setContentView(view);
    }

    private void buildFev1View(Context context){
        // Built the same way as buildPefView, but with four range bands instead of three.
        View view = LayoutInflater.from(context).inflate(R.layout.land_fev1_tips_view,null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        view.setEnabled(false);
        TextView line1 = (TextView)view.findViewById(R.id.land_fev1_80);
        TextView line2 = (TextView)view.findViewById(R.id.land_fev1_80_50);
        TextView line3 = (TextView)view.findViewById(R.id.land_fev1_50_30);
        TextView line4 = (TextView)view.findViewById(R.id.land_fev1_30);

        line1.setText("测得FEV1高于预计值 80%");
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/text_otf.otf");
        Spannable spannable = new SpannableString(line1.getText());
        // Every offset shifts by one because "FEV1" is one character longer than "PEF", so 12 to
        // 15 covers "80%".
        spannable.setSpan(new AbsoluteSizeSpan(20, true), 12, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.pef_point_def_color)), 12, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new CustomTypefaceSpan("", tf), 12, 15, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        line1.setText(spannable);

        line2.setText("测得FEV1介于预计值 80%~50%");
        Spannable spannable2 = new SpannableString(line2.getText());
        // Offsets 12 to 19 cover "80%~50%".
        spannable2.setSpan(new AbsoluteSizeSpan(20, true), 12, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.pef_point_80_color)), 12, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable2.setSpan(new CustomTypefaceSpan("", tf), 12, 19, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        line2.setText(spannable2);

        line3.setText("测得FEV1介于预计值 50%~30%");
        Spannable spannable3 = new SpannableString(line3.getText());
        spannable3.setSpan(new AbsoluteSizeSpan(20, true), 12, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The two lower bands use their own fev1_tips colors rather than the PEF point colors used
        // above.
        spannable3.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.fev1_tips_50_30_color)), 12, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable3.setSpan(new CustomTypefaceSpan("", tf), 12, 19, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        line3.setText(spannable3);

        line4.setText("测得FEV1低于预计值 30%");
        Spannable spannable4 = new SpannableString(line4.getText());
        // Offsets 12 to 15 cover the final "30%".
        spannable4.setSpan(new AbsoluteSizeSpan(20, true), 12, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable4.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.fev1_tips_30_color)), 12, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable4.setSpan(new CustomTypefaceSpan("", tf), 12, 15, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        line4.setText(spannable4);

        ImageView close = (ImageView)view.findViewById(R.id.land_fev1_tips_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView about = (TextView)view.findViewById(R.id.land_def_fev1_tips_about);
        // For this layout the type is FEV1, so the FEV1 guide URL is read and opened.
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "";
                if(type== TipsType.PEF){

                    url = (String) PrefsUtil.get(context, IntentExtras.landPefTips, "");

                }else if(type== TipsType.FEV1){
                    url = (String)PrefsUtil.get(context, IntentExtras.landFev1Tips, "");
                }else{
                    return;
                }
                LandPefTipsActivity.start(context,url);
            }
        });


        setContentView(view);
    }

}
