/*
 * Builds and shows full-screen BaseDialog instances from layout resources. They are used for
 * loading indicators, alerts and confirmations that open a video screen. Each method inflates its
 * layout, wires listeners that close the dialog, sets the layout as content and shows the dialog.
 * Methods that return the dialog leave any later dismissal to the caller.
 */
package com.valderel.asthma.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.ui.ActEnterActivity;
import com.valderel.asthma.ui.ConsultVideoActivity;
import com.valderel.asthma.ui.DrugVideoActivity;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.TextButton;
import com.valderel.asthma.widget.LoadBarDrawable;

/**
 * 生产dialog
 */
public class DialogFactory {

    /**
     * Has no click listener, so only the caller can close it through the returned dialog; the
     * drawable's rotation is configured and started before the dialog is shown.
     */
    public static BaseDialog showLoadingDialog(final Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.load_layout, null);
        final BaseDialog dialog = new BaseDialog(context, R.style.fullScreenTranslucentDialogStyle);
        dialog.setContentView(v);
        ImageView loadBar = (ImageView) v.findViewById(R.id.load_bar);
        LoadBarDrawable drawable = new LoadBarDrawable(context, v);
        loadBar.setImageDrawable(drawable);
        drawable.setColorSchemeColors(context.getResources().getIntArray(R.array.load_bar_colors));
        drawable.updateSizes(1);
        drawable.setAlpha(255);
        drawable.setStartEndTrim(0f, 1f);
        drawable.setArrowScale(1f);
        drawable.setProgressRotation(1f);
        drawable.showArrow(false);
        drawable.start();
        dialog.show();
        return dialog;
    }

    /**
     * A resId of 0 or below keeps the text from the layout; tapping anywhere on the content
     * dismisses the dialog.
     */
    public static BaseDialog showBleLoadingDialog(final Context context, int resId) {
        View v = LayoutInflater.from(context).inflate(R.layout.load_ble_layout, null);
        final BaseDialog dialog = new BaseDialog(context, R.style.fullScreenDialogStyle);
        TextView bleText = (TextView) v.findViewById(R.id.ble_load_text);
        if (resId > 0) {
            bleText.setText(resId);
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(v);
        dialog.show();
        return dialog;
    }
    
    /**
     * The dialog is shown before the TextButton is filled, which works because the views already
     * exist after inflation; only the OK button dismisses it, and the dialog reference it checks
     * is always set.
     */
    public static BaseDialog showTwoRowAlertDialog(Context context, int aboveTextRes, int belowTextRes){
        final BaseDialog dialog = new BaseDialog(context, R.style.fullScreenDialogStyle);
        View v = LayoutInflater.from(context).inflate(R.layout.alert_two_row_dialog, null);
        dialog.setContentView(v);
        dialog.show();
        TextButton textBtn = (TextButton) v.findViewById(R.id.dialog_alert_two_row_content);
        textBtn.setAboveTExt(aboveTextRes);
        textBtn.setBelowText(belowTextRes);
        Button okBtn = (Button) v.findViewById(R.id.dialog_alert_two_row_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    public static BaseDialog showAlertDialog(Context context, int resId) {
        // The layout is inflated with the application context, so its views take the application
        // theme rather than the theme of the passed context.
        View v = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.alert_dialog_layout, null);
        final BaseDialog dialog = new BaseDialog(context, R.style.fullScreenDialogStyle);
        TextView text = (TextView) v.findViewById(R.id.dialog_alert_text);
        text.setText(resId);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(v);
        dialog.show();
        return dialog;
    }

    /**
     * With flag 7, confirming opens DrugVideoActivity with a postId extra. With flag 8, the texts
     * change and confirming calls ActEnterActivity.launch. With any other flag, the layout texts
     * stay and the confirm button only dismisses.
     */
    public static void showTakeVideoDialog(final Context context, final String postId, final int flag) {
        View v = LayoutInflater.from(context).inflate(R.layout.take_video_dialog, null);
        final BaseDialog dialog = new BaseDialog(context, R.style.fullScreenNoTitleStyle);
        // Tapping the background, the cancel text or the confirm text each closes the dialog.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tipsText = (TextView) v.findViewById(R.id.take_video_tips);
        TextView takeAgain = (TextView) v.findViewById(R.id.take_video_cancel_btn);
        TextView takeNow = (TextView) v.findViewById(R.id.take_video_btn);

        if (flag == 7) {
            tipsText.setText(R.string.take_video_dialog_tips_text);
            takeNow.setText(R.string.take_video_btn);
        } else if (flag == 8) {
            tipsText.setText(R.string.take_act_dialog_tips_text);
            takeNow.setText(R.string.take_act_again_btn);
        }

        takeAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        takeNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag == 7) {
                    Intent intent = new Intent(context, DrugVideoActivity.class);
                    intent.putExtra("postId", postId);
                    context.startActivity(intent);
                } else if (flag == 8) {
                    ActEnterActivity.launch(context, postId);
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * The context must be an Activity, because the confirm handler casts it to apply the slide-in
     * transition after starting ConsultVideoActivity.
     */
    public static void showPlayVideoNetworkDialog(final Context context, final String videoUrl, final String videoPicUrl) {
        View v = LayoutInflater.from(context).inflate(R.layout.play_video_network_tips, null);
        final BaseDialog dialog = new BaseDialog(context, R.style.fullScreenNoTitleStyle);
        dialog.setContentView(v);
        TextView takeAgain = (TextView) v.findViewById(R.id.play_video_net_cancel_btn);
        TextView takeNow = (TextView) v.findViewById(R.id.play_video_net_btn);

        takeAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        takeNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ConsultVideoActivity.start(context,videoUrl,videoPicUrl);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_bottom,R.anim.alpha_anim);
            }
        });
        dialog.show();
    }

}
