/*
 * Shows the asthma report as six tabbed fragments in a ViewPager, with an overlay of year and
 * month wheels for choosing the report month. initData registers on the event bus, stores the
 * current year and month as "N年" and "N月" strings, reads the starting tab from the "selectTab"
 * extra, and builds the year list and tab list. initView then wires the wheels, pager and tab
 * strip. Choosing a year sends a handler message that rebuilds the month wheel. Tapping the
 * overlay commits the choice, swaps the month icon and posts the new month through
 * EventPost.reportSwitchDate. The bus registration is released in onDestroy.
 */
package com.valderel.asthma.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.healthcareinc.mytablayout.SlidingTabLayout;
import com.valderel.asthma.R;
import com.valderel.asthma.beans.ReportSlidingTab;
import com.valderel.asthma.fragment.DrugTimeFragment;
import com.valderel.asthma.fragment.LandDiaryFragment;
import com.valderel.asthma.fragment.LandPefFragment;
import com.valderel.asthma.fragment.ReportTotalFragment;
import com.valderel.asthma.fragment.SymptomFragment;
import com.valderel.asthma.fragment.WhqFragment;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.view.PickerWheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 哮喘报告界面
 */
public class AsthmaReportActivity extends BaseActivity implements View.OnClickListener {
    private SlidingTabLayout tabLayout;
    private ViewPager pager;
    private TextView backView;
    private RelativeLayout selectDateLayout;
    private PickerWheelView yearWheel; //年的滚轮
    private PickerWheelView monthWheel; //月的滚轮
    private RelativeLayout monthLayout;
    private ImageView monthImage;
    private Calendar calendar;
    /**
     * Selected and current values hold the wheel texts with their unit character, such as "3月", so
     * they can be matched against wheel items.
     */
    private String selectedYear = "";
    private String selectedMonth = "";
    private String currentYear = "";
    /**
     * Last position picked on the month wheel, reused when the year changes so the same month
     * stays selected if it still exists.
     */
    private int monthIndex = 0;
    private int selectedTab = 0; //当前选择的tab
    private EventPost eventPost;
    /**
     * Order matches the fragment chosen for each index in initTabs.
     */
    private String[] tabTitles = new String[]{"数据", "PEF", "用药", "雾化", "症状", "日记"};
    private List<ReportSlidingTab> tabs = new ArrayList<>();
    private ReportPagerAdapter pagerAdapter;
    private ArrayList<String> years = new ArrayList<>();
    /**
     * Indexed by zero-based month, as given by Calendar.MONTH or a month wheel position.
     */
    private int[] monthIcons = new int[]{R.drawable.jan_icon, R.drawable.feb_icon, R.drawable.mar_icon, R.drawable.arp_icon,
            R.drawable.may_icon, R.drawable.jun_icon, R.drawable.july_icon, R.drawable.aug_icon, R.drawable.sept_icon,
            R.drawable.oct_icon, R.drawable.nov_icon, R.drawable.dec_icon};

    /**
     * Message 0 carries the newly selected year text in obj and rebuilds the month wheel for that
     * year.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String year = (String) msg.obj;
                    ArrayList<String> months = buildMonths(year, currentYear);
                    monthWheel.refreshData(months);
                    // Clamps the remembered month to the new list; with monthIndex 10 and only 3
                    // months available, position 2 is selected.
                    monthWheel.setDefault(months.size() - 1 > monthIndex ? monthIndex : months.size() - 1);
                    break;
            }
        }
    };

    /*
    * 查找列表中包含指定内容的字符串的索引，找不到时返回最后一项
    * sourceText：需要搜索的内容
    * source：列表
    * */
    private int findIndex(String sourceText, ArrayList<String> source) {
        // An empty search text or no match falls back to the last item, which in the year list is
        // the current year.
        if (!TextUtils.isEmpty(sourceText)) {
            for (int index = 0; index < source.size(); index++)
                if (source.get(index).contains(sourceText))
                    return index;
        }
        return source.size() - 1;
    }

    private ArrayList<String> buildYears(int min, int max) {
        ArrayList<String> years = new ArrayList<String>();
        // Starts one below min because of the pre-increment, so the list runs from min to max
        // inclusive, max-min+1 entries.
        int year = min - 1;
        while (++year <= max)
            years.add("" + year + "年");
        return years;
    }

    private ArrayList<String> buildMonths(String month, String year) {
        ArrayList<String> months = new ArrayList<>();
        // Callers pass the shown year first and currentYear second. For the current year only
        // months up to now are listed: Calendar.MONTH is zero-based, so in April it returns 3 and
        // the list is 1月 to 4月. Other years get 12 entries.
        int size = month.equals(year) ? calendar.get(Calendar.MONTH) + 1 : 12;
        int index = 0;
        while (++index <= size)
            months.add("" + index + "月");
        return months;
    }

    /**
     * Unlike findIndex, an empty text or a miss falls back to the first item.
     */
    private int findMonthIndex(String sourceText, ArrayList<String> source) {
        if (TextUtils.isEmpty(sourceText))
            return 0;
        for (int index = 0; index < source.size(); index++)
            if (source.get(index).contains(sourceText))
                return index;
        return 0;
    }

    private void setMonthIcon(int index) {
        monthImage.setImageResource(monthIcons[index]);
    }

    private void initData() {
        eventPost = new EventPost();
        eventPost.busRegister(this);
        calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        currentYear = year + "年";
        selectedYear = currentYear;
        selectedMonth = month + "月";
        // Without the extra, the first tab is shown.
        selectedTab = getIntent().getIntExtra("selectTab", 0);
        years = buildYears(2015, year);
        initTabs();
        // Built after initTabs because the adapter reads the tabs list for its count and pages.
        pagerAdapter = new ReportPagerAdapter(getSupportFragmentManager());
    }

    private void initTabs() {
        for (int index = 0; index < tabTitles.length; index++) {
            ReportSlidingTab tab;
            if (index == 0)
                tab = new ReportSlidingTab(tabTitles[index], new ReportTotalFragment());
            else if (index == 1) {
                tab = new ReportSlidingTab(tabTitles[index], new LandPefFragment());
            } else if (index == 2) {
                tab = new ReportSlidingTab(tabTitles[index], new DrugTimeFragment());
            } else if (index == 3) {
                tab = new ReportSlidingTab(tabTitles[index], new WhqFragment());
            } else if (index == 4) {
                tab = new ReportSlidingTab(tabTitles[index], new SymptomFragment());
            } else if (index == 5) {
                tab = new ReportSlidingTab(tabTitles[index], new LandDiaryFragment());
            } else {
                continue;
            }
            tabs.add(tab);
        }
    }

    private void initView() {
        monthLayout = (RelativeLayout) findViewById(R.id.report_land_month);
        selectDateLayout = (RelativeLayout) findViewById(R.id.report_land_select_date_rl);
        backView = (TextView) findViewById(R.id.report_land_back);
        monthImage = (ImageView) findViewById(R.id.report_land_month_img);
        yearWheel = (PickerWheelView) findViewById(R.id.switch_wheel_year);
        monthWheel = (PickerWheelView) findViewById(R.id.switch_wheel_month);
        tabLayout = (SlidingTabLayout) findViewById(R.id.report_land_switch_tab);
        pager = (ViewPager) findViewById(R.id.report_land_pager);
        yearWheel.setOnSelectListener(new PickerWheelView.OnWheelSelectListener() {
            @Override
            public void onSelected(int index, String item) {
                // The rebuild is done through the handler message rather than inside the wheel
                // callback.
                handler.sendMessage(handler.obtainMessage(0, item));
            }

            @Override
            public void onSelecting(int index, String item) {

            }
        });
        monthWheel.setOnSelectListener(new PickerWheelView.OnWheelSelectListener() {
            @Override
            public void onSelected(int index, String item) {
                monthIndex = index;
            }

            @Override
            public void onSelecting(int index, String item) {

            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        selectDateLayout.setOnClickListener(this);
        monthLayout.setOnClickListener(this);
        pager.setAdapter(pagerAdapter);
        backView.setOnClickListener(this);
        // Keeps up to four pages on each side of the current one alive.
        pager.setOffscreenPageLimit(4);
        tabLayout.setViewPager(pager);
        pager.setCurrentItem(selectedTab);
        tabLayout.setCurrentTab(selectedTab);
        // Before any choice, the icon shows the current month.
        setMonthIcon(calendar.get(Calendar.MONTH));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.report_land_month:
                selectDateLayout.setVisibility(View.VISIBLE);
                yearWheel.setData(years);
                // The month list depends on the chosen year, so it is rebuilt before the month
                // wheel is positioned.
                monthWheel.setData(buildMonths(selectedYear, currentYear));
                yearWheel.setDefault(findIndex(selectedYear, years));
                monthWheel.setDefault(findMonthIndex(selectedMonth, buildMonths(selectedYear, currentYear)));
                break;
            case R.id.report_land_select_date_rl:
                selectDateLayout.setVisibility(View.GONE);
                selectedYear = yearWheel.getSelectedText();
                selectedMonth = monthWheel.getSelectedText();
                setMonthIcon(monthWheel.getSelected());
                // Drops the trailing unit character before parsing; a month of "3月" parses to 3
                // and is sent as "03" after the dash.
                int year = CommonUtils.parseInt(selectedYear.substring(0, selectedYear.length() - 1));
                int month = CommonUtils.parseInt(selectedMonth.substring(0, selectedMonth.length() - 1));
                String requestMonth = "" + year + "-" + (month > 9 ? month + "" : "0" + month);
                eventPost.reportSwitchDate(requestMonth, year, month);
                break;
            case R.id.report_land_back:
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asthma_report_layout);
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventPost.busUnregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the overlay is open, back only closes it; otherwise the screen finishes. Both
        // paths return false and skip the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (selectDateLayout.getVisibility() == View.VISIBLE) {
                selectDateLayout.setVisibility(View.GONE);
                return false;
            } else
                finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Serves the fragments and titles held in tabs, in the same order.
     */
    public class ReportPagerAdapter extends FragmentStatePagerAdapter {
        public ReportPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return tabs.get(i).getFragment();
        }

        @Override
        public int getCount() {
            int count = tabs.size();
            return count > 0 ? count : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever the adapter reports a data
            // change.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTitle();
        }

        /**
         * Returning null means the adapter keeps no saved page state for the pager.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
