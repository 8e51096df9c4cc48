/*
 * Shows a monthly asthma symptom summary: four count labels and four bar charts inflated from one
 * header layout. loadSymptomReport requests the month's report through ApiClient, fills the labels
 * and charts through setSymptomData on success, and reports loading, errors and user remarks to
 * the OnSyHeadClickListener. Every path of loadSymptomReport calls that listener, so
 * setOnSyHeadClickListener has to be called before the first load.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.SyItemData;
import com.valderel.asthma.beans.SymptomReportData;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.view.BarCharView2;

import com.orhanobut.logger.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class SymptomReportView extends RelativeLayout {
    /**
     * Charts and labels come in four pairs (cough, wheeze, wake, limitation), and setSymptomData
     * fills every pair from the same SymptomReportData.
     */
    private BarCharView2 coughChart;
    private BarCharView2 wheezeChart;
    private BarCharView2 wakeChart;
    private BarCharView2 limitationChart;
    private TextView coughText;
    private TextView wheezeText;
    private TextView wakeText;
    private TextView limitationText;
    /**
     * Loaded once from assets in initView and applied only to the four count labels, not to the
     * charts.
     */
    private Typeface fontTypeface;
    private OnSyHeadClickListener clickListener;
    private Context context;

    public SymptomReportView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    /**
     * Inflating with a null parent means the header root's own layout params are not applied;
     * addView then attaches it with this layout's default params.
     */
    private void initView(Context context) {
        fontTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/text_otf.otf");
        View sy_head = LayoutInflater.from(context).inflate(R.layout.sy_h_v, null);
        coughText = (TextView) sy_head.findViewById(R.id.symptom_cough);
        wheezeText = (TextView) sy_head.findViewById(R.id.symptom_wheeze);
        wakeText = (TextView) sy_head.findViewById(R.id.symptom_wake);
        limitationText = (TextView) sy_head.findViewById(R.id.symptom_limitation);
        coughChart = (BarCharView2) sy_head.findViewById(R.id.symptom_cough_bc);
        wheezeChart = (BarCharView2) sy_head.findViewById(R.id.symptom_wheeze_bc);
        wakeChart = (BarCharView2) sy_head.findViewById(R.id.symptom_wake_bc);
        limitationChart = (BarCharView2) sy_head.findViewById(R.id.symptom_limitation_bc);

        coughText.setTypeface(fontTypeface);
        wheezeText.setTypeface(fontTypeface);
        wakeText.setTypeface(fontTypeface);
        limitationText.setTypeface(fontTypeface);

        addView(sy_head);

    }

    /**
     * An empty or null count is shown as "0", and the limitation label shows the emergencies
     * field. Each chart gets the whole data object plus a type number from 1 to 4, and that number
     * is the only thing that differs between the four calls.
     */
    public void setSymptomData(SymptomReportData data, int year, int month) {
        coughText.setText(TextUtils.isEmpty(data.cough) ? "0" : data.cough);
        wheezeText.setText(TextUtils.isEmpty(data.wheeze) ? "0" : data.wheeze);
        wakeText.setText(TextUtils.isEmpty(data.wake) ? "0" : data.wake);
        limitationText.setText(TextUtils.isEmpty(data.emergencies) ? "0" : data.emergencies);
        coughChart.setData(1, data, year, month);
        wheezeChart.setData(2, data, year, month);
        wakeChart.setData(3, data, year, month);
        limitationChart.setData(4, data, year, month);
    }

    public void loadSymptomReport(String monthDate, final int year, final int month) {
        // Loading is signalled before the request starts, so the listener can show progress until
        // showError or showUserRemarks arrives.
        clickListener.showLoading();
        ApiClient.getInstance(context).fetchSymptomReport(monthDate, new Callback<SymptomReportData>() {

            @Override
            public void onResponse(Call<SymptomReportData> call, Response<SymptomReportData> response) {
                if (response.isSuccessful()) {
                    SymptomReportData symptomReportData = response.body();
                    Logger.t("dev").i("SymptomReportData:" + new Gson().toJson(symptomReportData));
                    // Only an errorCode that parses to 0 counts as success; an HTTP success with
                    // any other code goes to showError.
                    if (CommonUtils.parseInt(symptomReportData.errorCode) == 0) {
                        setSymptomData(symptomReportData, year, month);
                        ArrayList<SyItemData> userRemarkList = symptomReportData.userRemarkList;
                        if (userRemarkList != null) {
                            clickListener.showUserRemarks(userRemarkList);
                        } else {
                            // A missing remark list is replaced by an empty one, so
                            // showUserRemarks never receives null from this method.
                            clickListener.showUserRemarks(new ArrayList<SyItemData>());
                        }
                    } else {
                        // The server's errorCode string itself is passed as the message, and the
                        // fixed failure text is used only when that code is empty.
                        clickListener.showError(TextUtils.isEmpty(symptomReportData.errorCode) ? "加载失败" : symptomReportData.errorCode);
                    }

                } else {
                    clickListener.showError("加载失败");
                }
            }

            @Override
            public void onFailure(Call<SymptomReportData> call, Throwable t) {
                // Network or conversion failures end with the same fixed failure text as a non-2xx
                // response.
                clickListener.showError("加载失败");

            }
        });
    }

    public void setOnSyHeadClickListener(OnSyHeadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Callbacks for loadSymptomReport: showLoading once per request, then either showUserRemarks
     * or showError. Despite its parameter name, showError may receive the fixed failure text
     * rather than a code.
     */
    public interface OnSyHeadClickListener {
        void showUserRemarks(ArrayList<SyItemData> userRemarkList);

        void showError(String errorCode);

        void showLoading();
    }
}
