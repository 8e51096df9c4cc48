/*
 * Shows a month of PEF readings and, for one device type, FEV1 readings, as day/night column
 * charts in two card panels that swap places inside one frame. Creating the view builds both
 * panels and requests the month's detail through ApiClient. The asynchronous response fills the
 * prediction labels, chart legends and columns, and shows the first returned entry. Bus events for
 * a month switch, a new PEF value or a type-0 deletion re-run the same request for the stored
 * month. Column taps and responses both write the shared recordList and recordDate that the detail
 * screen opens with.
 */
package com.valderel.asthma.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.LandPefDataList;
import com.valderel.asthma.beans.LandPefDetailData;
import com.valderel.asthma.beans.LandRecordList;
import com.valderel.asthma.data.DataPoint;
import com.valderel.asthma.data.LandSummary;
import com.valderel.asthma.data.ScoreSummary;
import com.valderel.asthma.ottomodel.DeleteDeviceDataOtto;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.PefValueOtto;
import com.valderel.asthma.ottomodel.ReportSwitchDateOtto;
import com.valderel.asthma.ui.LandPefTipsActivity;
import com.valderel.asthma.util.ActivityLauncher;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DateUtils;
import com.valderel.asthma.util.ErrorMessages;
import com.valderel.asthma.util.IntentExtras;
import com.valderel.asthma.util.PrefsUtil;
import com.valderel.asthma.view.BaseCardView;
import com.valderel.asthma.view.LandFev1View;
import com.valderel.asthma.view.LandPefView;
import com.valderel.asthma.view.PefColumnView;
import com.squareup.otto.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LandPefFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Entries for the loaded month, replaced on each successful response and searched by the
     * column-tap listeners through their one-based dayIndex.
     */
    private List<LandPefDataList> dataList;

    private FrameLayout landFrame;
    private LandPefView pefPanel;
    private LandFev1View fev1Panel;
    private Calendar calendar;
    private EventPost eventPost;
    /**
     * Month is one-based (January is 1), unlike Calendar.MONTH, and is passed as-is to the chart
     * views and DateUtils.getDaysInMonth.
     */
    private int year, month;
    /**
     * currentDate is the "yyyy-MM" key sent to the server; recordDate and recordList belong to the
     * entry last shown and are what onAnimate hands to the detail activity.
     */
    private String currentDate, recordDate;
    private int pefPredict;
    private float fev1Predict;
    /**
     * Both listeners write this and the response overwrites it, so it follows whichever happened
     * last; tapping a day with no entry leaves the previous values in place.
     */
    private ArrayList<LandRecordList> recordList;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView, so views, listeners and the first load are set up
        // only once even if the view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.land_pef_fragment, null);
            initCalendar();
            initViews();
            // Keyed to the device's current month, matching the year and month that initCalendar
            // just read.
            currentDate = CommonUtils.formatCurrentTime("yyyy-MM");
            loadData(currentDate, this.year, this.month, true);
        }
        return rootView;
    }

    @Subscribe
    public void deleteDeviceDataEvent(DeleteDeviceDataOtto eventBus) {
        // Other delete types are ignored; only type 0 reloads the month currently shown.
        if ((eventBus.getDeleteType() == 0)) {
            loadData(currentDate, this.year, this.month, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the @Subscribe methods receiving
        // events for the whole fragment lifetime, even before the view exists.
        eventPost = new EventPost();
        eventPost.busRegister(this);

    }


    /**
     * Fetches the month asynchronously; year and month are captured as finals so the charts are
     * built for the month that was requested, even if the fields change before the reply arrives.
     */
    private void loadData(String date, final int year, final int month, boolean progress) {
        ApiClient.getInstance(context).fetchLandPefDetail(date, new Callback<LandPefDetailData>() {
            @Override
            public void onResponse(Call<LandPefDetailData> call, Response<LandPefDetailData> response) {
                if (response.isSuccessful()) {
                    LandPefDetailData data = response.body();
                    // A non-zero errorCode inside an HTTP success still means failure and only
                    // shows a toast, leaving the panels as they were.
                    if (CommonUtils.parseInt(data.errorCode) == 0) {
                        dataList = data.dataList;
                        pefPredict = CommonUtils.parseInt(data.pefPredict);
                        fev1Predict = CommonUtils.parseFloat(data.fev1Predict);

                        // A prediction of 0 or less shows the "- -" placeholder instead of a
                        // number.
                        if (pefPredict > 0) {
                            pefPanel.setDefValue(String.valueOf(pefPredict));
                        } else {
                            pefPanel.setDefValue(String.valueOf("- -"));
                        }
                        if (fev1Predict > 0) {
                            fev1Panel.setDefValue(String.valueOf(fev1Predict));
                        } else {
                            fev1Panel.setDefValue("- -");
                        }


                        LandSummary landSummary = buildPefChartData(data, year, month);
                        pefPanel.getPefColumnView().setData(landSummary, year, month);

                        // Only devices of type 2 also measure FEV1
                        if (CommonUtils.parseInt(data.pefDeviceType) == 2) {
                            pefPanel.setSwitchVisible(true);
                            ScoreSummary scoreSummary = buildFev1ChartData(data, year, month);
                            fev1Panel.getPefColumnView().setData(scoreSummary, year, month);
                        } else {
                            pefPanel.setSwitchVisible(false);
                        }


                        // The first returned entry is shown by default, and its records become the
                        // target of the detail screen until a column is tapped.
                        if (dataList != null && dataList.size() > 0) {
                            recordList = dataList.get(0).recordList;
                            recordDate = dataList.get(0).recordDate;
                            pefPanel.setData(dataList.get(0));
                            fev1Panel.setData(dataList.get(0));
                        } else {
                            pefPanel.showNoData();
                            fev1Panel.showNoData();
                        }


                    } else {
                        showToast(ErrorMessages.getErrorMessage(data));
                    }
                }
            }

            @Override
            public void onFailure(Call<LandPefDetailData> call, Throwable t) {

            }
        });
    }

    private void initCalendar() {
        // The year and month read here seed both the first load and the column count of the two
        // charts.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        userInfo.getGender();
        userInfo.getAge();
        userInfo.getHeight();

    }

    private void initViews() {
        landFrame = (FrameLayout) findView(R.id.land_pef_frame);
        pefPanel = new LandPefView(context);
        fev1Panel = new LandFev1View(context);
        landFrame.addView(pefPanel);
        // The column count and day range come from the month at creation time; the month-switch
        // handler reloads data without calling these again.
        pefPanel.getPefColumnView().setColumnCount(year, month);
        fev1Panel.getPefColumnView().setDayRange(year, month);


        pefPanel.getPefColumnView().setOnTouchClickListener(new PefColumnView.OnColumnSelectListener() {
            @Override
            public void onColumnSelected(int position) {
                // Chart positions are zero-based while entries carry one-based days, so
                // findDataByDayIndex adds one to match.
                LandPefDataList landData = findDataByDayIndex(position, dataList);
                pefPanel.setData(landData);

                if (landData != null) {
                    recordDate = landData.recordDate;
                    recordList = landData.recordList;
                }
            }
        });

        fev1Panel.getPefColumnView().setOnTouchClickListener(new PefColumnView.OnColumnSelectListener() {
            @Override
            public void onColumnSelected(int position) {
                LandPefDataList landData = findDataByDayIndex(position, dataList);
                fev1Panel.setData(landData);

                if (landData != null) {
                    recordDate = landData.recordDate;
                    recordList = landData.recordList;
                }
            }
        });

        // On first creation no response has arrived yet, so both predictions are still 0 and the
        // panels start with the placeholder.
        if (pefPredict > 0) {
            pefPanel.setDefValue(String.valueOf(pefPredict));
        } else {
            pefPanel.setDefValue(String.valueOf("- -"));
        }

        if (fev1Predict > 0) {
            fev1Panel.setDefValue(String.valueOf(fev1Predict));
        } else {
            fev1Panel.setDefValue("- -");
        }


        pefPanel.setPefClickListener(new BaseCardView.OnPefClickListener() {
            @Override
            public void onNoRecord() {
                String pefTipsUrl = (String) PrefsUtil.get(context, IntentExtras.landPefTips, "");
                LandPefTipsActivity.start(context, pefTipsUrl);
            }

            @Override
            public void onMore() {
                // The argument selects the panel kind: 0 here for PEF, 1 from the FEV1 panel.
                ActivityLauncher.startLandPefDisplayActivity(context, 0);
            }

            @Override
            public void onAnimate() {
                ActivityLauncher.startPefDetailActivity(context, recordList, recordDate);
            }

            // Swaps the PEF panel out for the FEV1 panel
            @Override
            public void onPefClick() {
                // The frame holds one panel at a time; the current one is animated out and removed
                // before the other is added, and both panels stay as fields so their data survives
                // the swap.
                if (landFrame.getChildCount() > 0) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.pef_sw_out);
                    View outView = landFrame.getChildAt(0);
                    outView.setAnimation(animation);
                    landFrame.removeView(outView);
                }
                fev1Panel.setAnimation(AnimationUtils.loadAnimation(context, R.anim.pef_sw_in));
                landFrame.addView(fev1Panel);
            }
        });


        fev1Panel.setPefClickListener(new BaseCardView.OnPefClickListener() {
            @Override
            public void onNoRecord() {
                String fev1TipsUrl = (String) PrefsUtil.get(context, IntentExtras.landFev1Tips, "");
                LandPefTipsActivity.start(context, fev1TipsUrl);
            }

            @Override
            public void onMore() {
                ActivityLauncher.startLandPefDisplayActivity(context, 1);
            }

            @Override
            public void onAnimate() {
                ActivityLauncher.startPefDetailActivity(context, recordList, recordDate);
            }

            // Swaps the FEV1 panel out for the PEF panel
            @Override
            public void onPefClick() {
                if (landFrame.getChildCount() > 0) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.fev1_sw_out);

                    View outView = landFrame.getChildAt(0);
                    outView.setAnimation(animation);
                    landFrame.removeView(outView);

                }
                pefPanel.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fev1_sw_in));
                landFrame.addView(pefPanel);
            }
        });

    }

    /**
     * Returns the first entry whose dayIndex equals the zero-based position plus one, for example
     * position 0 matches dayIndex "1"; null when the list is null or no entry matches.
     */
    private LandPefDataList findDataByDayIndex(int dayIndex, List<LandPefDataList> dataList) {
        if (dataList == null) {
            return null;
        }
        for (LandPefDataList data : dataList) {
            if (CommonUtils.parseInt(data.dayIndex) == dayIndex + 1) {
                return data;
            }
        }
        return null;
    }


    /**
     * Builds the PEF legend range and zone lines. With max 500, min 300 and prediction 500: green
     * 400, yellow 300, top min(999, max(600, 500)) = 600, bottom max(1, min(200, 200)) = 200. With
     * all three at 0: standard falls back to 999, green 799, yellow 599, top 999, bottom 1. The
     * top and bottom always stay within 1 to 999.
     */
    private LandSummary buildPefChartData(LandPefDetailData data, int currentYear, int currentMonth) {
        LandSummary landSummary = new LandSummary();
        if (data == null) {
            return landSummary;
        }
        int legendTop = 999;
        int legendBottom = 1;
        int standard = 0;
        int yellow = 0;
        int green = 0;
        if (CommonUtils.parseInt(data.pefMax) > 0) {
            legendTop = CommonUtils.parseInt(data.pefMax);
        }

        if (CommonUtils.parseInt(data.pefMin) > 0) {
            legendBottom = CommonUtils.parseInt(data.pefMin);
        }
        if (CommonUtils.parseInt(data.pefPredict) > 0) {
            standard = CommonUtils.parseInt(data.pefPredict);
        } else {
            // Without a prediction the zones are derived from the top value, which is the server
            // maximum or 999 if that is missing.
            standard = legendTop;
        }
        // Green zone starts at 80% and yellow zone at 60% of the predicted value
        green = (int) (standard * 0.8);
        yellow = (int) (standard * 0.6);
        legendTop = Math.min(999, Math.max(legendTop + 100, green + 100));
        legendBottom = Math.max(1, Math.min(legendBottom - 100, yellow - 100));


        // The setters receive, in order, the legend top, legend bottom, green line and yellow
        // line.
        landSummary.setTotalRecords(legendTop);
        landSummary.setNormalDays(legendBottom);
        landSummary.setSevereDays(green);
        landSummary.setWarningDays(yellow);

        landSummary.setTrends(buildPefColumns(data.dataList, currentYear, currentMonth));
        return landSummary;
    }

    /**
     * Same scheme as the PEF legend in float units, with a 1 margin and limits 0 to 11. With max
     * 3.2, min 2.0 and prediction 3.0: green 2.4, yellow 1.8, top about 4.2, bottom about 0.8.
     */
    private ScoreSummary buildFev1ChartData(LandPefDetailData data, int currentYear, int currentMonth) {
        ScoreSummary scoreSummary = new ScoreSummary();
        if (data == null) {
            return scoreSummary;
        }
        float legendTop = 11;
        float legendBottom = 0;
        float standard = 0;
        float green = 0;
        float yellow = 0;
        if (CommonUtils.parseFloat(data.fev1Max) > 0) {
            legendTop = CommonUtils.parseFloat(data.fev1Max);
        }

        if (CommonUtils.parseFloat(data.fev1Min) > 0) {
            legendBottom = CommonUtils.parseFloat(data.fev1Min);
        }
        if (CommonUtils.parseFloat(data.fev1Predict) > 0) {
            standard = CommonUtils.parseFloat(data.fev1Predict);
        } else {
            standard = legendTop;
        }
        green = (float) (standard * 0.8);
        yellow = (float) (standard * 0.6);
        legendTop = Math.min(11, Math.max(legendTop + 1, green + 1));
        legendBottom = Math.max(0, Math.min(legendBottom - 1, yellow - 1));


        scoreSummary.setAverageScore(legendTop);
        scoreSummary.setPeakScore(legendBottom);
        scoreSummary.setPoints(buildFev1Columns(data.dataList, currentYear, currentMonth));
        return scoreSummary;
    }


    // Two points per day of the month (day and night value), -1 where nothing was recorded
    private List<DataPoint> buildPefColumns(List<LandPefDataList> dataSrc, int currentYear, int currentMonth) {
        List<DataPoint> listDataPoint = new ArrayList<>();
        int dayPef = -1, nightPef = -1;
        if (dataSrc == null) {
            return listDataPoint;
        }
        // The list is always two points per day, so a 30-day month gives 60 points with x values 0
        // to 29, each appearing twice, day before night.
        int allDays = DateUtils.getDaysInMonth(currentYear, currentMonth);
        for (int i = 0; i < allDays; i++) {
            LandPefDataList data = findDataByDayIndex(i, dataSrc);
            // Missing days and days without an entry both produce -1 for day and night alike.
            if (data != null) {
                dayPef = CommonUtils.parseInt(data.dayPef);
                nightPef = CommonUtils.parseInt(data.nightPef);
            } else {
                dayPef = -1;
                nightPef = -1;
            }
            listDataPoint.add(new DataPoint(i, dayPef));
            listDataPoint.add(new DataPoint(i, nightPef));
        }
        return listDataPoint;
    }

    private List<DataPoint> buildFev1Columns(List<LandPefDataList> dataSrc, int currentYear, int currentMonth) {
        List<DataPoint> listDataPoint = new ArrayList<>();
        // Mirrors buildPefColumns but parses the FEV1 fields as floats, giving the same
        // two-points-per-day layout with -1 for days without an entry.
        float dayFev1 = -1, nightFev1 = -1;
        if (dataSrc == null) {
            return listDataPoint;
        }
        int allDays = DateUtils.getDaysInMonth(currentYear, currentMonth);
        for (int i = 0; i < allDays; i++) {
            LandPefDataList data = findDataByDayIndex(i, dataSrc);
            if (data != null) {
                dayFev1 = CommonUtils.parseFloat(data.dayFev1);
                nightFev1 = CommonUtils.parseFloat(data.nightFev1);
            } else {
                dayFev1 = -1;
                nightFev1 = -1;
            }
            listDataPoint.add(new DataPoint(i, dayFev1));
            listDataPoint.add(new DataPoint(i, nightFev1));
        }
        return listDataPoint;
    }


    @Subscribe
    public void reportSwitchDateEvent(ReportSwitchDateOtto eventBus) {
        // The new month replaces the stored one before the reload, so later delete and PEF events
        // also reload this month.
        currentDate = eventBus.getDate();
        year = eventBus.getYear();
        month = eventBus.getMonth();
        com.orhanobut.logger.Logger.d("date " + currentDate + " year " + year + " month is " + month);
        loadData(currentDate, this.year, this.month, false);
    }

    @Subscribe
    public void setPefEvent(PefValueOtto eventBus) {
        // Any new PEF value reloads the whole month currently stored rather than patching a single
        // day.
        loadData(currentDate, this.year, this.month, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in onCreate so the bus no longer calls into
        // this fragment after it is destroyed.
        eventPost.busUnregister(this);
    }
}
