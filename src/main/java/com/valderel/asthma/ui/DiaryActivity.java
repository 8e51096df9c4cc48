/*
 * Shows the diary remarks for one month, fetched from the server, with a wheel for picking the
 * month. onCreate runs four steps in a fixed order: initData creates the adapter and reads the
 * current year and month, initViews inflates the footer and binds the list, initMonthWheel builds
 * the months and preselects one, and the current month is then loaded. The order matters because
 * the load callback uses the adapter, the list view and the footer. Settling the wheel on a month
 * updates the shared year and month fields and the headers, then reloads. Results reach the list
 * through DiaryListAdapter.updateItems.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.Intent;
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
import com.valderel.asthma.beans.DiaryRemarkData;
import com.valderel.asthma.beans.SyItemData;
import com.valderel.asthma.params.RecordMonthParams;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.ErrorMessages;
import com.valderel.asthma.view.ReportWheelRecordView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class DiaryActivity extends BaseActivity implements View.OnClickListener {

    private TextView backButton,monthYearText;

    private TextView displayTitle;

    private ListView listView;

    private RelativeLayout timeSelectLayout;

    /**
     * Current month in yyyy-MM form, set once in initData. Only initMonthWheel and the first load
     * read it; wheel selection does not change it.
     */
    private String currentYearMonth;
    /**
     * Numeric year and month (1 to 12), parsed in initData and overwritten each time the wheel
     * settles on an entry.
     */
    private int year,month;
    /**
     * No-data footer inflated in initViews. updateItems attaches it to the list only while the
     * loaded list is empty.
     */
    private View footerView;
    private DiaryListAdapter adapter;

    /**
     * Only onItemSettled acts. Touch and scroll callbacks are ignored, so one request is sent per
     * settled choice rather than per scroll step.
     */
    private ReportWheelRecordView.OnWheelItemSelectedListener wheelListener =new ReportWheelRecordView.OnWheelItemSelectedListener() {
        @Override
        public void onTouchDown() {

        }

        @Override
        public void onPositionChanged(ReportWheelRecordView onPositionChanged, int position) {

        }

        @Override
        public void onItemSettled(ReportWheelRecordView wheelView, int position) {

            // The cast holds because initMonthWheel fills the wheel only with RecordMonthParams
            // entries.
            RecordMonthParams recordMonthParams = (RecordMonthParams) wheelView.getItems().get(position);
            month  = recordMonthParams.month;
            year   = recordMonthParams.year;
            String date = CommonUtils.formatYearMonth(year, month);
            // Written in the same year-month format that initViews sets, so the title looks the
            // same before and after a wheel change.
            displayTitle.setText(year + "年" + month+ "月");
            monthYearText.setText(String.valueOf(year)+"年");
            // Returns the list to its first row before the new month's rows arrive.
            listView.setSelection(0);//默认选择第一个
            loadDiaries(date);
        }
    };

    /**
     * Holds the rows for one month. Its items list and the activity's footerView and listView
     * together decide whether rows or the no-data footer are shown.
     */
    private class DiaryListAdapter extends BaseAdapter{

        private List<SyItemData> items = new ArrayList<SyItemData>();
        private Context context;

        private DiaryListAdapter(Context context) {
            this.context = context;

        }

        /**
         * Keeps the given list by reference. The footer is always removed first, so repeated empty
         * loads leave exactly one footer rather than stacking copies. It is added back only when
         * the new list is empty.
         */
        private void updateItems(List<SyItemData> updateItems) {

            items = updateItems;
            if (updateItems!=null && updateItems.size()>0){
                if (listView.getFooterViewsCount() > 0){
                    listView.removeFooterView(footerView);
                }

            } else {
                if (listView.getFooterViewsCount() > 0){
                    listView.removeFooterView(footerView);
                }
                listView.addFooterView(footerView);
            }
            notifyDataSetChanged();
        }

        public SyItemData getSyItem(int i){
            return items.get(i);
        }


        @Override
        public int getCount() {
            return items.size()>0?items.size():0;
        }

        @Override
        public Object getItem(int i) {
            return getSyItem(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id, since the items carry no id of their own.
            return i;
        }

        @Override
        public View getView(int creatPzsidebar_cv, View view, ViewGroup viewGroup) {

            // Standard holder pattern: an inflated row stores its views in the tag, so a recycled
            // row skips the findViewById lookups.
            DiaryListAdapter.DiaryListViewHolder holder = null;
            if(view == null){
                holder = new DiaryListViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.diary_item, null);
                holder.itemView = view.findViewById(R.id.item_l);
                holder.dateText = (TextView) view.findViewById(R.id.diary_date);
                holder.contentText = (TextView)view.findViewById(R.id.diary_content);
                view.setTag(holder);
            } else{
                holder = (DiaryListAdapter.DiaryListViewHolder) view.getTag();
            }

            // A field is written only when it is non-empty; an empty createdTime or userRemark
            // clears that TextView.
            SyItemData diary = items.get(creatPzsidebar_cv);

            // A null entry leaves the recycled row's earlier texts in place.
            if(diary != null){
                String date = diary.createdTime;
                if(!TextUtils.isEmpty(date)){
                    holder.dateText.setText(date);
                } else {
                    holder.dateText.setText("");
                }
                String diaryContent = diary.userRemark;
                if(!TextUtils.isEmpty(diaryContent)){
                    holder.contentText.setText(diaryContent);
                } else {
                    holder.contentText.setText("");
                }

            }
            return view;
        }

        private class DiaryListViewHolder{
            View itemView;
            TextView dateText;
            TextView contentText;
        }
    }
    /**
     * Starts the screen with no extras; everything it shows comes from the current time and the
     * server.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, DiaryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diary_layout);

        initData();
        initViews();
        initMonthWheel();
        loadDiaries(currentYearMonth);
    }

    /**
     * Updates the list only when the HTTP call succeeds, errorCode parses to 0 and dataList is
     * non-null. A non-zero code shows the server's error as a toast. An unsuccessful HTTP response
     * changes nothing. A network failure clears the list, which brings up the footer.
     */
    private void loadDiaries(String date) {

        ApiClient.getInstance(this)
                .fetchDiaryRemark(date, new Callback<DiaryRemarkData>() {
                    @Override
                    public void onResponse(Call<DiaryRemarkData> dataApiCall, Response<DiaryRemarkData> diaryRemarkDataApiResponse) {
                            if(diaryRemarkDataApiResponse.isSuccessful()){
                                DiaryRemarkData diaryRemarkResp = diaryRemarkDataApiResponse.body();
                                if(CommonUtils.parseInt(diaryRemarkResp.errorCode) == 0){
                                    List<SyItemData> list =diaryRemarkResp.dataList;
                                    if(list!=null){
                                        adapter.updateItems(list);
                                    }

                                }else{
                                    showToast(ErrorMessages.getErrorMessage(diaryRemarkResp));
                                }
                            }
                    }

                    @Override
                    public void onFailure(Call<DiaryRemarkData> dataApiCall, Throwable throwable) {
                        // Passing an empty list rather than returning early makes updateItems show
                        // the no-data footer in place of stale rows.
                        adapter.updateItems(new ArrayList<SyItemData>());
                        showToastRes(R.string.network_error_text);
                    }
                });
    }

    private void initData() {

        adapter = new DiaryListAdapter(this);
        currentYearMonth = CommonUtils.formatCurrentTime("yyyy-MM");
        year = CommonUtils.parseInt(CommonUtils.formatCurrentTime("yyyy"));
        // Parsing MM drops the leading zero, so 03 becomes 3, matching the 1 to 12 months the
        // wheel uses.
        month = CommonUtils.parseInt(CommonUtils.formatCurrentTime("MM"));

    }

    private void initViews(){
        footerView = LayoutInflater.from(this).inflate(R.layout.no_data_footer, null);
        backButton = (TextView) findViewById(R.id.diary_title_back);
        backButton.setOnClickListener(this);
        timeSelectLayout = (RelativeLayout) findViewById(R.id.diary_time_select_rl);
        timeSelectLayout.setOnClickListener(this);
        displayTitle = (TextView)findViewById(R.id.diary_time_display);
        displayTitle.setText(CommonUtils.formatCurrentTime("yyyy年M月"));
        monthYearText = (TextView)findViewById(R.id.dairy_month_year);
        monthYearText.setText(year+"年");
        listView = (ListView)findViewById(R.id.dairy_listView);
        listView.setAdapter(adapter);
    }

    /**
     * Builds 12 entries for each year from 2014 through next year inclusive. Status is 1 for the
     * years between 2014 and the current year, and for the current year's months up to the current
     * one. Everything else, 2014 included, gets 0. position counts the entries that come before
     * the one matching currentYearMonth.
     */
    private void initMonthWheel() {
        String[] nowYeatAndDate = currentYearMonth.split("-");
        int nowYear = Integer.valueOf(nowYeatAndDate[0]);
        int nowMonth = Integer.valueOf(nowYeatAndDate[1]);
        String[] times = CommonUtils.formatCurrentTime("yyyy-MM").split("-");
        ArrayList<RecordMonthParams> recordMonthParams = new ArrayList<RecordMonthParams>();
        int endYear = Integer.valueOf(times[0]) + 1;
        int position = 0;
        boolean isStartSet = false;

        for (int i = 2014; i <= endYear; i++) {
            for (int j = 1; j < 13; j++) {
                RecordMonthParams list = new RecordMonthParams();
                list.year = i;
                list.month = j;
                list.date = i + "-" + j;

                // endYear-1 is the current year, so this branch covers only the full past years
                // after 2014.
                if( i > 2014 && i < endYear-1 ){
                    list.status = 1;
                }else if(times[0].equals(i+"")){
                    if (j >= 1 && j <= Integer.valueOf(times[1])) {
                        list.status = 1;
                    } else {
                        list.status = 0;
                    }
                }else {
                    list.status = 0;
                }

                if(isStartSet == false){
                    if(nowYear == i && nowMonth == j){
                        isStartSet =true;
                    }else{
                        position ++;
                    }
                }
                recordMonthParams.add(list);
            }
        }
        // The last 24 entries are the current year and next year, so this is the current month's
        // index. For month 5: size - 24 + 4, the fifth entry of the current year block.
        int nowMonthPoistion = recordMonthParams.size() - 24 + Integer.valueOf(times[1])-1;

        ReportWheelRecordView wheelView = (ReportWheelRecordView) findViewById(R.id.dairy_month_change);
        wheelView.setOnWheelItemSelectedListener(wheelListener);
        wheelView.setItems(recordMonthParams);
        wheelView.setMaxSelectableIndex( nowMonthPoistion );
        // Index 12 is January of 2015, so 2014's entries are shown but cannot be chosen.
        wheelView.setMinSelectableIndex(12);
        wheelView.setNoScroll(false);
        // Falls back to the current month when position lies outside the selectable range. If no
        // entry matched, position ends equal to the list size.
        if(position >=12 && position <=nowMonthPoistion){
            wheelView.setSelectedPosition(position);
        } else {
            wheelView.setSelectedPosition(nowMonthPoistion);
        }



    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only the back button is handled. Clicks on the time-select layout also arrive here but match
     * no case.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.diary_title_back:
                finish();
                break;
        }
    }
}
