/*
 * Shows a monthly column chart of medication records and, for one chosen day, the time and source
 * of up to two records. onCreateView inflates the layout once, sets the current year and month,
 * and calls loadRecords. The network callback fills the chart and shows the first day in the
 * returned list. Tapping a column looks that day up in the cached dayRecords by an "MM-dd" key.
 * Otto events reload the month when device data is deleted or another month is picked, and
 * childRecords and dateLabel carry the day last shown to the detail screen when the "more" row is
 * tapped.
 */
package com.valderel.asthma.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.PillsListData;
import com.valderel.asthma.beans.SldRecordListData;
import com.valderel.asthma.beans.SldRecordListItemChildData;
import com.valderel.asthma.beans.SldRecordListItemData;
import com.valderel.asthma.ottomodel.DeleteDeviceDataOtto;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.ReportSwitchDateOtto;
import com.valderel.asthma.util.ActivityLauncher;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.ErrorMessages;
import com.valderel.asthma.view.ColumnCharView3;
import com.valderel.asthma.view.ColumnCharView3.OnColumnSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;

/**用药时间依从性
 */
public class DrugTimeFragment extends BaseFragment  implements OnClickListener {
	private TextView dateText; 
	private TextView amTimeText; 
	private TextView pmTimeText; 
	private TextView amTypeText; 
	private TextView pmTypeText; 
	private TextView noDataText; 
	private ColumnCharView3 columnChart; 
	private String date;
	private int year;
	private int month;
	/**
	 * Per-day lists from the last successful response, replaced on every load (possibly with null)
	 * and searched when a column is tapped.
	 */
	private ArrayList<SldRecordListItemData> dayRecords;
	/**
	 * Records of the day currently shown; stays null until a day with records has been shown.
	 */
	private ArrayList<SldRecordListItemChildData>childRecords;
	private RelativeLayout moreLayout;
	private RelativeLayout detailLayout;
	private String dateLabel;
	private EventPost eventBus;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView survives view recreation, so inflation and the first load run only once.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.drug_time_fragment, null);
			initState();
			initViews();
			date = CommonUtils.formatCurrentTime("yyyy-MM");
			Calendar calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so adding 1 gives 1–12 as used in labels and the
			// "MM-dd" key.
			month = calendar.get(Calendar.MONTH)+1;
			loadRecords(date,year,month,true);
		}
		return rootView;
	}
	
	private void initState(){
		
	}
	
	private void initViews(){
		columnChart = (ColumnCharView3)rootView.findViewById(R.id.drug_time_column_view);
		dateText = (TextView)rootView.findViewById(R.id.drug_select_date);
		amTimeText = (TextView)rootView.findViewById(R.id.drug_select_time_am);
		pmTimeText = (TextView)rootView.findViewById(R.id.drug_select_time_pm);
		amTypeText = (TextView)rootView.findViewById(R.id.drug_select_type_text_am);
		pmTypeText = (TextView)rootView.findViewById(R.id.drug_select_type_text_pm);
		noDataText = (TextView)rootView.findViewById(R.id.drug_time_no_data);
		moreLayout = (RelativeLayout)rootView.findViewById(R.id.drug_time_more_rl);
		detailLayout = (RelativeLayout)rootView.findViewById(R.id.drug_time_detail_rl);
		moreLayout.setOnClickListener(this);
		columnChart.setOnTouchEventClickListener(new OnColumnSelectedListener() {
			
			@Override
			public void onColumnSelected(int day) {
				String daySelected = null;
				String monthSelected = null;
				// Pads month and day to two digits so the key matches recordDate, e.g. month 3 and
				// day 7 give "03-07".
				if(month > 9){
					monthSelected = String.valueOf(month);
				}else{
					monthSelected = "0"+month; 
				}
				if(day > 9){
					daySelected = String.valueOf(day);
				}else{
					daySelected = "0"+day; 
				}
				String formatDate = monthSelected+"-"+daySelected;
				ArrayList<SldRecordListItemChildData>childRecords = findChildRecords(formatDate,dayRecords);
				// Taps on days with no records are ignored, leaving the previously shown day in
				// place.
				if(childRecords != null && childRecords.size() > 0){
					DrugTimeFragment.this.childRecords = childRecords;
					String selected = month+"月"+day+"日";
					dateLabel = selected;
					showRecords(childRecords,selected);
				}
			}
		});
	}
	
	/**
	 * year2 and month2 are captured by the callback, so the chart and label use the requested
	 * month even if the fields change before the reply.
	 */
	private void loadRecords(String date,final int year2, final int month2,boolean cleared){
		ApiClient.getInstance(context).fetchSldRecordList( date, new retrofit2.Callback<SldRecordListData>() {
			
			@Override
			public void onResponse(retrofit2.Call<SldRecordListData> call,
					retrofit2.Response<SldRecordListData> response) {
				// Responses that are not HTTP-successful change nothing and show no message.
				if(response.isSuccessful()){
					SldRecordListData listData = response.body();
					// Only error code 0 updates the views; any other code shows a toast and keeps
					// the old display.
					int errorCode = CommonUtils.parseInt(listData.errorCode);
					if(errorCode == 0){
						dayRecords = listData.dataList;
						ArrayList<PillsListData> pillList = listData.pillsList;
						columnChart.setMonthData(year2, month2,pillList);
						if(dayRecords != null && dayRecords.size() > 0){
							// Prefixing year2 turns an "MM-dd" recordDate such as "03-07" into a
							// yyyy-MM-dd string, which is reformatted to "3月7日" for the label.
							String tempDate = year2+"-"+dayRecords.get(0).recordDate;
							String nowRecord = CommonUtils.reformatDate("yyyy-MM-dd", "M月d日", tempDate);
							dateLabel = nowRecord;
							showRecords(dayRecords.get(0).recordList,nowRecord);
							childRecords = dayRecords.get(0).recordList;
						}else{
							noDataText.setVisibility(View.VISIBLE);
							detailLayout.setVisibility(View.GONE);
						}
					}else{
						showToast(ErrorMessages.getErrorMessage(listData));
					}
					
				}
			}

			@Override
			public void onFailure(retrofit2.Call<SldRecordListData> call,
					Throwable throwable) {
				// Network failures show a generic network error message and leave the views
				// untouched.
				showToast(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode));
			}
		});
	}
	/**
	 * 根据时间查找list下的详情
	 */
	private ArrayList<SldRecordListItemChildData> findChildRecords(String date,ArrayList<SldRecordListItemData>records){
		// Returns the list of the first entry whose recordDate equals date exactly, or null when
		// records is null, empty or has no match.
		if(records != null && records.size() > 0){
			for(int i = 0;i < records.size();i++){
				if(date.equals(records.get(i).recordDate)){
					return records.get(i).recordList;
				}
			}
		}
		return null;
	}
	
	/**
	 * The first entry fills the AM fields and the second fills the PM fields, and any further
	 * entries are not shown. With one entry the PM texts are cleared so values from another day
	 * don't remain.
	 */
	private void showRecords(ArrayList<SldRecordListItemChildData>dayRecords,String nowRecord){
		if(dayRecords != null && dayRecords.size() > 0){
			dateText.setText(nowRecord);
			noDataText.setVisibility(View.GONE);
			detailLayout.setVisibility(View.VISIBLE);
			if(dayRecords.size() > 1){
				amTimeText.setText(dayRecords.get(0).recordTime);
				amTypeText.setText(dayRecords.get(0).source);
				pmTimeText.setText(dayRecords.get(1).recordTime);
				pmTypeText.setText(dayRecords.get(1).source);
			}else{
				amTimeText.setText(dayRecords.get(0).recordTime);
				amTypeText.setText(dayRecords.get(0).source);
				pmTimeText.setText("");
				pmTypeText.setText("");
			}
		}else{
			noDataText.setVisibility(View.VISIBLE);
			detailLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so events are handled for the fragment's
		// whole life, even while its view is hidden.
		eventBus = new EventPost();
		eventBus.busRegister(this);
	}
	
	@com.squareup.otto.Subscribe
	public void deleteDeviceDataEvent(DeleteDeviceDataOtto deviceData){
		// Only delete type 1 reloads the month currently selected.
		if(deviceData.getDeleteType() == 1){
			loadRecords(date,year,month,false);
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drug_time_more_rl:
			// Passes the last shown day's records and label; both are null if no day has been
			// shown yet.
			ActivityLauncher.startDrugTimeDetailActivity(context, childRecords, dateLabel);
			break;
		default:
			break;
		}
	}
	@com.squareup.otto.Subscribe
	public void reportSwitchDateEvent(ReportSwitchDateOtto reportSwitchDateOtto){
		// The fields are set first so later column taps and delete reloads use the new month.
		this.date 		= reportSwitchDateOtto.getDate();
		this.year 		= reportSwitchDateOtto.getYear();
		this.month 		= reportSwitchDateOtto.getMonth();
		com.orhanobut.logger.Logger.d("date "+date+" year "+year+" month is "+month);
		loadRecords(date,year,month,false);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		eventBus.busUnregister(this);
	}

}
