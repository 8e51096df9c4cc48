/*
 * Fetches a monthly asthma report for a "yyyy-MM" date and draws it in a PefView. loadReport sends
 * the request, and when the response carries a zero error code, buildChartData turns it into a
 * LandSummary of chart bounds, thresholds, medicines, symptoms and day/night PEF points. The first
 * load uses the current month when the view is first created. After that, each
 * ReportSwitchDateOtto from the bus replaces the stored date, year and month and triggers a
 * reload. The bus registration made in onCreate is released in onDestroy, so date switches are
 * handled only between those two callbacks.
 */
package com.valderel.asthma.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.AsthmaReportTotal;
import com.valderel.asthma.data.DataPoint;
import com.valderel.asthma.data.LandSummary;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.ReportSwitchDateOtto;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.ErrorMessages;
import com.valderel.asthma.widget.PefView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReportTotalFragment extends BaseFragment {

    private PefView pefView;

    private int year;
    private int month;
    private String date;
    private Calendar calendar;

    /**
     * year and month are captured as final parameters, so the chart is labelled with the month
     * that was requested even if the fields change before the response arrives.
     */
    private void loadReport (final String date, final int year, final int month) {
        ApiClient.getInstance(context).fetchAsthmaReportTotal(date, new retrofit2.Callback<AsthmaReportTotal>() {
            @Override
            public void onResponse (retrofit2.Call<AsthmaReportTotal> call, retrofit2.Response<AsthmaReportTotal> response) {
                if (response.isSuccessful()) {
                    AsthmaReportTotal data = response.body();
                    // A non-zero error code is shown as a toast, and the chart keeps whatever data
                    // it already had.
                    if (CommonUtils.parseInt(data.errorCode) == 0) {
                        pefView.setData(year, month, buildChartData(data));
                    } else {
                        showToast(ErrorMessages.getErrorMessage(data));
                    }
                }
            }

            @Override
            public void onFailure (retrofit2.Call<AsthmaReportTotal> call, Throwable t) {
            }
        });
    }

    /**
     * Missing or non-positive values fall back to defaults. For example, pefMax 500, pefMin 300
     * and pefPredict 450 give thresholds 360 and 270, an upper bound of 600 and a lower bound of
     * 170.
     */
    private LandSummary buildChartData (AsthmaReportTotal data) {
        LandSummary ret = new LandSummary();
        if (data == null) {
            return ret;
        }
        // upper bound of the chart, from the highest PEF
        int totalRecords = 999;
        if (CommonUtils.parseInt(data.pefMax) > 0) {
            totalRecords = CommonUtils.parseInt(data.pefMax);
        }

        // lower bound of the chart, from the lowest PEF
        int normalDays = 1;
        if (CommonUtils.parseInt(data.pefMin) > 0) {
            normalDays = CommonUtils.parseInt(data.pefMin);
        }

        // predicted PEF, falling back to the highest PEF
        int severeDays = totalRecords;
        if (CommonUtils.parseInt(data.pefPredict) > 0) {
            severeDays = CommonUtils.parseInt(data.pefPredict);
        }

        // Both thresholds are fractions of the predicted PEF, 80% and 60%, truncated to int; a
        // prediction of 450 gives 360 and 270.
        double predict = severeDays;
        severeDays = (int)(predict * 0.8);
        int warningDays = (int)(predict * 0.6);

        totalRecords += 100;
        // Pads the top by 100 and keeps it at least 100 above the 80% line, but never above 999.
        // For example, 500 becomes 600, which is already above 360 + 100.
        totalRecords = Math.min(999, Math.max(totalRecords, severeDays + 100));
        normalDays -= 100;
        // Pads the bottom by 100 and keeps it at least 100 below the 60% line, but never below 1.
        // For example, 300 becomes 200, then min(200, 270 - 100) gives 170.
        normalDays = Math.max(1, Math.min(normalDays, warningDays - 100));

        ret.setTotalRecords(totalRecords);
        ret.setNormalDays(normalDays);
        ret.setSevereDays(severeDays);
        ret.setWarningDays(warningDays);

        // use medicines init
        if (data.useMedicineList != null) {
            ret.setMedicines(data.useMedicineList);
        }

        // symptoms init
        if (data.userSymptomList != null) {
            ret.setSymptoms(data.userSymptomList);
        }

        if (data.pefList != null) {
            if (data.pefList.size() > 0) {
                // Each day contributes two points that share x = its list index, day value first
                // and then night, so the trend list has twice as many entries as pefList.
                List<DataPoint> trendData = new ArrayList<>();

                for (int i = 0; i < data.pefList.size(); i++) {
                    DataPoint dataPoint = new DataPoint(i, CommonUtils.parseInt(data.pefList.get(i).dayPef));
                    trendData.add(dataPoint);

                    dataPoint = new DataPoint(i, CommonUtils.parseInt(data.pefList.get(i).nightPef));
                    trendData.add(dataPoint);
                }

                ret.setTrends(trendData);
            }
        }

        return ret;
    }


    /**
     * Calendar.MONTH counts from 0, so month is shifted to be 1-based. date holds the same month
     * as the "yyyy-MM" string that the request expects.
     */
    private void initDate () {
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        date = CommonUtils.formatCurrentTime("yyyy-MM");
    }

    private void initPefView () {
        pefView = (PefView) rootView.findViewById(R.id.report_total_pef);
        pefView.setYearMonth(year, month);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and the first request are created only once; later onCreateView calls return
        // the cached view without reloading.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.report_total_fragment, null);
            initDate();
            initPefView();
            loadReport(date, year, month);
        }
        return rootView;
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
        // The fields are overwritten before the reload so that they always describe the month most
        // recently asked for.
        date = event.getDate();
        year = event.getYear();
        month = event.getMonth();

        loadReport(date, year, month);
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        eventPost.busUnregister(this);
    }

    /* listen switch date event */

}
