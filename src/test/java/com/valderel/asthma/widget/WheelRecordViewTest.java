/*
 * A Robolectric test that sizes the wheel at 600 by 100 pixels, fills it with the 31 days of one
 * month and limits the reachable indexes to 3 through 20. It then drives the wheel with synthetic
 * touches and collects every onWheelSelected date in order. The touch helper always sends y 50, so
 * x alone decides where the wheel is pressed. Drags and taps are aimed in whole item widths, with
 * the middle of the view at x 300. The final list shows which moves report a selection and which
 * stay silent.
 */
package com.valderel.asthma.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.valderel.asthma.params.RecordDays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Which day the diary's day wheel settles on after a drag or a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelRecordViewTest {

    private static void touch(View view, int action, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 50, 0));
    }

    @Test
    public void dragsAndTapsSettleOnReachableDaysOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelRecordView wheel = new WheelRecordView(activity);
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(wheel, new FrameLayout.LayoutParams(600, 100));
        activity.setContentView(parent);
        parent.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 600, 100);

        List<RecordDays> days = new ArrayList<>();
        // Day d sits at index d-1, so index 9 is the 10th and index 20 is the 21st.
        for (int d = 1; d <= 31; d++) {
            RecordDays day = new RecordDays();
            day.setYear("2024");
            day.setMonth("5");
            day.setDate(String.format("2024-05-%02d", d));
            days.add(day);
        }
        final List<String> calls = new ArrayList<>();
        wheel.setOnWheelItemSelectedListener(new WheelRecordView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelSelected(WheelRecordView w, int position) {
                // The listener reads the date back through getItems at the reported position, so
                // each entry shows the day the wheel settled on.
                calls.add("selected " + w.getItems().get(position).getDate());
            }

            @Override
            public void onWheelScrolled(WheelRecordView w, int offset) {
            }

            @Override
            public void onWheelTouched() {
            }
        });
        wheel.setItems(days);
        // Reachable indexes run from 3 to 20 inclusive, which is 2024-05-04 to 2024-05-21, as the
        // later steps show.
        wheel.setMaxSelectableIndex(20);
        wheel.setMinSelectableIndex(3);
        wheel.setSelectedDate("2024-05-10");   // index 9, without a call
        // The test takes each item as 48 dp wide and converts that to pixels with the display
        // density; at density 1 this is 48 px.
        float itemWidth = 48 * activity.getResources().getDisplayMetrics().density;

        // Dragging two item widths to the left brings the 12th into the middle.
        touch(wheel, MotionEvent.ACTION_DOWN, 400);
        // Starting from index 9, a drag of two item widths to the left moves two items on, to
        // index 11.
        touch(wheel, MotionEvent.ACTION_MOVE, 400 - itemWidth);
        touch(wheel, MotionEvent.ACTION_MOVE, 400 - 2 * itemWidth);
        touch(wheel, MotionEvent.ACTION_UP, 400 - 2 * itemWidth);
        // A long drag stops at the last reachable day, index 20.
        touch(wheel, MotionEvent.ACTION_DOWN, 590);
        // At density 1, 580 px is about 12 items, more than the 9 left between index 11 and index
        // 20, so the wheel clamps at the max reachable index.
        touch(wheel, MotionEvent.ACTION_MOVE, 300);
        touch(wheel, MotionEvent.ACTION_MOVE, 10);
        touch(wheel, MotionEvent.ACTION_UP, 10);
        // A tap one item left of the middle moves to the 20th.
        touch(wheel, MotionEvent.ACTION_DOWN, 300 - itemWidth);
        // One item width left of the middle, x 300, is the item before the selected index 20, so
        // the wheel moves to index 19.
        touch(wheel, MotionEvent.ACTION_UP, 300 - itemWidth);
        // A date outside the reachable days moves to the nearest reachable one, silently.
        wheel.setSelectedDate("2024-05-02");
        // The date set just above is index 1, below the minimum of 3, so the wheel moves to index
        // 3 without a call. This tap on the middle hits the already selected item and adds no
        // entry either, since the final list holds only three entries.
        touch(wheel, MotionEvent.ACTION_DOWN, 300);
        touch(wheel, MotionEvent.ACTION_UP, 300);

        assertEquals("[selected 2024-05-12, selected 2024-05-21, selected 2024-05-20]", calls.toString());
    }
}
