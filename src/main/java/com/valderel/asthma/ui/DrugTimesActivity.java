/*
 * Shows one month of drug-time records fetched from the server, with a month wheel for picking
 * another month. onCreate sets today's year and month, builds the views, fills the wheel and loads
 * the current month. Each month the wheel settles on reloads the list through loadRecords. The
 * server groups records by date, and loadRecords flattens them into one list where only the first
 * record of each date carries the date. The adapter therefore draws the date and divider only on
 * those rows. A header shows month data from the response, and a footer appears when the month has
 * no records.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.SldRecordListData;
import com.valderel.asthma.beans.SldRecordListItemChildData;
import com.valderel.asthma.beans.SldRecordListItemData;
import com.valderel.asthma.params.RecordMonthParams;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.view.DrugTimeHeader;
import com.valderel.asthma.view.ReportWheelRecordView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class DrugTimesActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private TextView backButton, timeText, yearText;
    private RelativeLayout selectRow;
    private Typeface typeface;
    private LayoutInflater inflater;

    private DrugTimesAdapter adapter;
    /**
     * Year and month last chosen on the wheel, starting at today's. currentMonthKey is the
     * matching key sent to the server and the header.
     */
    private int selectedYear;
    private int selectedMonth;
    private String currentMonthKey;

    /**
     * No-data footer, which the adapter attaches only when the list is empty.
     */
    private View footerView;
    private DrugTimeHeader headerView;

    /**
     * Only onItemSettled has a body; it updates the selected month, both labels and the list.
     */
    private ReportWheelRecordView.OnWheelItemSelectedListener wheelListener = new ReportWheelRecordView.OnWheelItemSelectedListener() {

        @Override
        public void onTouchDown() {

        }

        @Override
        public void onPositionChanged(ReportWheelRecordView wheel, int position) {

        }

        @Override
        public void onItemSettled(ReportWheelRecordView wheel, int i) {
            // The wheel's items are the RecordMonthParams list built in setupMonthWheel, so index
            // i maps straight to a year and month.
            RecordMonthParams data = (RecordMonthParams) wheel.getItems().get(i);

            selectedMonth = data.month;
            selectedYear = data.year;

            currentMonthKey = CommonUtils.formatYearMonth(selectedYear, selectedMonth);

            String key = CommonUtils.formatYearMonth(selectedYear, selectedMonth);
            timeText.setText(selectedYear + "年" + selectedMonth + "月");
            yearText.setText(String.valueOf(selectedYear) + "年");
            // Scrolls back to the top so the new month does not open at the old scroll offset.
            listView.setSelection(0);
            loadRecords(key);
        }
    };

    /**
     * Fetches the records for a year-month key and rebuilds the list. On a successful response
     * with errorCode 0, the header gets the month data and each date group in dataList is
     * flattened. The group's first record gets type "1" and the group's recordDate in dateStr, and
     * later records get type "2"; for example, a date with three records yields types 1, 2, 2. A
     * nonzero errorCode or an unsuccessful HTTP response changes nothing, and a network failure
     * shows a toast.
     */
    private void loadRecords(String key) {
        ApiClient client = ApiClient.getInstance(this);

        client.fetchSldRecordList(key, new Callback<SldRecordListData>() {
            @Override
            public void onResponse(Call<SldRecordListData> call, Response<SldRecordListData> response) {
                if (response.isSuccessful()) {
                    SldRecordListData data = response.body();
                    int errorCode = CommonUtils.parseInt(data.errorCode);

                    if (errorCode == 0) {
                        ArrayList<SldRecordListItemData> dataList = data.dataList;
                        ArrayList<SldRecordListItemChildData> items = new ArrayList<SldRecordListItemChildData>();

                        //设置HeaderView的数据
                        headerView.setYearMonth(currentMonthKey, data);

                        if (null != dataList) {
                            for (int i = 0; i < dataList.size(); i++) {
                                SldRecordListItemData sldRecordListItemData = dataList.get(i);
                                String dateStr = sldRecordListItemData.recordDate;
                                ArrayList<SldRecordListItemChildData> recordList = sldRecordListItemData.recordList;

                                for (int j = 0; j < recordList.size(); j++) {
                                    SldRecordListItemChildData sldRecordListItemChildData = recordList.get(j);
                                    String type = "";
                                    if (j == 0) {
                                        sldRecordListItemChildData.dateStr = dateStr;
                                        type = "1";
                                    } else {
                                        type = "2";
                                    }
                                    sldRecordListItemChildData.type = type;
                                    items.add(sldRecordListItemChildData);
                                }
                            }
                        }
                        // The adapter is created on the first successful load and reused
                        // afterwards, so later loads only swap its data.
                        if (adapter == null) {
                            adapter = new DrugTimesAdapter(items);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.setData(items);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SldRecordListData> call, Throwable t) {
                showToast("加载失败");
            }
        });

    }

    /**
     * 初始化日期
     */
    private void initDate() {
        // These values seed both the wheel's default position and the first load in onCreate.
        currentMonthKey = CommonUtils.formatCurrentTime("yyyy-MM");
        selectedYear = CommonUtils.parseInt(CommonUtils.formatCurrentTime("yyyy"));
        selectedMonth = CommonUtils.parseInt(CommonUtils.formatCurrentTime("MM"));
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // The inflater stored here is also used by the adapter's getView.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.no_data_footer, null);
        headerView = new DrugTimeHeader(this);
        // The font loaded from assets is applied to the year label and to each row's date and time
        // text.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/text_otf.otf");
        backButton = (TextView) findViewById(R.id.drug_time_title_back);
        backButton.setOnClickListener(this);

        selectRow = (RelativeLayout) findViewById(R.id.drug_time_select_rl);
        selectRow.setOnClickListener(this);

        timeText = (TextView) findViewById(R.id.drug_time_select_time);
        String timeTextString = CommonUtils.formatCurrentTime("yyyy年M月");
        timeText.setText(timeTextString);

        yearText = (TextView) findViewById(R.id.drug_times_month_year);
        yearText.setTypeface(typeface);
        yearText.setText(String.valueOf(selectedYear) + "年");

        listView = (ListView) findViewById(R.id.drug_times_listView);

        // The header is attached before setAdapter. At this point adapter is still null, and
        // loadRecords attaches the real adapter once data arrives.
        headerView = new DrugTimeHeader(this);
        // Until data arrives, the header is given today's month-day string and no data.
        String headerDate = CommonUtils.formatCurrentTime("MM-dd");
        headerView.setYearMonth(headerDate, null);
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
    }

    /**
     * 设置滚轮的显示
     */
    private void setupMonthWheel() {
        // Builds one wheel entry per month, from January 2014 through December of next year.
        // status is 1 for every month of the years after 2014 and before the current year, and for
        // the current year's months up to the current month. It is 0 for 2014, for later months of
        // the current year and for all of next year.
        String[] keys = currentMonthKey.split("-");
        int selectedYear = Integer.valueOf(keys[0]);
        int selectedMonth = Integer.valueOf(keys[1]);

        String[] today = CommonUtils.formatCurrentTime("yyyy-MM").split("-");

        ArrayList<RecordMonthParams> params = new ArrayList<RecordMonthParams>();
        int endYear = Integer.valueOf(today[0]) + 1;

        // defaultIndex counts the entries before the one matching the selected year and month. If
        // none matches, it ends equal to the list size, and the range check below falls back to
        // maxIndex.
        int defaultIndex = 0;
        boolean setDefaultIndex = false;
        for (int i = 2014; i <= endYear; i++) {
            for (int j = 1; j < 13; j++) {
                RecordMonthParams recordMonthParams = new RecordMonthParams();
                recordMonthParams.year = i;
                recordMonthParams.month = j;
                recordMonthParams.date = i + "-" + j;
                if (i > 2014 && i < (endYear - 1)) {
                    recordMonthParams.status = 1;
                } else {
                    if (today[0].equals(i + "")) {
                        if (j >= 1 && j <= Integer.valueOf(today[1])) {
                            recordMonthParams.status = 1;
                        } else {
                            recordMonthParams.status = 0;
                        }
                    } else {
                        recordMonthParams.status = 0;
                    }
                }
                if (!setDefaultIndex) {
                    if (selectedYear == i && selectedMonth == j) {
                        setDefaultIndex = true;
                    } else {
                        defaultIndex++;
                    }
                }
                params.add(recordMonthParams);
            }
        }
        int size = params.size();
        // The last 24 entries are the current year and next year, so this gives the index of the
        // current month. For example, ten years after 2014 the list covers 12 years, so size is
        // 144; in month 5, maxIndex = 144 - 24 + 5 - 1 = 124 = 10 * 12 + 4.
        int maxIndex = size - 24 + Integer.valueOf(today[1]) - 1;
        ReportWheelRecordView monthWheel = (ReportWheelRecordView) findViewById(R.id.drug_times_month_change);

        monthWheel.setOnWheelItemSelectedListener(wheelListener);
        monthWheel.setItems(params);
        monthWheel.setMaxSelectableIndex(maxIndex);
        // Index 12 is January 2015, so no month of 2014 can be chosen.
        monthWheel.setMinSelectableIndex(12);
        monthWheel.setNoScroll(false);
        // A default outside the selectable range falls back to the current month.
        if (defaultIndex >= 12 && defaultIndex <= maxIndex) {
            monthWheel.setSelectedPosition(defaultIndex);
        } else {
            monthWheel.setSelectedPosition(maxIndex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drug_times_layout);

        // Order matters here. initViews needs selectedYear, setupMonthWheel parses
        // currentMonthKey, and loadRecords needs the listView and headerView created in initViews.
        initDate();
        initViews();
        setupMonthWheel();
        loadRecords(currentMonthKey);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drug_time_title_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private class DrugTimesAdapter extends BaseAdapter {

        private ArrayList<SldRecordListItemChildData> items;

        private DrugTimesAdapter(ArrayList<SldRecordListItemChildData> items) {
            setData(items);
        }

        /**
         * Stores the list and shows the no-data footer only when the list is null or empty. Any
         * attached footer is removed first, so it is never added twice.
         */
        private void setData(ArrayList<SldRecordListItemChildData> items) {
            this.items = items;
            if (null != items && items.size() > 0) {
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footerView);
                }
            } else {
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footerView);
                }
                listView.addFooterView(footerView);
            }

            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return items.size() > 0 ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DrugTimesViewHolder holder;
            if (convertView == null) {
                holder = new DrugTimesViewHolder();
                convertView = inflater.inflate(R.layout.drug_times_item_layout, null);
                holder.divider = convertView.findViewById(R.id.drug_times_line);
                holder.dateText = (TextView) convertView.findViewById(R.id.drug_times_item_item_date);
                holder.timeText = (TextView) convertView.findViewById(R.id.drug_times_item_item_time);
                holder.drugText = (TextView) convertView.findViewById(R.id.drug_times_item_item_drug);
                holder.fromText = (TextView) convertView.findViewById(R.id.drug_times_item_item_from);
                holder.dateText.setTypeface(typeface);
                holder.timeText.setTypeface(typeface);
                convertView.setTag(holder);
            } else {
                holder = (DrugTimesViewHolder) convertView.getTag();
            }
            // getItem returns the record itself, so this reads the flattened list built by
            // loadRecords.
            SldRecordListItemChildData item = (SldRecordListItemChildData) getItem(position);
            if (null != item) {
                String type = item.type;
                // Type "1" marks the first record of a date. Such a row shows the date and, except
                // for the very first row, a divider above it. Other rows hide both but keep their
                // space with INVISIBLE.
                if (!TextUtils.isEmpty(type) && type.equals("1")) {
                    String dateStr = item.dateStr;
                    holder.dateText.setText(dateStr);
                    if (position == 0) {
                        holder.divider.setVisibility(View.INVISIBLE);
                    } else {
                        holder.divider.setVisibility(View.VISIBLE);
                    }
                    holder.dateText.setVisibility(View.VISIBLE);
                } else {
                    holder.divider.setVisibility(View.INVISIBLE);
                    holder.dateText.setVisibility(View.INVISIBLE);
                }
                String recordTime = item.recordTime;
                // Empty fields clear the recycled view's previous text.
                if (!TextUtils.isEmpty(recordTime)) {
                    holder.timeText.setText(recordTime);
                } else {
                    holder.timeText.setText("");
                }
                String hasPills = item.hasPills;
                if (!TextUtils.isEmpty(hasPills)) {
                    holder.drugText.setText(hasPills);
                } else {
                    holder.drugText.setText("");
                }
                String source = item.source;
                if (!TextUtils.isEmpty(source)) {
                    holder.fromText.setText(source);
                } else {
                    holder.fromText.setText("");
                }

            }
            return convertView;
        }

        private class DrugTimesViewHolder {
            View divider;
            TextView dateText;
            TextView timeText;
            TextView drugText;
            TextView fromText;
        }
    }
}
