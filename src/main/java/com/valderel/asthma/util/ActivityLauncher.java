/*
 * Static helpers that each build an explicit Intent for one screen, store the given arguments as
 * extras under fixed string keys, and start that screen from the supplied Context. The key strings
 * are the only link between caller and receiving activity, so a key renamed here has to be renamed
 * wherever that extra is read. Only startAsthmaReportActivity sets task flags; every other helper
 * adds none.
 */
package com.valderel.asthma.util;

import android.content.Context;
import android.content.Intent;

import com.valderel.asthma.beans.LandRecordList;
import com.valderel.asthma.beans.SldRecordListItemChildData;
import com.valderel.asthma.beans.WHQListItemData;
import com.valderel.asthma.data.DiaryImage;
import com.valderel.asthma.ui.AsthmaReportActivity;
import com.valderel.asthma.ui.ConsultFeeUserInfoActivity;
import com.valderel.asthma.ui.DiaryEditActivity;
import com.valderel.asthma.ui.DrugTimeDetailActivity;
import com.valderel.asthma.ui.LandDiaryDetailActivity;
import com.valderel.asthma.ui.LandDiaryEditActivity;
import com.valderel.asthma.ui.LandGetPefActivity;
import com.valderel.asthma.ui.LandPefDisplayActivity;
import com.valderel.asthma.ui.LandPreviewActivity;
import com.valderel.asthma.ui.PefDetailActivity;
import com.valderel.asthma.ui.PreviewActivity;
import com.valderel.asthma.ui.WhqDetailActivity;

import java.util.ArrayList;

public class ActivityLauncher {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from any Context, not only an Activity. Combined with
     * FLAG_ACTIVITY_MULTIPLE_TASK, each call can open the report in a new task instead of reusing
     * an existing one. selectTab is passed through unchanged.
     */
    public static void startAsthmaReportActivity(Context activity, int selectTab) {
        Intent intent = new Intent(activity, AsthmaReportActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.putExtra("selectTab", selectTab);
        activity.startActivity(intent);
    }

    /**
     * Both image lists travel together with position and type. startLandPreviewActivity uses the
     * same four keys, so the two preview screens receive extras of identical shape.
     */
    public static void startPreviewActivity(Context activity, int type, int position, ArrayList<String> imgPathArr, ArrayList<DiaryImage> diaryImages) {
        Intent intent = new Intent(activity, PreviewActivity.class);
        intent.putStringArrayListExtra("preview_list", imgPathArr);
        intent.putParcelableArrayListExtra("preview_parcelable_list", diaryImages);
        intent.putExtra("preview_position", position);
        intent.putExtra("preview_data_type", type);
        activity.startActivity(intent);

    }

    /**
     * Both values are plain strings; diaryImage is passed through as given and is not parsed here.
     */
    public static void startDiaryEditActivity(Context activity, String note, String diaryImage) {
        Intent intent = new Intent(activity, DiaryEditActivity.class);
        intent.putExtra("diary_edit_content", note);
        intent.putExtra("diary_image", diaryImage);
        activity.startActivity(intent);
    }

    /**
     * Uses keys prefixed land_diary_detail_ and land_diary_origin_, which are separate from the
     * keys startDiaryEditActivity uses.
     */
    public static void startLandDiaryDetailActivity(Context activity, String noteImages, String content, String diaryFetchDate) {
        Intent intent = new Intent(activity, LandDiaryDetailActivity.class);
        intent.putExtra("land_diary_detail_content", content);
        intent.putExtra("land_diary_detail_pictures", noteImages);
        intent.putExtra("land_diary_origin_diary_date", diaryFetchDate);
        activity.startActivity(intent);
    }

    /**
     * The picture list and text go under the generic keys "pictures" and "content".
     */
    public static void startConsultFeeUserInfoActivity(Context activity, ArrayList<String> pictures, String content) {
        Intent intent = new Intent(activity, ConsultFeeUserInfoActivity.class);
        intent.putStringArrayListExtra("pictures", pictures);
        intent.putExtra("content", content);
        activity.startActivity(intent);
    }

    /**
     * Passes only the type code; no record data travels with this Intent.
     */
    public static void startLandPefDisplayActivity(Context activity, int type) {
        Intent intent = new Intent(activity, LandPefDisplayActivity.class);
        intent.putExtra("land_pef_display_type", type);
        activity.startActivity(intent);
    }

    public static void startLandPreviewActivity(Context activity, int type, int position, ArrayList<String> imgPathArr, ArrayList<DiaryImage> diaryImages) {
        Intent intent = new Intent(activity, LandPreviewActivity.class);
        intent.putStringArrayListExtra("preview_list", imgPathArr);
        intent.putParcelableArrayListExtra("preview_parcelable_list", diaryImages);
        intent.putExtra("preview_position", position);
        intent.putExtra("preview_data_type", type);
        activity.startActivity(intent);
    }

    public static void startLandDiaryEditActivity(Context activity, String content, String noteImages, String diaryFetchDate) {
        Intent intent = new Intent(activity, LandDiaryEditActivity.class);
        intent.putExtra("land_diary_edit_note", content);
        intent.putExtra("land_diary_edit_note_pictures", noteImages);
        intent.putExtra("land_diary_edit_origin_date", diaryFetchDate);
        activity.startActivity(intent);
    }

    /**
     * putParcelableArrayListExtra only accepts lists whose element type implements Parcelable,
     * which is enforced at compile time. The date string travels beside the list.
     */
    public static void startPefDetailActivity(Context activity, ArrayList<LandRecordList> pefDetailList, String pefDate) {
        Intent intent = new Intent(activity, PefDetailActivity.class);
        intent.putParcelableArrayListExtra("pefDetailList", pefDetailList);
        intent.putExtra("pefDate", pefDate);
        activity.startActivity(intent);
    }

    /**
     * Same shape as startLandPefDisplayActivity, but the type goes under its own key,
     * land_get_pef_type.
     */
    public static void startLandGetPefActivity(Context activity, int type) {
        Intent intent = new Intent(activity, LandGetPefActivity.class);
        intent.putExtra("land_get_pef_type", type);
        activity.startActivity(intent);
    }

    /**
     * As with the PEF detail screen, a Parcelable list and its date string are sent under their
     * own two keys.
     */
    public static void startDrugTimeDetailActivity(Context activity, ArrayList<SldRecordListItemChildData> drugTimeList, String drugTimeDate) {
        Intent intent = new Intent(activity, DrugTimeDetailActivity.class);
        intent.putParcelableArrayListExtra("drugTimeList", drugTimeList);
        intent.putExtra("drugTimeDate", drugTimeDate);
        activity.startActivity(intent);
    }

    /**
     * Same list-plus-date pattern again, using the whqDetailList and whqDate keys.
     */
    public static void startWhqDetailActivity(Context activity, ArrayList<WHQListItemData> whqDetailList, String whqDate) {
        Intent intent = new Intent(activity, WhqDetailActivity.class);
        intent.putParcelableArrayListExtra("whqDetailList", whqDetailList);
        intent.putExtra("whqDate", whqDate);
        activity.startActivity(intent);
    }
}
