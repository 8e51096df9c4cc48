package com.valderel.asthma.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.valderel.asthma.beans.PillsListData;
import com.valderel.asthma.beans.WHQHisData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The month column charts of the inhaler and nebuliser reports: their scale and the day a tap
 * selects.
 */
@RunWith(RobolectricTestRunner.class)
public class DayColumnTapTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private void place(View view, int width, int height) {
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(parent);
        parent.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, width, height);
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static PillsListData pills(String day, String count) {
        PillsListData data = new PillsListData();
        data.dayIndex = day;
        data.pillsCount = count;
        return data;
    }

    @Test
    public void theInhalerChartScalesToTheBusiestDayAndATapSelectsTheDayUnderTheFinger() {
        int axis = (int) (28 * activity.getResources().getDisplayMetrics().density);
        ColumnCharView3 chart = new ColumnCharView3(activity, null);
        place(chart, axis + 30 * 30, 300);
        final List<Integer> selected = new ArrayList<>();
        chart.setOnTouchEventClickListener(new ColumnCharView3.OnColumnSelectedListener() {
            @Override
            public void onColumnSelected(int day) {
                selected.add(day);
            }
        });
        ArrayList<PillsListData> month = new ArrayList<>();
        month.add(pills("3", "2"));
        month.add(pills("10", "6"));
        chart.setMonthData(2024, 6, month);

        // Six uses on day 10 fill the plot; day 3's two uses reach a third of it.
        float base = chart.valueToY(0);
        assertEquals(1 / 3f, (base - chart.valueToY(2)) / (base - chart.valueToY(6)), 1e-4);
        // A month of at most two uses a day keeps a scale of four: two stand at half height.
        ArrayList<PillsListData> quiet = new ArrayList<>();
        quiet.add(pills("1", "2"));
        chart.setMonthData(2024, 6, quiet);
        assertEquals(0.5f, (base - chart.valueToY(2)) / (base - chart.valueToY(4)), 1e-4);

        tap(chart, axis + 9 * 30 + 15, 150);   // day 10
        tap(chart, axis + 2 * 30 + 1, 150);    // left edge of day 3
        tap(chart, axis + 2 * 30 + 29, 150);   // day 3 again: clears it, no call
        tap(chart, axis / 2f, 150);            // the value axis: nothing
        tap(chart, axis + 29 * 30 + 29, 150);  // the last day of June

        assertEquals("[10, 3, 30]", selected.toString());
    }

    @Test
    public void aTapOnTheNebuliserChartSelectsTheDayUnderTheFingerWhereverTheMonthIsScrolled() {
        final List<Integer> selected = new ArrayList<>();
        ColumnCharView chart = new ColumnCharView(activity, Robolectric.buildAttributeSet().build());
        chart.setOnTouchEventClickListener(new ColumnCharView.OnColumnSelectedListener() {
            @Override
            public void onColumnSelected(int position) {
                selected.add(position);
            }
        });
        ArrayList<WHQHisData> month = new ArrayList<>();
        WHQHisData day10 = new WHQHisData();
        day10.dayIndex = "10";
        day10.length = "12";
        day10.recordCount = "2";
        month.add(day10);
        chart.setData(2024, 6, month);
        // Laid out 1000 px wide: the axis and each day take 100 px, and the chart opens scrolled
        // so that day 10, the first used day, sits right of the axis.
        place(chart, 1000, 300);

        tap(chart, 150, 150);   // day 10
        tap(chart, 450, 150);   // day 13
        tap(chart, 50, 150);    // the axis: nothing
        tap(chart, 480, 150);   // day 13 again: clears it, no call
        tap(chart, 999, 150);   // day 18, the last one in view

        assertEquals("[10, 13, 18]", selected.toString());
    }
}
