/*
 * Lays each chart out at a fixed pixel size, feeds it a month of data and sends down/up tap pairs
 * at computed x positions. Each test then checks which days the selection listener reported. Day
 * widths are built from dp times the display density, so tap positions follow the same arithmetic.
 * The month wheel test instead measures its item width from the scroll difference between two
 * selected items, and lets the looper run the scroll before reading the settled item. The inhaler
 * chart's valueToY is used to check the ratios of its scale.
 */
package com.valderel.asthma.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.valderel.asthma.beans.PillsListData;
import com.valderel.asthma.beans.WHQHisData;
import com.valderel.asthma.data.DataPoint;
import com.valderel.asthma.data.LandSummary;
import com.valderel.asthma.data.ScoreSummary;
import com.valderel.asthma.params.RecordMonthParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Which day of the month charts (PEF, FEV1, inhaler, nebuliser) and which month of the month wheel a tap
 * selects, and the inhaler chart's scale. The wheel sizes its items from the text, so the test
 * measures text as Android does (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartTouchTest {

    /**
     * A resumed plain activity hosts every view so layout and touch dispatch work; each call to
     * place replaces its content.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Measuring with EXACTLY specs and laying out at the origin makes the view exactly width by
     * height pixels, so tap x values are view coordinates.
     */
    private void place(View view, int width, int height) {
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(parent);
        parent.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, width, height);
    }

    /**
     * Down and up share one position and lie 20 ms apart, so the view sees a tap with no movement.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lets the wheel's scroll animation run to its end. */
    private static void settle(ReportWheelRecordView wheel) {
        // Idling the main looper for a second moves the clock past the scroll animation;
        // computeScroll is then called by hand to apply the scroller's position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        wheel.computeScroll();
        wheel.computeScroll();
    }

    @Test
    public void aTapOnTheMonthChartSelectsTheDayUnderTheFinger() {
        float density = activity.getResources().getDisplayMetrics().density;
        // Rounds dp to pixels: 20 dp is 20 px at density 1 and 30 px at 1.5 (30.5 truncated).
        int column = (int) (20 * density + 0.5);
        int leftMargin = (int) (50 * density + 0.5);
        PefColumnView chart = new PefColumnView(activity);
        // 16 columns past the margin hold eight days of two columns each.
        place(chart, leftMargin + 16 * column, 300);
        final List<Integer> selected = new ArrayList<>();
        chart.setOnTouchClickListener(new PefColumnView.OnColumnSelectListener() {
            @Override
            public void onColumnSelected(int day) {
                selected.add(day);
            }
        });
        // The first day with a value is day 5 (index 5), so the chart opens with day 5 at the left.
        List<DataPoint> trends = new ArrayList<>();
        for (int day = 0; day < 30; day++) {
            // Two points per day give each day two columns; -1 for days 0 to 4 makes day 5 the
            // first with a value.
            trends.add(new DataPoint(day, day >= 5 ? 300 : -1));
            trends.add(new DataPoint(day, day >= 5 ? 320 : -1));
        }
        LandSummary summary = new LandSummary();
        summary.setTotalRecords(500);
        summary.setNormalDays(100);
        summary.setTrends(trends);
        chart.setData(summary, 2024, 6);

        tap(chart, leftMargin + 2, 100);                      // left edge of day 5
        // With day 5 at the left, day 7 spans leftMargin + 4*column to leftMargin + 6*column, so
        // 6*column - 2 is just inside its right end.
        tap(chart, leftMargin + 3 * 2 * column - 2, 100);     // right edge of day 7 (its evening column)
        // leftMargin + 5*column is the middle of day 7; a second tap on the selected day clears it
        // without calling the listener.
        tap(chart, leftMargin + 2 * 2 * column + column, 100); // day 7 again: clears it, no call
        // Half the margin lies on the value axis, left of the first column.
        tap(chart, leftMargin / 2f, 100);                     // the value axis: nothing
        // leftMargin + 8*column + 1 is one pixel into day 9, four days after day 5.
        tap(chart, leftMargin + 4 * 2 * column + 1, 100);     // left edge of day 9

        // Only selections reach the listener, so the clearing tap and the axis tap add nothing.
        assertEquals("[5, 7, 9]", selected.toString());
    }

    @Test
    public void aTapOnTheFev1MonthChartSelectsTheDayUnderTheFinger() {
        float density = activity.getResources().getDisplayMetrics().density;
        int column = (int) (20 * density + 0.5);
        int leftMargin = (int) (50 * density + 0.5);
        Fev1ColumnView chart = new Fev1ColumnView(activity);
        place(chart, leftMargin + 16 * column, 300);
        final List<Integer> selected = new ArrayList<>();
        chart.setOnTouchClickListener(day -> selected.add(day));
        // The first day with a value is day 5, so the chart opens with day 5 at the left.
        List<DataPoint> points = new ArrayList<>();
        for (int day = 0; day < 30; day++) {
            points.add(new DataPoint(day, day >= 5 ? 2.5f : -1));
            points.add(new DataPoint(day, day >= 5 ? 2.8f : -1));
        }
        ScoreSummary summary = new ScoreSummary();
        summary.setAverageScore(3.5f);   // the axis top
        summary.setPeakScore(0.5f);      // the axis bottom
        summary.setPoints(points);
        // The geometry matches the PEF chart, so the same tap positions must give the same days.
        chart.setData(summary, 2024, 6);

        tap(chart, leftMargin + 2, 100);                      // left edge of day 5
        tap(chart, leftMargin + 3 * 2 * column - 2, 100);     // right edge of day 7
        tap(chart, leftMargin + 2 * 2 * column + column, 100); // day 7 again: clears it, no call
        tap(chart, leftMargin / 2f, 100);                     // the value axis: nothing
        tap(chart, leftMargin + 4 * 2 * column + 1, 100);     // left edge of day 9

        assertEquals("[5, 7, 9]", selected.toString());
    }

    @Test
    public void aTapOnTheMonthWheelSettlesOnTheTappedMonthWithinTheSelectableRange() {
        ReportWheelRecordView wheel = new ReportWheelRecordView(activity);
        // 600 px wide puts the wheel's centre at x = 300, the point every tap below is measured
        // from.
        place(wheel, 600, 120);
        List<RecordMonthParams> months = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            RecordMonthParams month = new RecordMonthParams();
            // Index i is year 2023 + i/12 and month i%12 + 1, so index 15 is April 2024 and index
            // 23 is December 2024.
            month.year = 2023 + i / 12;
            month.month = i % 12 + 1;
            month.status = 1;
            months.add(month);
        }
        final List<Integer> settled = new ArrayList<>();
        wheel.setOnWheelItemSelectedListener(new ReportWheelRecordView.OnWheelItemSelectedListener() {
            @Override
            public void onTouchDown() {
            }

            @Override
            public void onPositionChanged(ReportWheelRecordView view, int position) {
            }

            @Override
            public void onItemSettled(ReportWheelRecordView view, int position) {
                settled.add(position);
            }
        });
        wheel.setItems(months);
        // Only indices 12 to 18 can be chosen, so a tap beyond 12 on the left must stop at 12.
        wheel.setMaxSelectableIndex(18);
        wheel.setMinSelectableIndex(12);
        wheel.setNoScroll(false);
        wheel.setSelectedPosition(15);
        // idle() runs the posted work so getScrollX reflects the new selection.
        shadowOf(Looper.getMainLooper()).idle();
        // The scroll that centres item 15 and the one that centres item 16 differ by one item width.
        float centre = wheel.getScrollX();
        wheel.setSelectedPosition(16);
        shadowOf(Looper.getMainLooper()).idle();
        // One item's move changes scrollX by one item width, which measures it without knowing how
        // the wheel sizes its text.
        float itemWidth = wheel.getScrollX() - centre;
        wheel.setSelectedPosition(15);
        shadowOf(Looper.getMainLooper()).idle();

        // 1.4 widths right is closer to item 16's centre (1 width) than to item 17's (2 widths),
        // so 16 is chosen.
        tap(wheel, 300 + 1.4f * itemWidth, 60);   // one month to the right
        settle(wheel);
        assertEquals(16, wheel.getSelectedPosition());
        // Now centred on 16, 2.6 widths left falls inside item 13's span of 2.5 to 3.5 widths.
        tap(wheel, 300 - 2.6f * itemWidth, 60);   // three months to the left
        settle(wheel);
        assertEquals(13, wheel.getSelectedPosition());
        // Two widths left of 13 would be 11, below the minimum of 12, so the wheel stops at 12.
        tap(wheel, 300 - 2 * itemWidth, 60);      // past the first selectable month
        settle(wheel);
        assertEquals(12, wheel.getSelectedPosition());

        // onItemSettled fires once per tap, in tap order.
        assertEquals("[16, 13, 12]", settled.toString());
    }

    private static PillsListData pills(String day, String count) {
        PillsListData data = new PillsListData();
        data.dayIndex = day;
        data.pillsCount = count;
        return data;
    }

    @Test
    public void theInhalerChartScalesToTheBusiestDayAndATapSelectsTheDayUnderTheFinger() {
        // Unlike the other charts' widths, the 28 dp axis width is truncated, not rounded.
        int axis = (int) (28 * activity.getResources().getDisplayMetrics().density);
        ColumnCharView3 chart = new ColumnCharView3(activity, null);
        // Each of June's 30 days gets a 30 px column after the axis.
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
        // dayIndex counts days from 1, as the taps below show for days 3 and 10.
        chart.setMonthData(2024, 6, month);

        // Six uses on day 10 fill the plot; day 3's two uses reach a third of it.
        float base = chart.valueToY(0);
        // The busiest day, 6 uses, sets the scale, so 2 uses reach (base - y(2)) / (base - y(6)) =
        // 2/6 = 1/3.
        assertEquals(1 / 3f, (base - chart.valueToY(2)) / (base - chart.valueToY(6)), 1e-4);
        // A month of at most two uses a day keeps a scale of four: two stand at half height.
        ArrayList<PillsListData> quiet = new ArrayList<>();
        quiet.add(pills("1", "2"));
        // With at most 2 uses the scale stays at 4, so 2 reaches 2/4 = 0.5; the base from the
        // first month's scale is reused.
        chart.setMonthData(2024, 6, quiet);
        assertEquals(0.5f, (base - chart.valueToY(2)) / (base - chart.valueToY(4)), 1e-4);

        // Day d spans axis + (d - 1)*30 to axis + d*30, so 9*30 + 15 is the middle of day 10.
        tap(chart, axis + 9 * 30 + 15, 150);   // day 10
        tap(chart, axis + 2 * 30 + 1, 150);    // left edge of day 3
        // axis + 2*30 + 29 is still inside day 3.
        tap(chart, axis + 2 * 30 + 29, 150);   // day 3 again: clears it, no call
        tap(chart, axis / 2f, 150);            // the value axis: nothing
        // 29*30 + 29 is the last pixel of day 30.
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

        // Day 10 spans 100 to 200 px, so 150 is its middle, and 450 falls in day 13's 400 to 500.
        tap(chart, 150, 150);   // day 10
        tap(chart, 450, 150);   // day 13
        tap(chart, 50, 150);    // the axis: nothing
        // 480 is still inside day 13, so the tap clears it.
        tap(chart, 480, 150);   // day 13 again: clears it, no call
        // 999 lies in 900 to 1000, eight days after day 10, which is day 18.
        tap(chart, 999, 150);   // day 18, the last one in view

        assertEquals("[10, 13, 18]", selected.toString());
    }
}
