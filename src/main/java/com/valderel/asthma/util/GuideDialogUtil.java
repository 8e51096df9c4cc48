/*
 * Shows full-screen first-use guide dialogs, both built from the same layout. Each "know" button
 * writes a flag into GuideModel record 1, posts a GuideUpdateOtto event through SharedHolder so
 * that subscribers can react, and then dismisses the dialog. Both methods assign the one static
 * dialog field, and the click handlers read that field when clicked, so they dismiss whichever
 * dialog was shown last.
 */
package com.valderel.asthma.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.valderel.asthma.R;
import com.valderel.asthma.dbmodel.GuideModel;
import com.valderel.asthma.ottomodel.GuideUpdateOtto;
import com.valderel.asthma.view.BaseDialog;

public class GuideDialogUtil {

    /**
     * Shared by both methods and read by the click handlers at click time.
     */
    public static BaseDialog dialog;
    public static void showRecordGuide(Context context) {

        View contentView = LayoutInflater.from(context).inflate(R.layout.main_recrod_guide, null);
        dialog = new BaseDialog(context, R.style.fullScreenNoTitleStyle);
        dialog.setContentView(contentView);

        ImageView knowBtn = (ImageView) contentView.findViewById(R.id.guide_main_record_know_btn);
        knowBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Sets only the main-guide flag to 1 and calls update on record id 1.
                GuideModel firstStartDb = new GuideModel();
                firstStartDb.setMainGuide(1);
                firstStartDb.update(1L);
                SharedHolder.getSharedInstance().post(new GuideUpdateOtto());
                dialog.dismiss();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Consumes the first back press (repeat count 0) so that back does not close the
                // guide; returning false for any other key lets normal handling run.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        dialog.show();
    }

    /**
     * The report page's guide, on the same full-screen page; its button records in row 1 that the
     * report guide is done.
     */
    public static void showReportGuide(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.main_recrod_guide, null);
        dialog = new BaseDialog(context, R.style.fullScreenNoTitleStyle);
        dialog.setContentView(contentView);
        // No key listener is set here, so back presses are not intercepted the way they are in
        // showRecordGuide.
        contentView.findViewById(R.id.guide_main_record_know_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                GuideModel guideModel = new GuideModel();
                guideModel.setReportGuide(1);
                guideModel.update(1L);
                SharedHolder.getSharedInstance().post(new GuideUpdateOtto());
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
