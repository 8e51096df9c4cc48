/*
 * Signs in a fresh account per test, stores a note, inhaler doses or diary days through the app's
 * own API calls, then opens the matching month screen with Robolectric and checks what it lists or
 * counts. Each test waits with TestServer.await until the screen's load shows the expected data,
 * reads rows by asking the adapter for views, and destroys the activity at the end. Dates are
 * built from today, so the data falls in the month each screen opens on.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.ScreenCalls.api;
import static com.valderel.asthma.ui.ScreenCalls.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.beans.AsthmaDiaryFromData;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.SyncDeviceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;

/** The month screens' own jobs: a month's notes, inhaler doses and symptom days, and the older whole report. */
@RunWith(RobolectricTestRunner.class)
public class MonthScreensJobTest {

    private static final String DAY = LocalDate.now().toString();
    /**
     * On the first of the month, yesterday lies in the previous month, which the month screens do
     * not show, so this falls back to today. For example, on day 1 it equals DAY, and on day 15 it
     * is day 14.
     */
    private static final String YESTERDAY_OR_TODAY = LocalDate.now().getDayOfMonth() > 1
            ? LocalDate.now().minusDays(1).toString() : DAY;

    @Test
    public void theNotesOfTheMonthAreListed() {
        TestServer.signIn("13980000081");
        ScreenCalls.<CommonData>call(cb -> api().updateDiaryNote("睡前用了一次药", "", DAY + " 21:00:00", cb));
        ActivityController<DiaryActivity> controller =
                Robolectric.buildActivity(DiaryActivity.class, new Intent(RuntimeEnvironment.getApplication(), DiaryActivity.class)).setup();
        DiaryActivity diary = controller.get();
        ListView list = diary.findViewById(R.id.dairy_listView);
        // The list fills only after the screen's request returns, so the test waits for the one
        // stored note before it reads row 0.
        TestServer.await(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("睡前用了一次药", ((TextView) row.findViewById(R.id.diary_content)).getText().toString());
        controller.destroy();
    }

    @Test
    public void theDosesOfTheMonthAreListedByDay() {
        TestServer.signIn("13980000082");
        // Both doses go in one sync: the count "2" matches the two comma-joined times, and each
        // following field holds one value per dose.
        ScreenCalls.<SyncDeviceData>call(cb -> api().syncSldDiary("2", DAY + " 08:00:00," + DAY + " 20:30:00", "1,1",
                "1,2", "1,1", "1,1", "C0:00:00:00:00:82", "80", "3", "", "1", cb));
        ActivityController<DrugTimesActivity> controller =
                Robolectric.buildActivity(DrugTimesActivity.class, new Intent(RuntimeEnvironment.getApplication(), DrugTimesActivity.class)).setup();
        DrugTimesActivity doses = controller.get();
        ListView list = doses.findViewById(R.id.drug_times_listView);
        TestServer.await(() -> list.getAdapter().getCount() == 3);      // the header and two doses
        // Position 2 is the second dose because position 0 is the header. The row shows only the
        // hour and minute of the 20:30:00 time.
        View second = list.getAdapter().getView(2, null, list);
        assertEquals("20:30", ((TextView) second.findViewById(R.id.drug_times_item_item_time)).getText().toString());
        controller.destroy();
    }

    @Test
    public void theSymptomDaysOfTheMonthAreCounted() {
        TestServer.signIn("13980000083");
        // two diary days, as the diary tab submits them: cough on both, wheeze on one
        String[][] diaryDays = DAY.equals(YESTERDAY_OR_TODAY) ? new String[][]{{DAY, "1"}}
                : new String[][]{{DAY, "1"}, {YESTERDAY_OR_TODAY, "0"}};
        for (String[] day : diaryDays) {
            // Each day is sent with cough "1", wake "0" and wheeze from day[1], so wheeze counts
            // once and wake never.
            ScreenCalls.<AsthmaDiaryFromData>call(cb -> api().fetchAsthmaDiary(day[0], "1", "0", day[1], "0", "0", "0", "0",
                    "", "", "", "1", "1", "", cb));
        }
        ActivityController<NewSymptomActivity> controller = Robolectric.buildActivity(NewSymptomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewSymptomActivity.class)).setup();
        NewSymptomActivity symptoms = controller.get();
        // Cough has to reach the number of days sent: 2 normally, or 1 on the first of the month.
        // Waiting on it lets all the data load before wheeze and wake are read.
        TestServer.await(() -> String.valueOf(diaryDays.length).equals(text(symptoms, R.id.symptom_cough)));
        assertEquals("1", text(symptoms, R.id.symptom_wheeze));
        assertEquals("0", text(symptoms, R.id.symptom_wake));
        controller.destroy();
    }

    @Test
    public void theWholeReportListsTheMonthsNotesAndOpensTheDiary() {
        TestServer.signIn("13980000084");
        ScreenCalls.<CommonData>call(cb -> api().updateDiaryNote("夜里咳醒一次", "", DAY + " 22:00:00", cb));
        ActivityController<AsthmaReportNewActivity> controller = Robolectric.buildActivity(AsthmaReportNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AsthmaReportNewActivity.class)).setup();
        AsthmaReportNewActivity report = controller.get();
        ListView list = report.findViewById(R.id.asthma_report_lv);
        // The diary header turns visible when the report has loaded, so the adapter count is read
        // only after that.
        TestServer.await(() -> report.findViewById(R.id.report_header_diary_top).getVisibility() == View.VISIBLE);
        assertEquals(2, list.getAdapter().getCount());      // the header and the one note
        // The header covers the whole current month, from withDayOfMonth(1) to lengthOfMonth(). In
        // a 30-day month that is day 01 to day 30, joined by " - ".
        assertEquals(LocalDate.now().withDayOfMonth(1) + " - " + LocalDate.now().withDayOfMonth(LocalDate.now().lengthOfMonth()),
                text(report, R.id.report_header_date));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("夜里咳醒一次", ((TextView) row.findViewById(R.id.diary_content)).getText().toString());
        list.performItemClick(row, 1, 1);
        assertEquals(DiaryActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        controller.destroy();
    }
}
