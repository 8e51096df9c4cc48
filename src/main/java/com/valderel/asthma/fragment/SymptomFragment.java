/*
 * Shows monthly counts of four symptoms, both as text and as bar charts. onCreateView inflates the
 * layout once, applies a font to the four count views and requests the current month's report.
 * Each ReportSwitchDateOtto from the bus requests a different month. A successful response with a
 * zero error code goes to showSymptoms, which fills all eight views from a single
 * SymptomReportData. The bus registration made in onCreate is undone in onDestroy.
 */
package com.valderel.asthma.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.SymptomReportData;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.ReportSwitchDateOtto;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.ErrorMessages;
import com.valderel.asthma.view.BarCharView2;

import java.util.Calendar;

public class SymptomFragment extends BaseFragment {

    private Typeface typeface;
    private String pendingText1 = "";
    private String pendingText2 = "";
    private String pendingText3 = "";

    /**
     * Must run before initViews, which applies this typeface to the four count views. The font is
     * loaded from the app's assets.
     */
    private void initTypeface () {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/text_otf.otf");
    }

    private TextView coughText;
    private TextView wheezeText;
    private TextView wakeText;
    private TextView limitationText;

    private BarCharView2 coughChart;
    private BarCharView2 wheezeChart;
    private BarCharView2 wakeChart;
    private BarCharView2 limitationChart;

    private void initViews () {
        coughText = (TextView) rootView.findViewById(R.id.symptom_cough);
        wheezeText = (TextView) rootView.findViewById(R.id.symptom_wheeze);
        wakeText = (TextView) rootView.findViewById(R.id.symptom_wake);
        limitationText = (TextView) rootView.findViewById(R.id.symptom_limitation);

        coughChart = (BarCharView2) rootView.findViewById(R.id.symptom_cough_bc);
        wheezeChart = (BarCharView2) rootView.findViewById(R.id.symptom_wheeze_bc);
        wakeChart = (BarCharView2) rootView.findViewById(R.id.symptom_wake_bc);
        limitationChart = (BarCharView2) rootView.findViewById(R.id.symptom_limitation_bc);

        coughText.setTypeface(typeface);
        wheezeText.setTypeface(typeface);
        wakeText.setTypeface(typeface);
        limitationText.setTypeface(typeface);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.symptom_fragment, null);
            initTypeface();
            initViews();

            String date = CommonUtils.formatCurrentTime("yyyy-MM");
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is 0-based, hence the +1. The date string and the year/month pair
            // both describe the current month.
            loadSymptoms(date, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        }
        return rootView;
    }

    /**
     * Null or empty counts are shown as "0". Each chart receives the whole report, a selector from
     * 1 to 4 in the order cough, wheeze, wake, emergencies, and the year and month.
     */
    public void showSymptoms (SymptomReportData data, int year, int month) {
        coughText.setText(TextUtils.isEmpty(data.cough) ? "0" : data.cough);
        wheezeText.setText(TextUtils.isEmpty(data.wheeze) ? "0" : data.wheeze);
        wakeText.setText(TextUtils.isEmpty(data.wake) ? "0" : data.wake);
        // The limitation count is read from the emergencies field.
        limitationText.setText(TextUtils.isEmpty(data.emergencies) ? "0" : data.emergencies);

        coughChart.setData(1, data, year, month);
        wheezeChart.setData(2, data, year, month);
        wakeChart.setData(3, data, year, month);
        limitationChart.setData(4, data, year, month);
    }

    /**
     * year and month are only passed through to the charts; the request itself is keyed by the
     * date string.
     */
    public void loadSymptoms (String date, final int year, final int month) {
        ApiClient apiClient = ApiClient.getInstance(context);
        apiClient.fetchSymptomReport(date, new retrofit2.Callback<SymptomReportData>() {
            @Override
            public void onResponse (retrofit2.Call<SymptomReportData> call, retrofit2.Response<SymptomReportData> response) {
                if (response.isSuccessful()) {
                    SymptomReportData data = response.body();
                    if (CommonUtils.parseInt(data.errorCode) == 0) {
                        showSymptoms(data, year, month);
                    } else {
                        showToast(ErrorMessages.getErrorMessage(data));
                    }
                }
            }

            @Override
            public void onFailure (retrofit2.Call<SymptomReportData> call, Throwable t) {
                // A transport failure shows a generic network-error toast. An unsuccessful HTTP
                // response reaches onResponse instead and shows nothing.
                showToast(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode));
            }
        });
    }

    /* listen switch date event */

    private com.valderel.asthma.ottomodel.EventPost eventPost;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventPost = new EventPost();
        eventPost.busRegister(this);
    }

    @Subscribe
    public void reportSwitchDateEvent (ReportSwitchDateOtto event) {
        // This fragment keeps no date fields, so the event's values go straight into the request.
        loadSymptoms(event.getDate(), event.getYear(), event.getMonth());
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        eventPost.busUnregister(this);
    }

    /* listen switch date event */
}
