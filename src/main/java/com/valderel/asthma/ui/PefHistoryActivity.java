/*
 * Shows one month of the user's PEF records as a summary header above a list of readings grouped
 * by day, with a month wheel for picking another month. onCreate fixes the current year and month,
 * builds the views, draws an empty summary, fills the wheel and requests the current month. Each
 * settled wheel item updates year and month and requests again. loadRecords flattens the per-day
 * answer into rows for RecordAdapter and keeps the body in summaryData, which setPefEvent reuses
 * when a PefValueOtto arrives through the SharedHolder bus. A request counter lets only the latest
 * answer change the screen.
 */
package com.valderel.asthma.ui;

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

import com.squareup.otto.Subscribe;
import com.valderel.asthma.R;
import com.valderel.asthma.beans.YjyRecordListData;
import com.valderel.asthma.beans.YjyRecordListItemChildData;
import com.valderel.asthma.beans.YjyRecordListItemData;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.ottomodel.PefValueOtto;
import com.valderel.asthma.params.RecordMonthParams;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.view.ReportWheelRecordView;
import com.valderel.asthma.view.PefHistoryHeaderView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class PefHistoryActivity extends BaseActivity implements View.OnClickListener {


  private String monthString;
  private int year;
  private int month;
  private LayoutInflater inflater;

  private TextView titleBackView;
  private TextView titleTextView;
  private RelativeLayout titleLayout;
  private TextView monthYearText;
  private ListView listView;
  private PefHistoryHeaderView summaryHeaderView;

  private RecordAdapter adapter;
  private Typeface typeface;
  /**
   * Body of the last successful answer, or null after a failed one; kept so a later PefValueOtto
   * can redraw the header without fetching again.
   */
  private YjyRecordListData summaryData;

  private void showSummary(YjyRecordListData summary, int year, int month) {
    // Predicted PEF comes from the stored user's gender, age, height and weight; the int cast
    // drops any fraction, so 412.8 becomes 412.
    int predictedPef = (int) CommonUtils.calculatePef(userInfo.getGender(), userInfo.getAge(), userInfo.getHeight(), userInfo.getWeight());
    summaryHeaderView.bindRecord(summary, year, month, predictedPef);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Both reference-value layouts open GetDefPefActivity and the back control finishes instead;
    // unknown ids return early, so openActivity is only reached with a class set.
    Class targetClass = null;
    switch (id) {
      case R.id.pef_history_pef_text:
        targetClass = DairyPEFActivity.class;
        break;

      case R.id.pef_history_def_value_relative:
        targetClass = GetDefPefActivity.class;
        break;

      case R.id.pef_history_no_def_value_relative:
        targetClass = GetDefPefActivity.class;
        break;

      case R.id.pef_history_title_back:
        finish();
        return;

      default:
        return;
    }
    openActivity(targetClass);
  }

  /**
   * "No data" footer inflated once in initViews; RecordAdapter attaches it only while its list is
   * empty.
   */
  private View emptyFooterView;

  /**
   * Adapter over rows that loadRecords has already flattened; it keeps the list reference it is
   * given.
   */
  private class RecordAdapter extends BaseAdapter {

    private ArrayList<YjyRecordListItemChildData> items;


    private RecordAdapter(ArrayList<YjyRecordListItemChildData> items) {
      setItems(items);
    }

    private void setItems(ArrayList<YjyRecordListItemChildData> items) {
      this.items = items;

      // Removing the footer before adding it keeps at most one footer attached, even when setItems
      // gets several empty lists in a row.
      if (items != null && items.size() > 0) {
        if (listView.getFooterViewsCount() > 0) {
          listView.removeFooterView(emptyFooterView);
        }
      } else {
        if (listView.getFooterViewsCount() > 0) {
          listView.removeFooterView(emptyFooterView);
        }
        listView.addFooterView(emptyFooterView);
      }
      notifyDataSetChanged();
    }

    public YjyRecordListItemChildData getItemAt(int position) {
      return items.get(position);
    }

    @Override
    public int getCount() {
      // An empty list gives a count of 0, so only the header and the empty footer show.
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

      ViewHolder viewHolder;
      View v;
      // Rows are recycled through ViewHolder, so lookups and fonts happen only when a row is first
      // inflated; recycled rows keep their fonts.
      if (convertView == null) {
        viewHolder = new ViewHolder();
        v = inflater.inflate(R.layout.pef_history_item_layout, null);
        viewHolder.line = v.findViewById(R.id.pef_history_line);
        viewHolder.itemDate = (TextView) v.findViewById(R.id.pef_history_item_item_date);
        viewHolder.itemTime = (TextView) v.findViewById(R.id.pef_history_item_item_time);
        viewHolder.pef = (TextView) v.findViewById(R.id.pef_history_item_item_pef);
        viewHolder.fev1 = (TextView) v.findViewById(R.id.pef_history_item_item_fev1);
        viewHolder.from = (TextView) v.findViewById(R.id.pef_history_item_item_from);

        viewHolder.itemDate.setTypeface(typeface);
        viewHolder.itemTime.setTypeface(typeface);
        viewHolder.pef.setTypeface(typeface);
        viewHolder.fev1.setTypeface(typeface);

        v.setTag(viewHolder);
      } else {
        v = convertView;
        viewHolder = (ViewHolder) v.getTag();
      }

      YjyRecordListItemChildData itemData = items.get(position);


      if (itemData != null) {
        //等于1需要   会有一个时间
        //会有四个数据

        String type = itemData.type;
        // Type "1" marks the first reading of a day, the only row that shows the date; row 0 also
        // hides the divider line, so nothing is drawn above the first day.
        if (!TextUtils.isEmpty(type) && type.equals("1")) {
          String dateStr = itemData.dateStr;
          viewHolder.itemDate.setText(dateStr);
          if (position == 0) { // 如果是第一个 不显示 这条线
            viewHolder.line.setVisibility(View.INVISIBLE);
          } else {
            viewHolder.line.setVisibility(View.VISIBLE);
          }
          viewHolder.itemDate.setVisibility(View.VISIBLE);
        } else {
          // Later readings of the same day hide both the date and the line, leaving the date
          // column blank under that day's first row.
          viewHolder.line.setVisibility(View.INVISIBLE);
          viewHolder.itemDate.setVisibility(View.INVISIBLE);
        }

        // Each text is reset to "" when its value is empty, so a recycled row never shows the
        // previous row's values.
        String recordTime = itemData.recordTime;
        if (!TextUtils.isEmpty(recordTime)) {
          viewHolder.itemTime.setText(recordTime);
        } else {
          viewHolder.itemTime.setText("");
        }

        String pef = itemData.pef;
        if (!TextUtils.isEmpty(pef)) {
          viewHolder.pef.setText(pef);
        } else {
          viewHolder.pef.setText("");
        }
        String fev1 = itemData.fev1;
        if (!TextUtils.isEmpty(fev1)) {
          viewHolder.fev1.setText(fev1);
        } else {
          viewHolder.fev1.setText("");
        }

        String souce = itemData.source;
        if (!TextUtils.isEmpty(souce)) {
          viewHolder.from.setText(souce);
        } else {
          viewHolder.from.setText("");
        }

      }

      return v;
    }

    private class ViewHolder {
      View line;
      TextView itemDate;
      TextView itemTime;
      TextView pef;
      TextView fev1;
      TextView from;
    }

  }


  private boolean loaded = false;
  /**
   * Raised by each loadRecords call; a callback whose own number no longer matches is dropped. For
   * example, if months A and B are requested in turn and A answers last, A carries 1 while this is
   * 2, so A is ignored.
   */
  private int recordRequest;

  /**
   * On success with errorCode 0, the summary is redrawn before the list. On any other result the
   * summary and list are cleared. Answers to requests superseded by a later one are ignored.
   */
  private void loadRecords(String monthString, final int year, final int month) {

    final int request = ++recordRequest;
    ApiClient.getInstance(this).fetchYjyRecordList(monthString, new Callback<YjyRecordListData>() {
      @Override
      public void onResponse(Call<YjyRecordListData> call, Response<YjyRecordListData> response) {
        if (request != recordRequest) {
          return;
        }
        if (response.isSuccessful()) {
          YjyRecordListData body = response.body();
          int errorCode = CommonUtils.parseInt(body.errorCode);
          if (errorCode == 0) {
            ArrayList<YjyRecordListItemData> dataList = body.dataList;
            summaryData = body;
            showSummary(body, year, month);
            ArrayList<YjyRecordListItemChildData> items = new ArrayList<>();
            if (dataList != null) {
              // Flattens days into rows: for a day with three readings, the first row gets type
              // "1" and the day's recordDate, and the other two get type "2", so the adapter draws
              // one date per day.
              for (int i = 0; i < dataList.size(); i++) {
                YjyRecordListItemData itemData = dataList.get(i);
                String recordDate = itemData.recordDate;
                ArrayList<YjyRecordListItemChildData> recordItems = itemData.recordList;
                for (int j = 0; j < recordItems.size(); j++) {
                  YjyRecordListItemChildData childData = recordItems.get(j);
                  String type;
                  if (j == 0) {
                    type = "1";
                    childData.dateStr = recordDate;
                  } else {
                    type = "2";
                  }
                  childData.type = type;
                  items.add(childData);
                }

              }
            }

            // The adapter is created on the first successful answer and reused after that; until
            // then showNoRecords has no adapter to clear.
            if (adapter == null) {
              adapter = new RecordAdapter(items);
              listView.setAdapter(adapter);

            } else {
              adapter.setItems(items);
            }
            return;
          }
        }
        // Non-2xx responses and non-zero error codes both end up here.
        showNoRecords(year, month);
      }

      @Override
      public void onFailure(Call<YjyRecordListData> call, Throwable t) {
        //网络请求错误
        if (request == recordRequest) {
          showNoRecords(year, month);
        }
      }
    });


  }

  /**
   * Also clears summaryData, so a later PefValueOtto redraws an empty header and not an earlier
   * month's summary.
   */
  private void showNoRecords(int year, int month) {
    summaryData = null;
    showSummary(null, year, month);
    if (adapter != null) {
      adapter.setItems(new ArrayList<YjyRecordListItemChildData>());
    }
  }

  /**
   * All three values come from the current time; they must be set before initViews, which writes
   * year into monthYearText.
   */
  private void initDate() {
    monthString = CommonUtils.formatCurrentTime("yyyy-MM");
    year = Integer.valueOf(CommonUtils.formatCurrentTime("yyyy"));
    month = Integer.valueOf(CommonUtils.formatCurrentTime("MM"));
  }

  private void initViews() {

    emptyFooterView = LayoutInflater.from(this).inflate(R.layout.no_data_footer, null);

    titleBackView = (TextView) findViewById(R.id.pef_history_title_back);
    titleBackView.setOnClickListener(this);
    titleTextView = (TextView) findViewById(R.id.pef_history_title_textView);
    // The title starts at the current year and month; onItemSettled replaces it.
    titleTextView.setText(CommonUtils.formatCurrentTime("yyyy年M月"));

    titleLayout = (RelativeLayout) findViewById(R.id.pef_history_title_rl);
    titleLayout.setOnClickListener(this);

    monthYearText = (TextView) findViewById(R.id.pef_history_month_year);
    monthYearText.setTypeface(typeface);
    // 具体时间 年
    monthYearText.setText(String.valueOf(year) + "年");

    listView = (ListView) findViewById(R.id.pef_history_listview);
    summaryHeaderView = new PefHistoryHeaderView(this);
    listView.addHeaderView(summaryHeaderView);
  }


  private final int startYear = 2015;

  private void initMonthWheel() {
    String[] monthStrs = monthString.split("-");
    int monthYear = Integer.valueOf(monthStrs[0]);
    int monthMonth = Integer.valueOf(monthStrs[1]);

    String nowStr = CommonUtils.formatCurrentTime("yyyy-MM");
    String[] todayStr = nowStr.split("-");

    // Builds one entry per month from January 2014 through December of next year. Status 1 marks
    // the months from 2015 up to and including the current month; all others get 0.
    ArrayList<RecordMonthParams> monthParamses = new ArrayList<>();
    int selectedItem = 0;
    boolean isSelected = false;
    int maxSelectableIndex = Integer.valueOf(todayStr[0]) + 1;
    for (int i = 2014; i <= maxSelectableIndex; i++) {
      for (int j = 1; j < 13; j++) {
        RecordMonthParams recordMonthParams = new RecordMonthParams();
        recordMonthParams.year = i;
        recordMonthParams.month = j;


        recordMonthParams.date = i + "-" + j;

        if (i > 2014 && i < maxSelectableIndex - 1) {
          recordMonthParams.status = 1;
        } else if (todayStr[0].equals(i + "")) {

          if (j >= 1 && j <= Integer.valueOf(todayStr[1])) {
            recordMonthParams.status = 1;
          } else {
            recordMonthParams.status = 0;
          }
        } else {
          recordMonthParams.status = 0;
        }

        // selectedItem counts the entries before the one matching monthString; since entries start
        // at January 2014, March 2015 lands at index 14.
        if (!isSelected) {
          if (monthYear == i && monthMonth == j) {
            isSelected = true;
          } else {
            selectedItem++;
          }
        }
        monthParamses.add(recordMonthParams);
      }
    }
    int lastIndex = Integer.valueOf(todayStr[1]) - 1;
    // The list ends with the current year and next year, 24 entries, so size minus 24 is January
    // of the current year; adding month minus one gives the current month's index, for March size
    // - 24 + 2.
    int maxSelect = monthParamses.size() - 12 * 2 + lastIndex;

    ReportWheelRecordView reportWheelView =
            (ReportWheelRecordView) findViewById(R.id.pef_history_month_change);
    reportWheelView.setOnWheelItemSelectedListener(wheelListener);
    reportWheelView.setItems(monthParamses);
    reportWheelView.setMaxSelectableIndex(maxSelect);
    // Index 12 is January 2015, the first entry after the 2014 block.
    reportWheelView.setMinSelectableIndex(12);
    reportWheelView.setNoScroll(false);

    // A month outside the selectable range falls back to the current month.
    if (selectedItem < 12 || selectedItem > maxSelect) {
      reportWheelView.setSelectedPosition(maxSelect);
    } else {
      reportWheelView.setSelectedPosition(selectedItem);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pef_history_layout);
    // Registration lets setPefEvent receive PefValueOtto; onDestroy unregisters from the same
    // shared instance.
    SharedHolder.getSharedInstance().register(this);
    inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    typeface = Typeface.createFromAsset(getAssets(), "fonts/text_otf.otf");

    // Order matters: initViews needs year and creates summaryHeaderView, which showSummary fills,
    // and initMonthWheel reads monthString.
    initDate();
    initViews();
    showSummary(summaryData, year, month);
    initMonthWheel();
    loadRecords(monthString, year, month);

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    SharedHolder.getSharedInstance().unregister(this);
  }

  private ReportWheelRecordView.OnWheelItemSelectedListener wheelListener = new ReportWheelRecordView.OnWheelItemSelectedListener() {
    @Override
    public void onTouchDown() {

    }

    @Override
    public void onPositionChanged(ReportWheelRecordView view, int position) {

    }

    @Override
    public void onItemSettled(ReportWheelRecordView view, int position) {
      // The settled entry's year and month replace the fields that later summaries and setPefEvent
      // use.
      RecordMonthParams o = (RecordMonthParams) view.getItems().get(position);
      month = o.month;
      year = o.year;

      String display = CommonUtils.formatYearMonth(year, month);

      monthYearText.setText(String.valueOf(year) + "年");

      titleTextView.setText(year + "年" + month + "月");

      // Scrolls back to the top before the new month's rows arrive.
      listView.setSelection(0);

      loadRecords(display, year, month);
    }
  };


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    return super.onKeyDown(keyCode, event);
  }

  @Subscribe
  public void setPefEvent(PefValueOtto otto) {
    int pefValue = (int) otto.getPefValue();
    // Redraws the header with the posted PEF value in place of the predicted one, reusing the last
    // summary and the selected month.
    summaryHeaderView.bindRecord(summaryData, year, month, pefValue);
  }

}
