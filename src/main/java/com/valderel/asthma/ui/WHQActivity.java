/*
 * Shows a month-by-month list of records under a chart header, with a horizontal wheel of months
 * for picking which month to view. onCreate sets the current year and month, builds the views and
 * adapter, fills the wheel, and calls loadData. Settling the wheel on a month rewrites
 * selectedDate and the title texts, scrolls back to the top, and calls loadData again.
 * RecordAdapter renders the same records list created in initDates, so changes to that list appear
 * after notifyDataSetChanged.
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
import com.valderel.asthma.beans.WHQListItemData;
import com.valderel.asthma.params.RecordMonthParams;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.view.ColumnCharHeaderView;
import com.valderel.asthma.view.ReportWheelRecordView;

import java.util.ArrayList;

public class WHQActivity extends BaseActivity implements View.OnClickListener {
	private TextView timeDisplay, backButton, yearText;
	private RelativeLayout timeSelectLayout;
	private ListView listView;
	private ArrayList<WHQListItemData> records;
	private LayoutInflater inflater;
	private RecordAdapter adapter;
	private View footerView;
	private String selectedDate;
	private int currentYear, currentMonth;
	private ColumnCharHeaderView headerView;
	private Typeface typeface;
	private ReportWheelRecordView.OnWheelItemSelectedListener wheelListener = new ReportWheelRecordView.OnWheelItemSelectedListener() {
		@Override
		public void onTouchDown() {
		}

		@Override
		public void onPositionChanged(ReportWheelRecordView container,
				int position) {
		}

		@Override
		public void onItemSettled(ReportWheelRecordView container, int position) {
			// The wheel's items are the RecordMonthParams built in initWheel, so the cast holds.
			// Year and month are plain numbers, so month 3 shows as 3月 without zero padding.
			RecordMonthParams item = (RecordMonthParams) container.getItems()
					.get(position);

			selectedDate = CommonUtils
					.formatYearMonth(item.year, item.month);

			timeDisplay.setText(item.year + "年" + item.month + "月");
			yearText.setText(String.valueOf(item.year) + "年");
			listView.setSelection(0);

			loadData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whq_layout);
		initDates();
		initViews();
		initWheel();
		loadData();
	}

	private void initDates() {
		if (TextUtils.isEmpty(selectedDate)) {
		}
		// selectedDate takes the yyyy-MM form that initWheel splits on "-"; currentYear and
		// currentMonth hold the same moment as integers.
		selectedDate = CommonUtils.formatCurrentTime("yyyy-MM");
		currentYear = CommonUtils.parseInt(CommonUtils.formatCurrentTime("yyyy"));
		currentMonth = CommonUtils.parseInt(CommonUtils.formatCurrentTime("MM"));
		records = new ArrayList<WHQListItemData>();
		adapter = new RecordAdapter(records);
	}

	private void initViews() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.no_data_footer, null);
		typeface = Typeface.createFromAsset(getAssets(), "fonts/text_otf.otf");
		listView = (ListView) findViewById(R.id.whq_listview);
		backButton = (TextView) findViewById(R.id.whq_title_back);
		backButton.setOnClickListener(this);
		timeSelectLayout = (RelativeLayout) findViewById(R.id.whq_time_select_rl);
		timeSelectLayout.setOnClickListener(this);
		
		timeDisplay = (TextView) findViewById(R.id.whq_time_display);
		timeDisplay.setText(CommonUtils.formatCurrentTime("yyyy年M月"));
		yearText = (TextView) findViewById(R.id.pef_history_month_year);
		yearText.setTypeface(typeface);
		yearText.setText(String.valueOf(currentYear) + "年");

		headerView = new ColumnCharHeaderView(this);
		// The header is titled with today's MM-dd and given null data. It is added before
		// setAdapter, which older Android versions require for header views.
		String title = CommonUtils.formatCurrentTime("MM-dd");
		headerView.showData(title, null);
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
	}

	private void initWheel() {
		String[] currentDate = selectedDate.split("-");
		int year = Integer.valueOf(currentDate[0]);
		int month = Integer.valueOf(currentDate[1]);

		String[] nowtime = CommonUtils.formatCurrentTime("yyyy-MM")
				.split("-");
		ArrayList<RecordMonthParams> month_list = new ArrayList<RecordMonthParams>();
		int initPoint = 0;
		boolean deviation = false;
		RecordMonthParams param;

		// The list covers every month from 2014 through the end of next year, twelve entries per
		// year, with date written as year-month without padding.
		for (int i = 2014; i <= Integer.valueOf(nowtime[0]) + 1; i++) {
			for (int j = 1; j < 13; j++) {
				param = new RecordMonthParams();
				param.year = i;
				param.month = j;
				param.date = i + "-" + j;

				// Status 1 marks selectable months: every month of the years strictly between 2014
				// and the current year, plus the current year's months up to now. 2014, next year,
				// and the later months of this year get 0.
				if (i > 2014 && i < Integer.valueOf(nowtime[0]) + 1 - 1) {
					param.status = 1;
				} else {
					if (nowtime[0].equals(i + "")) {
						if (j >= 1 && j <= Integer.valueOf(nowtime[1])) {
							param.status = 1;
						} else {
							param.status = 0;
						}
					} else {
						param.status = 0;
					}
				}

				// initPoint counts the entries before the first one matching the selected year and
				// month. Since selectedDate is the current month, it ends at (current year − 2014)
				// × 12 + current month − 1.
				if (!deviation) {
					if (year == i && month == j) {
						deviation = true;
					} else {
						initPoint++;
					}
				}

				month_list.add(param);
			}
		}

		// 滑动截止到当前月份
		int num = month_list.size() - 24 + Integer.valueOf(nowtime[1]);

		ReportWheelRecordView timeWheel = (ReportWheelRecordView) findViewById(R.id.pef_history_month_change);
		timeWheel.setOnWheelItemSelectedListener(wheelListener);
		timeWheel.setItems(month_list);
		// Scrolling is limited to the range from index 12, the first month after 2014, up to the
		// current month.
		timeWheel.setMaxSelectableIndex(num - 1);
		timeWheel.setMinSelectableIndex(12);
		timeWheel.setNoScroll(false);
		// An initial point before index 12 or past the current month falls back to the current
		// month; with selectedDate set to now, initPoint already equals num − 1.
		if (initPoint < 12 || initPoint > num - 1) {
			timeWheel.setSelectedPosition(num - 1);
		} else {
			timeWheel.setSelectedPosition(initPoint);
		}
	}

	private void loadData() {
		showLoading();
	}

	private class RecordAdapter extends BaseAdapter {
		private ArrayList<WHQListItemData> items;

		private RecordAdapter(ArrayList<WHQListItemData> items) {
			this.items = items;
		}

		public WHQListItemData getRecord(int position) {
			return items.get(position);
		}

		@Override
		public int getCount() {
			return items.size() > 0 ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getRecord(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_whq_list_item, null);
				viewHolder.divider = convertView.findViewById(R.id.whq_line);
				viewHolder.dateText = (TextView) convertView.findViewById(R.id.whq_item_item_date);
				viewHolder.timeText = (TextView) convertView.findViewById(R.id.whq_item_item_time);
				viewHolder.drugText = (TextView) convertView.findViewById(R.id.whq_item_item_drug);
				viewHolder.sourceText = (TextView) convertView.findViewById(R.id.whq_item_item_from);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			WHQListItemData item = items.get(position);
			if (item != null) {
				String type = item.type;

				// Type "1" marks a row that starts a new date: it shows the date and a divider,
				// except the first row, which has no divider above it. Other rows hide both with
				// INVISIBLE, which keeps their layout space.
				if (!TextUtils.isEmpty(type) && type.equals("1")) {
					// 显示日期
					String drawableDate = item.dateStr;
					viewHolder.dateText.setText(drawableDate);
					// 显示分隔符
					if (position == 0) {
						viewHolder.divider.setVisibility(View.INVISIBLE);
					} else {
						viewHolder.divider.setVisibility(View.VISIBLE);
					}

					viewHolder.dateText.setVisibility(View.VISIBLE);
				} else {
					// 隐藏分隔符和日期
					viewHolder.divider.setVisibility(View.INVISIBLE);
					viewHolder.dateText.setVisibility(View.INVISIBLE);
				}

				String time = item.recordTime;
				// Each text is set to an empty string when missing, so a recycled row does not
				// keep the previous row's text.
				if (!TextUtils.isEmpty(time)) {
					viewHolder.timeText.setText(time);
				} else {
					viewHolder.timeText.setText("");
				}

				String title = item.length;
				if (!TextUtils.isEmpty(title)) {
					viewHolder.drugText.setText(title);
				} else {
					viewHolder.drugText.setText("");
				}

				String resource = item.source;
				if (!TextUtils.isEmpty(resource)) {
					viewHolder.sourceText.setText(resource);
				} else {
					viewHolder.sourceText.setText("");
				}
			}

			return convertView;
		}

		private class ViewHolder {
			TextView dateText, timeText, drugText, sourceText;
			View divider;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.whq_title_back:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
