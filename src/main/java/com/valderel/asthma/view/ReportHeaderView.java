/*
 * Inflates one layout into this vertical LinearLayout and keeps its text views, which the setters
 * fill with strings built from the app's format resources. The setters are independent and may run
 * in any order or more than once; each overwrites only its own view. When a report lacks a period
 * or a control test, setReportData skips that view, so whatever was shown before stays. Empty PEF
 * figures show as a dash.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.beans.AsthmaReportFromData;

/**
 * Header of the asthma report list: the report period, the predicted and the personal best PEF,
 * the month's PEF summary, the last asthma control test score, the bound devices, and the title
 * row above the diary remarks.
 */
public class ReportHeaderView extends LinearLayout {

    private TextView dateView;
    private TextView predictView;
    private TextView bestView;
    private TextView pefSummaryView;
    private TextView actView;
    private TextView devicesView;
    private View diaryTopView;

    public ReportHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // With attachToRoot true the layout's content is added under this view, so the lookups
        // below search inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.report_header_view, this, true);
        dateView = (TextView) view.findViewById(R.id.report_header_date);
        predictView = (TextView) view.findViewById(R.id.report_header_pef_predict);
        bestView = (TextView) view.findViewById(R.id.report_header_pef_best);
        pefSummaryView = (TextView) view.findViewById(R.id.report_header_pef_summary);
        actView = (TextView) view.findViewById(R.id.report_header_act);
        devicesView = (TextView) view.findViewById(R.id.report_header_devices);
        diaryTopView = view.findViewById(R.id.report_header_diary_top);
    }

    /** The PEF predicted from the user's sex, age and height, in L/min. */
    public void setDefPefValue(int pef) {
        predictView.setText(getContext().getString(R.string.report_header_pef_predict, pef));
    }

    /** The personal best PEF, in L/min. */
    public void setDefaultPef(int pef) {
        bestView.setText(getContext().getString(R.string.report_header_pef_best, pef));
    }

    /**
     * The comma-separated device type codes the user has bound: 10 inhaler counter, 30 peak-flow
     * meter, 40 nebuliser.
     */
    public void setBindDeviceTypes(String types) {
        // Example: "30,10" gives the label for 10, then "、", then the label for 30, because the
        // codes are checked in the fixed order 10, 30, 40 whatever their order in the string. Null
        // or empty gives the no-device text.
        StringBuilder names = new StringBuilder();
        if (!TextUtils.isEmpty(types)) {
            String[] codes = {"10", "30", "40"};
            int[] labels = {R.string.report_header_device_10, R.string.report_header_device_30,
                    R.string.report_header_device_40};
            for (int i = 0; i < codes.length; i++) {
                if (types.contains(codes[i])) {
                    names.append(names.length() > 0 ? "、" : "").append(getContext().getString(labels[i]));
                }
            }
        }
        devicesView.setText(getContext().getString(R.string.report_header_devices,
                names.length() > 0 ? names.toString() : getContext().getString(R.string.report_header_no_device)));
    }

    /** Fills the period, the PEF summary and the control test score from a report. */
    public void setReportData(AsthmaReportFromData report) {
        if (report == null) {
            return;
        }
        // An empty period leaves the earlier text in place rather than blanking it.
        if (!TextUtils.isEmpty(report.dateList)) {
            dateView.setText(report.dateList);
        }
        // Max, min and average fill the format in that order, and each empty one shows as "-".
        pefSummaryView.setText(getContext().getString(R.string.report_header_pef_summary,
                dash(report.pefMax), dash(report.pefMin), dash(report.pefAvg)));
        // Without scores the score row keeps its previous text.
        if (report.actInfo != null && !TextUtils.isEmpty(report.actInfo.scores)) {
            setActTestResult(report.actInfo.actType, report.actInfo.scores);
        }
    }

    public void setDiaryTopVisible(boolean visible) {
        diaryTopView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The last asthma control test: its type code (1 ACT, 2 C-ACT, 3 TRACK) and score. */
    public void setActTestResult(String actType, String scores) {
        // Any type other than "2" or "3", null included, is labelled as ACT.
        int name = "2".equals(actType) ? R.string.report_header_act_2
                : "3".equals(actType) ? R.string.report_header_act_3 : R.string.report_header_act_1;
        actView.setText(getContext().getString(R.string.report_header_act, getContext().getString(name), scores));
    }

    /**
     * Used by the summary so each missing figure shows as one dash instead of an empty gap.
     */
    private static String dash(String value) {
        return TextUtils.isEmpty(value) ? "-" : value;
    }
}
