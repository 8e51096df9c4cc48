/*
 * Screen showing monthly symptom counts and bar charts. onCreate reads a "date" extra in yyyy-MM
 * form, falling back to the current month, then binds the views, builds the month wheel, and
 * requests that month's report. When the wheel settles on a month, the listener updates year,
 * month and the labels and calls loadReport again. A successful response with errorCode 0 goes to
 * showReport, which fills four counters and four charts; other error codes, and network failures,
 * show a toast.
 */
package com.valderel.asthma.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.SymptomReportData;
import com.valderel.asthma.params.RecordMonthParams;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.ErrorMessages;
import com.valderel.asthma.view.BarCharView2;
import com.valderel.asthma.view.ReportWheelRecordView;

import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class NewSymptomActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Expected as "year-month"; readIntentDate and initMonthWheel split it on '-', so a value
	 * without both parts fails when parsed.
	 */
	private String date;
	private int year;
	private int month;
	private TextView backButton;
	private Typeface fontTypeface;
	
	//时间选择器 组件
	private RelativeLayout timeSelectLayout;
	//显示选中的年月
	private TextView timeDisplay;
	
	private TextView coughView;
	private TextView wheezeView;
	private TextView wakeView;
	private TextView limitationView;
	
	private BarCharView2 coughChart;
	private BarCharView2 wheezeChart;
	private BarCharView2 wakeChart;
	private BarCharView2 limitationChart;

	private TextView monthYearView;

	private void readIntentDate() {
		Intent intent = getIntent();
		if (intent != null) {
			date = intent.getStringExtra("date");
		}
		if (TextUtils.isEmpty(date)) {
			date = CommonUtils.formatCurrentTime("yyyy-MM");
		}
		// For "2016-03", year becomes 2016 and month 3, because Integer.valueOf drops the leading
		// zero.
		String[] strings = date.split("-");
		int year = Integer.valueOf(strings[0]);
		int month = Integer.valueOf(strings[1]);
		this.year = year;
		this.month = month;
	}

	private void initViews() {
		fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/text_otf.otf");
		backButton = (TextView) findViewById(R.id.symptom_title_back_btn);
		backButton.setOnClickListener(this);
		timeSelectLayout = (RelativeLayout) findViewById(R.id.symptom_time_select_rl);
		timeSelectLayout.setOnClickListener(this);
		timeDisplay = (TextView) findViewById(R.id.symptom_time_display);
		// Shows the current month at this point, not the intent's month; the wheel listener
		// rewrites it when a month settles.
		timeDisplay.setText(CommonUtils.formatCurrentTime("yyyy年M月"));
		monthYearView = (TextView) findViewById(R.id.symptom_month_year);
		monthYearView.setText(year + "年");

		coughView = (TextView) findViewById(R.id.symptom_cough);
		wheezeView = (TextView) findViewById(R.id.symptom_wheeze);
		wakeView = (TextView) findViewById(R.id.symptom_wake);
		limitationView = (TextView) findViewById(R.id.symptom_limitation);

		coughChart = (BarCharView2) findViewById(R.id.symptom_cough_bc);
		wheezeChart = (BarCharView2) findViewById(R.id.symptom_wheeze_bc);
		wakeChart = (BarCharView2) findViewById(R.id.symptom_wake_bc);
		limitationChart = (BarCharView2) findViewById(R.id.symptom_limitation_bc);

		coughView.setTypeface(fontTypeface);
		wheezeView.setTypeface(fontTypeface);
		wakeView.setTypeface(fontTypeface);
		limitationView.setTypeface(fontTypeface);
	}

	private ReportWheelRecordView.OnWheelItemSelectedListener wheelListener = new ReportWheelRecordView.OnWheelItemSelectedListener() {
		@Override
		public void onItemSettled(ReportWheelRecordView wheelView, int position) {
			// Items are the RecordMonthParams built in initMonthWheel. year and month are updated
			// before loadReport, so the fields track the last settled month.
			RecordMonthParams monthItem = (RecordMonthParams) wheelView.getItems().get(position);
			month = monthItem.month;
			year = monthItem.year;
			String date = CommonUtils.formatYearMonth(year, month);
			monthYearView.setText(String.valueOf(year) + "年");
			timeDisplay.setText(year + "年" + month + "月");
			loadReport(date, year, month);
		}

		@Override
		public void onTouchDown() {

		}

		@Override
		public void onPositionChanged(ReportWheelRecordView wheel, int newPosition) {

		}
	};

	private void initMonthWheel() {
		String[] split1 = date.split("-");
		int year1 = Integer.valueOf(split1[0]);
		int month1 = Integer.valueOf(split1[1]);
		// The wheel holds twelve months for each year from 2014 up to the year after the current
		// one.
		int startYear = 2014;
		int endYear;
		String[] nowDate = CommonUtils.formatCurrentTime("yyyy-MM").split("-");
		final ArrayList<RecordMonthParams> items = new ArrayList<RecordMonthParams>();
		endYear = Integer.valueOf(nowDate[0]) + 1;
		int selectedPosition = 0;
		boolean flag = false;
		for (int i = startYear; i <= endYear; i++) {
			for (int j = 1; j < 13; j++) {
				RecordMonthParams recordMonthParams = new RecordMonthParams();
				recordMonthParams.year = i;
				recordMonthParams.month = j;
				recordMonthParams.date = i + "-" + j;
				//这里判断是哪一月之前的"可选中"状态，小于等于当前月份为可选月份
				if (i > startYear && i < endYear - 1) {
					recordMonthParams.status = 1;
				} else {
					if (nowDate[0].equals(i + "")) {
						if (j >= 1 && j <= Integer.valueOf(nowDate[1])) {
							recordMonthParams.status = 1;
						} else {
							recordMonthParams.status = 0;
						}
					} else {
						recordMonthParams.status = 0;
					}
				}
				// selectedPosition counts the items before the one matching the requested month;
				// if nothing matches it ends up equal to the item count.
				if (!flag) {
					if (year1 == i && month1 == j) {
						flag = true;
					} else {
						selectedPosition++;
					}
				}
				items.add(recordMonthParams);
			}
		}
		// The last 24 items are the current year and the next, so size - 24 + currentMonth - 1 is
		// the current month's index; for current month 5 that is size - 20.
		int seltectPosition = items.size() - 24 + Integer.valueOf(nowDate[1]) - 1;
		ReportWheelRecordView wheelMonth = (ReportWheelRecordView) findViewById(R.id.symptom_month_change);
		wheelMonth.setOnWheelItemSelectedListener(wheelListener);
		wheelMonth.setItems(items);
		wheelMonth.setMaxSelectableIndex(seltectPosition);
		// Index 12 is January of the second year, so no month of 2014 can be selected.
		wheelMonth.setMinSelectableIndex(12);
		wheelMonth.setNoScroll(false);
		// A requested month outside the selectable range falls back to the current month.
		if (selectedPosition >= 12 && selectedPosition <= seltectPosition) {
			wheelMonth.setSelectedPosition(selectedPosition);
		} else {
			wheelMonth.setSelectedPosition(seltectPosition);
		}

	}

	public void showReport(SymptomReportData data, int year, int month) {
		// An empty or null count is shown as "0".
		if (TextUtils.isEmpty(data.cough)) {
			coughView.setText("0");
		} else {
			coughView.setText(data.cough);
		}
		if (TextUtils.isEmpty(data.wheeze)) {
			wheezeView.setText("0");
		} else {
			wheezeView.setText(data.wheeze);
		}
		if (TextUtils.isEmpty(data.wake)) {
			wakeView.setText("0");
		} else {
			wakeView.setText(data.wake);
		}
		if (TextUtils.isEmpty(data.emergencies)) {
			limitationView.setText("0");
		} else {
			limitationView.setText(data.emergencies);
		}

		// The first argument, 1 to 4, tells each chart which series of data to draw; the fourth
		// counter and chart show the emergencies value.
		coughChart.setData(1, data, year, month);
		wheezeChart.setData(2, data, year, month);
		wakeChart.setData(3, data, year, month);
		limitationChart.setData(4, data, year, month);
	}

	/**
	 * year and month are final so the callback can pass the values of this request to showReport.
	 */
	public void loadReport(String date, final int year, final int month) {
		ApiClient.getInstance(this).fetchSymptomReport(date,
				new Callback<SymptomReportData>() {
					@Override
					public void onResponse(retrofit2.Call<SymptomReportData> call, Response<SymptomReportData> response) {
						if (response.isSuccessful()) {
							SymptomReportData data = response.body();
							// Only an errorCode of 0 draws the report. When response.isSuccessful() is false,
							// nothing is shown.
							if (CommonUtils.parseInt(data.errorCode) == 0) {
								showReport(data, year, month);
							} else {
								showToast(ErrorMessages.getErrorMessage(data));
							}
						}
					}

					@Override
					public void onFailure(retrofit2.Call<SymptomReportData> call, Throwable t) {
						// Transport failures show the generic network error message, not one taken
						// from the response.
						showToast(ErrorMessages.getNetworkErrorMessage(ErrorMessages.networkErrorCode));
					}
				});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the back button is handled; clicks on the time select layout reach the default
		// branch and do nothing.
		switch (id) {
			case R.id.symptom_title_back_btn:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_sy_h_v);
		// readIntentDate must come first because initViews uses year and initMonthWheel parses
		// date.
		readIntentDate();
		initViews();
		initMonthWheel();
		loadReport(date, year, month);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
