/*
 * Signs in and saves two test results on the server through the API, then opens ActActivity. It
 * checks that the list shows both rows with their date, test type, score and control level, and
 * that tapping a row opens a dialog listing that result's answers.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.ScreenCalls.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.beans.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** The ACT history by day, with each result's answers in a dialog. */
@RunWith(RobolectricTestRunner.class)
public class ActHistoryJobTest {

    @Test
    public void theHistoryListsEachResultWithItsControlLevel() {
        // This phone number is used by no other test, so the server holds only this test's two
        // results.
        TestServer.signIn("13980000038");
        // two tests taken earlier, saved as the test screen saves them (type, score, post, answers, time)
        ScreenCalls.<CommonData>call(cb -> api().saveAct("1", "24", "", "5,5,5,4,5", "120", cb));
        // Type "2" has seven answers against type "1"'s five, and the second row is labelled as
        // C-ACT below.
        ScreenCalls.<CommonData>call(cb -> api().saveAct("2", "18", "", "21,21,21,21,3,3,3", "180", cb));

        ActivityController<ActActivity> controller =
                Robolectric.buildActivity(ActActivity.class, new Intent(RuntimeEnvironment.getApplication(), ActActivity.class)).setup();
        ActActivity history = controller.get();
        ListView list = history.findViewById(R.id.act_listView);
        // Both saves finished before the screen opened, so the list only waits for the screen's
        // own fetch to fill its adapter.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View act = list.getAdapter().getView(0, null, list);
        // Only the first 10 characters, the yyyy-MM-dd part, are compared, since both results were
        // saved today.
        assertEquals(LocalDate.now().toString(), text(act, R.id.act_his_date).substring(0, 10));
        assertEquals(history.getString(R.string.act_test_text), text(act, R.id.act_his_type));
        assertEquals("24", text(act, R.id.act_his_score));
        // Score 24 on an ACT shows act_control_2, while the C-ACT row scoring 18 shows
        // act_control_3.
        assertEquals(history.getString(R.string.act_control_2), text(act, R.id.act_his_control_text));
        View cact = list.getAdapter().getView(1, null, list);
        // The second result was saved the same day and shows no date of its own.
        assertEquals(View.GONE, cact.findViewById(R.id.act_his_date).getVisibility());
        assertEquals(history.getString(R.string.cact_test_text), text(cact, R.id.act_his_type));
        assertEquals(history.getString(R.string.act_control_3), text(cact, R.id.act_his_control_text));

        list.performItemClick(act, 0, 0);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        // Five entries, one for each answer in "5,5,5,4,5", the first row's saved answers.
        assertEquals(5, ((ListView) detail.findViewById(R.id.act_detail_list)).getAdapter().getCount());
        controller.destroy();
    }

    /**
     * Reads the text of a TextView inside a row by id. A missing id or a view that is not a
     * TextView fails with an exception.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
