/*
 * Shows a month of WHQ history as a column chart, with a detail panel for one selected day.
 * loadWhq fetches the month, hands the whole history list to the chart and selects the first
 * entry; tapping a column looks up that day's entries in the same list and shows them instead.
 * historyList, selectedItems and selectedDate are shared by the load callback, the column listener
 * and the "more" click, which opens a detail screen with the current selection.
 * ReportSwitchDateOtto events replace the stored date, year and month, and a DeleteDeviceDataOtto
 * of type 2 reloads that same month. Bus registration lasts from onCreate to onDestroy.
 */
package com.valderel.asthma.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.squareup.otto.Subscribe;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.WHQHisData;
import com.valderel.asthma.beans.WHQListItemData;
import com.valderel.asthma.beans.WHQShowData;
import com.valderel.asthma.ottomodel.DeleteDeviceDataOtto;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.ReportSwitchDateOtto;
import com.valderel.asthma.util.ActivityLauncher;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.ErrorMessages;
import com.valderel.asthma.view.ColumnCharView;

import java.util.ArrayList;
import java.util.Calendar;

public class WhqFragment extends BaseFragment implements View.OnClickListener {

    private ColumnCharView columnChart;

    private TextView dateText;
    private TextView noDataText;
    private TextView amTimeText;
    private TextView pmTimeText;
    private TextView amTypeText;
    private TextView pmTypeText;
    private TextView amLengthText;
    private TextView pmLengthText;

    private String userId = "";
    private String date;
    private String selectedDate;
    private int year;
    private int month;

    /**
     * The last loaded month, kept so that column taps can be resolved without another request. It
     * is null until a load succeeds.
     */
    private ArrayList<WHQHisData> historyList;
    /**
     * Updated together with selectedDate; the two are passed as a pair to the detail activity.
     */
    private ArrayList<WHQListItemData> selectedItems;

    private RelativeLayout moreLayout;
    private RelativeLayout detailLayout;

    private void loadWhq (String date, final int year, final int month) {
        ApiClient apiClient = ApiClient.getInstance(context);
        apiClient.fetchWHQShow(date, new retrofit2.Callback<WHQShowData>() {
            @Override
            public void onResponse (retrofit2.Call<WHQShowData> call, retrofit2.Response<WHQShowData> response) {
                if (response.isSuccessful()) {
                    WHQShowData data = response.body();
                    if (CommonUtils.parseInt(data.errorCode) == 0) {
                        // Replaced only when the error code is zero. The chart receives the list
                        // even when it is null or empty.
                        historyList = data.whqList;
                        columnChart.setData(year, month, historyList);
                        if (historyList != null && historyList.size() > 0) {
                            // The first entry's "MM-dd" record time is reformatted as "MM月dd日";
                            // for example, "03-05" becomes "03月05日".
                            String selectedDate = CommonUtils.reformatDate("MM-dd", "MM月dd日", historyList.get(0).recordTime);
                            selectedItems = historyList.get(0).dataList;
                            WhqFragment.this.selectedDate = selectedDate;
                            showItems(historyList.get(0).dataList, selectedDate);
                        } else {
                            // An empty month hides the detail panel but leaves selectedItems and
                            // selectedDate from the previous selection.
                            noDataText.setVisibility(View.VISIBLE);
                            detailLayout.setVisibility(View.GONE);
                        }
                    } else {
                        showToast(ErrorMessages.getErrorMessage(data));
                    }
                }
            }

            @Override
            public void onFailure (retrofit2.Call<WHQShowData> call, Throwable t) {
                showToast(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode));
            }
        });
    }

    /**
     * Fills two rows: the first item goes into the am views and the second into the pm views, and
     * any items after the second are not shown here. Blank fields display "_ _", and lengths get a
     * "min" suffix, so "15" becomes "15min".
     */
    private void showItems (ArrayList<WHQListItemData> items, String date) {
        if (items != null && items.size() > 0) {
            dateText.setText(date);
            noDataText.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
            // The more row is visible and clickable only when there are two or more items. With
            // exactly one item, the pm row is blanked and the more row stays in the layout but is
            // invisible and disabled.
            if (items.size() > 1) {
                amTimeText.setText(TextUtils.isEmpty(items.get(0).recordTime) ? "_ _" : items.get(0).recordTime);
                amTypeText.setText(TextUtils.isEmpty(items.get(0).source) ? "_ _" : items.get(0).source);
                amLengthText.setText(TextUtils.isEmpty(items.get(0).length) ? "_ _" : items.get(0).length + "min");

                pmTimeText.setText(TextUtils.isEmpty(items.get(1).recordTime) ? "_ _" : items.get(1).recordTime);
                pmTypeText.setText(TextUtils.isEmpty(items.get(1).source) ? "_ _" : items.get(1).source);
                pmLengthText.setText(TextUtils.isEmpty(items.get(1).length) ? "_ _" : items.get(1).length + "min");

                moreLayout.setVisibility(View.VISIBLE);
                moreLayout.setEnabled(true);
            } else {
                amTimeText.setText(TextUtils.isEmpty(items.get(0).recordTime) ? "_ _" : items.get(0).recordTime);
                amTypeText.setText(TextUtils.isEmpty(items.get(0).source) ? "_ _" : items.get(0).source);
                amLengthText.setText(TextUtils.isEmpty(items.get(0).length) ? "_ _" : items.get(0).length + "min");

                pmTimeText.setText("_ _");
                pmTypeText.setText("_ _");
                pmLengthText.setText("_ _");

                moreLayout.setVisibility(View.INVISIBLE);
                moreLayout.setEnabled(false);
            }
        } else {
            // A null or empty list hides the detail panel and shows the no-data text.
            noDataText.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.GONE);
        }
    }

    private void initUserId () {
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("userId");
        }
    }

    private void initViews () {
        columnChart = (ColumnCharView) whqRootView.findViewById(R.id.whq_column_view);
        dateText = (TextView) whqRootView.findViewById(R.id.whq_select_date);
        amTimeText = (TextView) whqRootView.findViewById(R.id.whq_select_time_am);
        pmTimeText = (TextView) whqRootView.findViewById(R.id.whq_select_time_pm);
        amTypeText = (TextView) whqRootView.findViewById(R.id.whq_select_type_text_am);
        pmTypeText = (TextView) whqRootView.findViewById(R.id.whq_select_type_text_pm);
        noDataText = (TextView) whqRootView.findViewById(R.id.whq_no_data);
        amLengthText = (TextView) whqRootView.findViewById(R.id.whq_select_length_am);
        pmLengthText = (TextView) whqRootView.findViewById(R.id.whq_select_length_pm);
        moreLayout = (RelativeLayout) whqRootView.findViewById(R.id.whq_more_rl);
        detailLayout = (RelativeLayout) whqRootView.findViewById(R.id.whq_detail_rl);
        moreLayout.setOnClickListener(this);
        columnChart.setOnTouchEventClickListener(new ColumnCharView.OnColumnSelectedListener() {
            @Override
            public void onColumnSelected (int day) {
                ArrayList<WHQListItemData> items = findItemsByDay(day, historyList);
                if (items != null && items.size() > 0) {
                    // The label is built from the month field without zero padding; for example,
                    // month 3 and day 5 give "3月5日". A day with no entries leaves the current
                    // selection and panel unchanged.
                    String date = month + "月" + day + "日";
                    WhqFragment.this.selectedItems = items;
                    WhqFragment.this.selectedDate = date;
                    showItems(items, date);
                }
            }
        });
    }

    /**
     * Returns the dataList of the first entry whose dayIndex parses to day. Returns null when
     * nothing matches or the list is null or empty.
     */
    private ArrayList<WHQListItemData> findItemsByDay (int day, ArrayList<WHQHisData> historyList) {
        if (historyList != null && historyList.size() > 0) {
            for (int i = 0; i < historyList.size(); i++) {
                if (CommonUtils.parseInt(historyList.get(i).dayIndex) == day) {
                    return historyList.get(i).dataList;
                }
            }
        }
        return null;
    }

    private View whqRootView;
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // whqRootView is separate from the base class rootView. Inflation and the first load happen
        // only once.
        if (whqRootView == null) {
            whqRootView = inflater.inflate(R.layout.whq_fragment, null);
            initUserId();
            initViews();
            date = CommonUtils.formatCurrentTime("yyyy-MM");
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            loadWhq(date, year, month);
        }
        return whqRootView;
    }

    @Subscribe
    public void deleteDeviceDataEvent (DeleteDeviceDataOtto event) {
        // Only delete type 2 triggers a reload, and it uses the month currently shown rather than
        // the current calendar month.
        if (event.getDeleteType() == 2) {
            loadWhq(date, year, month);
        }
    }

    /* listen switch date event */

    private com.valderel.asthma.ottomodel.EventPost eventPost;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventPost = new EventPost();
        eventPost.busRegister(this);
    }

    @Override
    public void onClick (View view) {
        if (view.getId() == R.id.whq_more_rl) {
            // Sends the last selection. loadWhq and the column listener always set selectedItems
            // and selectedDate before calling showItems, which is what enables this row.
            ActivityLauncher.startWhqDetailActivity(context, selectedItems, selectedDate);
        }
    }

    @Subscribe
    public void reportSwitchDateEvent (ReportSwitchDateOtto event) {
        // Stored so that a later delete event reloads the same month and column taps label days
        // with the right month.
        date = event.getDate();
        year = event.getYear();
        month = event.getMonth();
        Logger.d("date " + date + " year " + year + " month is " + month);
        loadWhq(date, year, month);
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        eventPost.busUnregister(this);
    }

    /* listen switch date event */
}
