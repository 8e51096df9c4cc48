/*
 * Robolectric tests that build each custom view on a bare activity and drive it by clicking child
 * views found by layout id. Each test records what reaches the view's listener, or what the view
 * shows, and compares it with one expected string or value. The media controller test checks that
 * play reports onReset and that two fullscreen taps report true, then false, through
 * onEnabledChanged. The ring picker test checks that only OK delivers a ring and that cancel
 * reports nothing. The badge test checks the 99 cap and that zero hides the badge.
 */
package com.valderel.asthma.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.callback.SeekBarListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * What the media controller, the ring picker and the menu badge make of the user's taps and data.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomInputTest {

    /**
     * JUnit creates a new test instance for each test method, so each test gets its own activity
     * and views never carry state between tests.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void theMediaControllerTellsPlayAndTheFullScreenToggle() {
        MyMediaController controller = new MyMediaController(activity);
        // Each callback appends a label here, so the final assertion checks both which callbacks
        // came and in what order.
        final List<String> calls = new ArrayList<>();
        // Only onReset and onEnabledChanged record anything; the seek-bar callbacks stay empty
        // because no step moves the bar.
        controller.setOnMediaControlListener(new SeekBarListener() {
            @Override
            public void onReset() {
                calls.add("play");
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onEnabledChanged(boolean enabled) {
                calls.add("fullScreen=" + enabled);
            }
        });

        controller.findViewById(R.id.media_control_play_btn).performClick();
        controller.findViewById(R.id.media_control_fullScreen).performClick();
        // The second click on the same button must report false after the first reported true, so
        // the controller flips its fullscreen state on every click.
        controller.findViewById(R.id.media_control_fullScreen).performClick();

        assertEquals("[play, fullScreen=true, fullScreen=false]", calls.toString());
    }

    /** The ring picker's view, reached through the popup's content layout. */
    private static class RingPicker extends SldRingSelectView {
        RingPicker(Activity activity) {
            super(activity);
        }

        View find(int id) {
            return contentLayout.findViewById(id);
        }
    }

    @Test
    public void theRingPickerReportsTheTappedRingOnlyOnOk() {
        RingPicker picker = new RingPicker(activity);
        final List<String> chosen = new ArrayList<>();
        picker.setListener(new SldRingSelectView.RingSelectListener() {
            @Override
            public void onRingSelected(int ringIndex, String ringName) {
                chosen.add(ringIndex + ":" + ringName);
            }
        });

        picker.find(R.id.sld_select_ring_2_rl).performClick();
        // Tapping ring 2's row moves the tick at once: image 1 becomes INVISIBLE, so it keeps its
        // space, and image 2 becomes VISIBLE, with no listener call yet.
        assertEquals(View.INVISIBLE, picker.find(R.id.sld_ring_select_1_img).getVisibility());
        assertEquals(View.VISIBLE, picker.find(R.id.sld_ring_select_2_img).getVisibility());
        // Cancel must report nothing, since the final list holds a single entry.
        picker.find(R.id.sld_ring_cancel_btn).performClick();
        picker.find(R.id.sld_select_ring_1_rl).performClick();
        picker.find(R.id.sld_ring_ok_btn).performClick();

        // Ring indexes are zero-based, so the first row gives 0, and the name comes from the
        // string resource, giving "0:" followed by that string.
        assertEquals("[0:" + activity.getString(R.string.sld_ring_1_text) + "]", chosen.toString());
    }

    @Test
    public void theMenuBadgeShowsCountsUpTo99AndHidesZero() {
        MainMenuItemView item = new MainMenuItemView(activity);
        TextView badge = (TextView) item.findViewById(R.id.main_menu_newsNum);

        item.setNewsNum(99);
        assertEquals("99", badge.getText().toString());
        // 100 is the first count that turns into the capped text "99+", while the badge stays
        // visible.
        item.setNewsNum(100);
        assertEquals("99+", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Zero hides the badge with GONE, so it takes no space in the row.
        item.setNewsNum(0);
        assertEquals(View.GONE, badge.getVisibility());
    }
}
