/*
 * Shows symptom records for one month. A month wheel selects a year and month, and each settled
 * selection asks the SymptomReportView list header to load that month's report. Results come back
 * through showUserRemarks, which fills or refreshes the rows under the header, and through
 * showError, which shows a toast; both close the loading indicator. onCreate reads the "date"
 * extra, loads the typeface and creates the header before setupMonthWheel, because that setup
 * parses the date, styles the year label and starts the first load through the header.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.beans.SyItemData;
import com.valderel.asthma.params.RecordMonthParams;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.view.ReportWheelRecordView;

import java.util.ArrayList;

public class SymptomActivity extends BaseActivity implements SymptomReportView.OnSyHeadClickListener {
    private ListView listView;
    private SymptomReportView headerView;
    private SymptomAdapter adapter;
    private LayoutInflater inflater;
    private Typeface typeface;
    private int month;
    private int year;
    private String date;
    private TextView yearText;

    /**
     * Only a settled selection acts. It copies the chosen entry's year and month into the fields,
     * updates the year label and reloads the header report with a date string built by
     * CommonUtils.formatYearMonth.
     */
    private ReportWheelRecordView.OnWheelItemSelectedListener wheelListener = new ReportWheelRecordView.OnWheelItemSelectedListener() {


        @Override
        public void onItemSettled(ReportWheelRecordView parent, int position) {
            RecordMonthParams monthParams = (RecordMonthParams) (parent.getItems().get(position));
            month = monthParams.month;
            year = monthParams.year;
            String formateDate = CommonUtils.formatYearMonth(year, month);
            yearText.setText(year + "年");
            headerView.loadSymptomReport(formateDate, year, month);
        }

        @Override
        public void onPositionChanged(ReportWheelRecordView parent, int position) {

        }

        @Override
        public void onTouchDown() {

        }
    };

    private class SymptomAdapter extends BaseAdapter {
        private ArrayList<SyItemData> items;

        private SymptomAdapter(ArrayList<SyItemData> items) {
            this.items = items;
        }

        /**
         * Replaces the list reference rather than copying into it. It scrolls back to the first
         * row when there is anything to show, then redraws.
         */
        private void updateItems(ArrayList<SyItemData> nItems) {
            this.items = nItems;
            if (nItems.size() > 0) {
                listView.smoothScrollToPosition(0);
            }
            notifyDataSetChanged();
        }

        public SyItemData getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size() > 0 ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.sy_l_itm, null);
                holder.itemLayout = convertView.findViewById(R.id.item_l);
                holder.timeText = ((TextView) convertView.findViewById(R.id.item_t));
                holder.remarkText = (TextView) convertView.findViewById(R.id.item_d);
                holder.timeText.setTypeface(typeface);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SyItemData data = items.get(position);
            if (data != null) {
                String time = data.createdTime;
                if (!TextUtils.isEmpty(time)) {
                    holder.timeText.setText(time);
                } else {
                    holder.timeText.setText("");
                }
                String remark = data.userRemark;
                if (!TextUtils.isEmpty(remark)) {
                    holder.remarkText.setText(remark);
                } else {
                    holder.remarkText.setText("");
                }
            }
            return convertView;
        }

        private class ViewHolder {
            View itemLayout;
            TextView timeText;
            TextView remarkText;
        }
    }

    private void loadDateExtra() {
        Intent in = getIntent();
        if (in != null) {
            date = in.getStringExtra("date");
        }
    }

    /**
     * Builds one wheel entry per month in time order, from January 2014 through December of the
     * year after the current one, so an entry's index is (year - 2014) * 12 + month - 1. For
     * example, with a current date of 2020-05 there are 8 years and 96 entries, and 2019-3 sits at
     * index 62.
     */
    private void setupMonthWheel() {
        String[] strDates = date.split("-");
        int year = Integer.valueOf(strDates[0]);
        int month = Integer.valueOf(strDates[1]);
        String nowDate = CommonUtils.formatCurrentTime("yyyy-MM");
        String[] nowDates = nowDate.split("-");
        ArrayList<RecordMonthParams> lst = new ArrayList<RecordMonthParams>();
        boolean flag = false;
        int wheelPos = 0;
        // maxy is the current year plus one, so the list always ends with a whole year after the
        // current one.
        for (int y = 2014, maxy = Integer.valueOf(nowDates[0]) + 1; y <= maxy; y++) {
            for (int m = 1, maxm = 13; m < maxm; m++) {
                RecordMonthParams msp = new RecordMonthParams();
                msp.year = y;
                msp.month = m;
                msp.date = y + "-" + m;
                // Status 1 marks selectable months: every month of the years from 2015 up to the
                // year before the current one, plus January through the current month of the
                // current year. All of 2014, the later months of this year and the whole next year
                // get 0.
                if (y > 2014 && y < maxy - 1) {
                    msp.status = 1;
                } else {
                    if (nowDates[0].equals(y + "")) {
                        if (m >= 1 && m <= Integer.valueOf(nowDates[1])) {
                            msp.status = 1;
                        } else {
                            msp.status = 0;
                        }
                    } else {
                        msp.status = 0;
                    }
                }
                // wheelPos counts the entries before the one that matches the extra's year and
                // month, and stops counting once that entry is found. If no entry matches, it ends
                // at the list size.
                if (!flag) {
                    if (!(year == y && month == m)) {
                        wheelPos++;
                    } else {
                        flag = true;
                    }
                }
                lst.add(msp);
            }
        }
        // This is the index of the current month: size - 24 removes the current and next years,
        // then the current month is added as a zero-based offset. With 96 entries in May, 96 - 24
        // + 5 - 1 = 76, the entry for 2020-05.
        int maxSelectablePos = lst.size() - 24 + Integer.valueOf(nowDates[1]) - 1;
        ReportWheelRecordView wheelView = (ReportWheelRecordView) findViewById(R.id.symptom_month_change);
        wheelView.setOnWheelItemSelectedListener(wheelListener);
        wheelView.setItems(lst);
        wheelView.setMaxSelectableIndex(maxSelectablePos);
        wheelView.setMinSelectableIndex(12);
        wheelView.setNoScroll(false);
        // A requested month outside the selectable range, such as one in 2014 or in the future,
        // falls back to the current month on the wheel. Index 12, the lower bound, is January
        // 2015.
        if (wheelPos >= 12 && wheelPos <= maxSelectablePos) {
            wheelView.setSelectedPosition(wheelPos);
        } else {
            wheelView.setSelectedPosition(maxSelectablePos);
        }
        yearText = (TextView) findViewById(R.id.symptom_month_year);
        yearText.setTypeface(typeface);
        this.year = year;
        this.month = month;
        yearText.setText(year + "年");
        headerView.loadSymptomReport(date, this.year, this.month);
    }


    @Override
    public void showError(String msg) {
        showToast(msg);
        dismissLoadingIfShowing();
    }

    @Override
    public void showUserRemarks(ArrayList<SyItemData> items) {
        // The first result creates the adapter and attaches it to the list. Later results swap the
        // data in through updateItems, which also scrolls to the top.
        if (adapter == null) {
            adapter = new SymptomAdapter(items);
            listView.setAdapter(adapter);
        } else {
            adapter.updateItems(items);
        }
        dismissLoadingIfShowing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_symptom);
        loadDateExtra();
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/text_otf.otf");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.pef_history_lv);
        // The header is added before any adapter is set. showUserRemarks attaches the adapter
        // later, when the first result arrives.
        headerView = new SymptomReportView(this);
        headerView.setOnSyHeadClickListener(this);
        listView.addHeaderView(headerView);
        setupMonthWheel();

    }
}
