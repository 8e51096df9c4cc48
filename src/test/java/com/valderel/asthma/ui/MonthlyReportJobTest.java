/*
 * Drives the report screen through its tabs: overview symptom counts and the month picker, the PEF
 * chart axis, notes with photo editing and deletion, PEF readings, inhaler doses and nebuliser
 * uses. Each test signs in, stores data through the app's API calls, then opens
 * AsthmaReportActivity with a selectTab index (0 overview, 1 PEF, 2 doses, 3 nebuliser, 5 notes).
 * It follows the intents each tap starts into detail and edit screens, opened through the
 * OpenedScreens rule so they are destroyed afterwards. Server state is checked with
 * ScreenCalls.record and TestServer records. ScreenSupport.closeAll runs after every test.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.ScreenCalls.api;
import static com.valderel.asthma.ui.ScreenCalls.call;
import static com.valderel.asthma.ui.ScreenCalls.text;
import static com.valderel.asthma.ui.ScreenSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.beans.AsthmaDiaryFromData;
import com.valderel.asthma.beans.LandRecordList;
import com.valderel.asthma.beans.SldRecordListItemChildData;
import com.valderel.asthma.beans.SyncDeviceData;
import com.valderel.asthma.beans.WHQListItemData;
import com.valderel.asthma.fragment.RecordFragment;
import com.valderel.asthma.view.PickerWheelView;
import com.valderel.asthma.widget.PefView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The monthly report and its six pages. */
@RunWith(RobolectricTestRunner.class)
public class MonthlyReportJobTest {

    /**
     * Every screen opened through this rule is destroyed when the test ends, including screens
     * opened from captured intents.
     */
    @Rule
    public final OpenedScreens screens = new OpenedScreens();

    private final Application app = RuntimeEnvironment.getApplication();
    private final String today = LocalDate.now().toString();

    @Before
    public void setUp() {
        TestServer.get();
        DeviceTestSupport.phoneWithBle();
    }

    @After
    public void tearDown() {
        ScreenSupport.closeAll();
    }

    /**
     * Advances the main looper by 100 ms of simulated time, so posted and slightly delayed work on
     * the UI thread runs before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A day of the diary, as the diary tab saves it: cough, wake, wheeze, emergencies, PEF, note. */
    private static void diary(String day, String cough, String wake, String wheeze, String note, String pictures) {
        // The positional arguments map as day, cough, wake, wheeze, six zero fields, note, "1",
        // "0" and pictures. Tests pass "1" or "0" as yes and no.
        call((retrofit2.Callback<AsthmaDiaryFromData> cb) -> api().fetchAsthmaDiary(day, cough, wake, wheeze, "0", "0", "0",
                "0", "0", "0", note, "1", "0", pictures, cb));
    }

    /** The report as the device cards open it (ActivityLauncher.startAsthmaReportActivity). */
    private AsthmaReportActivity report(int tab) {
        // The two flags reproduce a launch from outside an activity. The selectTab extra picks the
        // page the report opens on.
        Intent intent = new Intent(app, AsthmaReportActivity.class).putExtra("selectTab", tab)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        AsthmaReportActivity screen = screens.open(AsthmaReportActivity.class, intent);
        idle();
        return screen;
    }

    private static List<String> drawnTexts(View chart) {
        // Bitmap.createBitmap rejects a zero width or height, so the chart must already be laid
        // out with a size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        // The cast works only under legacy graphics mode, which is why the chart test carries
        // @GraphicsMode(LEGACY). The shadow keeps every drawText call in order, so axis labels can
        // be compared as strings.
        ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    @Test
    public void reportOpensFromTheRecordsTabOnThisMonthAndSwitchesToAnotherMonth() {
        ScreenSupport.signInAs("13910000191");
        // A day in January of the previous year, which the picker can reach with one year back and
        // month index 0.
        String lastJanuary = (LocalDate.now().getYear() - 1) + "-01-10";
        diary(today, "1", "0", "1", "", "");
        diary(lastJanuary, "1", "1", "0", "", "");

        RecordFragment tab = ScreenSupport.openTab(new RecordFragment(), "menu_record");
        idle();
        tab.getView().findViewById(R.id.record_statistics_iv).performClick();
        Intent intent = shadowOf(tab.getActivity()).getNextStartedActivity();
        // The records tab's statistics button opens the report on tab 0, the overview.
        assertEquals(0, intent.getIntExtra("selectTab", -1));
        AsthmaReportActivity screen = screens.open(AsthmaReportActivity.class, intent);
        // Today's entry has wheeze "1", so a wheeze count of "1" shows that this month's data has
        // loaded.
        TestServer.await(() -> "1".equals(text(screen, R.id.symptom_wheeze)));   // this month's symptom days
        assertEquals("1", text(screen, R.id.symptom_cough));
        assertEquals("0", text(screen, R.id.symptom_wake));

        // The month picker: January of last year.
        screen.findViewById(R.id.report_land_month).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.report_land_select_date_rl).getVisibility());
        PickerWheelView years = screen.findViewById(R.id.switch_wheel_year);
        // This takes the wheel's maximum as the current year, so one below it is last year. Month
        // value 0 is January.
        years.setValue(years.getMaxValue() - 1);
        ((PickerWheelView) screen.findViewById(R.id.switch_wheel_month)).setValue(0);
        // Tapping the picker's overlay confirms the choice and hides it. The counts that follow
        // come from the January entry: wake "1", wheeze "0".
        screen.findViewById(R.id.report_land_select_date_rl).performClick();
        TestServer.await(() -> "1".equals(text(screen, R.id.symptom_wake)));
        assertEquals("0", text(screen, R.id.symptom_wheeze));
        assertEquals(View.GONE, screen.findViewById(R.id.report_land_select_date_rl).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void overviewChartScalesToTheMonthsHighestPef() {
        ScreenSupport.signInAs("13910000201");
        // Each reading is a dash-separated triple matched by position to the comma-joined times.
        // Its first figure is the PEF, so 520 is the month's highest.
        call((retrofit2.Callback<SyncDeviceData> cb) -> api().syncYjyDiary("2", today + " 08:05:00," + today + " 20:05:00",
                "520-0-0,300-0-0", "C0112233", "90", "3", cb));
        AsthmaReportActivity screen = report(0);
        PefView chart = screen.findViewById(R.id.report_total_pef);
        // The axis runs 100 above the highest PEF (520) and 100 below the lowest, within 1..999.
        TestServer.await(() -> drawnTexts(chart).contains("620"));
        // The axis title is drawn as text too, so it sits in the same history as the axis numbers.
        assertTrue(drawnTexts(chart).contains("呼气峰值流速PEF(L/min)"));
    }

    @Test
    public void notesAreListedShownEditedWithPhotosAndDeleted() throws Exception {
        // Granted up front so the photo-picking step later in the test does not stop on a
        // permission request.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScreenSupport.signInAs("13910000221");
        diary(today, "0", "0", "0", "夜里咳醒一次", "");
        FragmentActivity diaryTab = ScreenSupport.openTab(new RecordFragment(), "menu_record").getActivity();
        idle();
        // The records tab is opened first and left open, so the test can later see it reload the
        // edited note.
        TestServer.await(() -> "夜里咳醒一次".equals(text(diaryTab, R.id.diary_remarks_tv)));
        AsthmaReportActivity screen = report(5);
        ListView list = screen.findViewById(R.id.land_diary_list);
        TestServer.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("夜里咳醒一次", text(ScreenSupport.row(list, 0), R.id.land_diary_content));

        // Tapping the row starts the detail screen. Robolectric only records that intent, so it is
        // opened by hand through the rule.
        list.performItemClick(ScreenSupport.row(list, 0), 0, 0);
        LandDiaryDetailActivity detail = screens.open(LandDiaryDetailActivity.class,
                shadowOf(screen).getNextStartedActivity());
        assertEquals("夜里咳醒一次", text(detail, R.id.land_diary_detail_content));
        // The note has no pictures yet, so the picture grid is hidden. It shows later, once a
        // photo is saved.
        assertEquals(View.GONE, detail.findViewById(R.id.land_diary_detail_nineGrid).getVisibility());

        detail.findViewById(R.id.land_diary_edit).performClick();
        LandDiaryEditActivity edit = screens.open(LandDiaryEditActivity.class, shadowOf(detail).getNextStartedActivity());
        // Waits until the editor's uploadToken field is filled before any photo is picked and
        // saved.
        ScreenSupport.awaitField(edit, "uploadToken");
        EditText content = edit.findViewById(R.id.diary_edit_content);
        assertEquals("夜里咳醒一次", content.getText().toString());
        content.setText("夜里咳醒一次，用了急救药");
        GridView grid = edit.findViewById(R.id.land_diary_edit_photos_grid_view);
        // With no pictures, tile 0 of the grid is the add tile that opens the photo picker.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ScreenSupport.pickPhotos(edit, ScreenSupport.photo("note.png"));
        edit.findViewById(R.id.land_diary_edit_title_btn).performClick();
        TestServer.await(() -> "夜里咳醒一次，用了急救药".equals(text(detail, R.id.land_diary_detail_content)));
        assertNotNull(ScreenCalls.record("13910000221", "diary", "note", "夜里咳醒一次，用了急救药"));
        // Finds the day's record by its date, then reads the picture field written by the save.
        String picture = ScreenCalls.record("13910000221", "diary", "diaryDate", today).get("notePicture").getAsString();
        // The stored picture is an address on the test image host, not the local file's path, so
        // the photo was uploaded before the note was saved.
        assertTrue(picture, picture.startsWith("https://images.example/"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.land_diary_detail_nineGrid).getVisibility());
        // The report's row and the detail text change without either screen being reopened.
        assertEquals("夜里咳醒一次，用了急救药", text(ScreenSupport.row(list, 0), R.id.land_diary_content));
        TestServer.await(() -> "夜里咳醒一次，用了急救药".equals(text(diaryTab, R.id.diary_remarks_tv)));   // the diary tab reloads the day

        detail.findViewById(R.id.land_diary_del).performClick();
        // Deleting asks for confirmation in a dialog, and only its OK button sends the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.diary_del_ok_btn).performClick();
        TestServer.await(detail::isFinishing);
        JsonObject day = ScreenCalls.record("13910000221", "diary", "diaryDate", today);
        // The day's diary record stays on the server with its note emptied, while the report list
        // drops the row and shows its empty view.
        assertEquals("", day.get("note").getAsString());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.land_diary_no_data).getVisibility());
    }

    @Test
    public void pefPageShowsTheDayAndDeletingAReadingUpdatesIt() {
        ScreenSupport.signInAs("13910000231");
        call((retrofit2.Callback<SyncDeviceData> cb) -> api().syncYjyDiary("2", today + " 08:05:00," + today + " 20:05:00",
                "410-305-0,380-290-0", "C0112233", "90", "3", cb));
        AsthmaReportActivity screen = report(1);
        TestServer.await(() -> "410".equals(text(screen, R.id.land_pef_am_value)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.land_pef_switch_btn).getVisibility());   // the meter measures FEV1 too
        assertEquals("380", text(screen, R.id.land_pef_pm_value));
        assertEquals("峰速仪", text(screen, R.id.land_pef_from));

        screen.findViewById(R.id.land_pef_def_rl).performClick();
        Intent toDetail = shadowOf(screen).getNextStartedActivity();
        // The detail screen receives the day's readings as a parcelable list: one entry each for
        // the 08:05 and 20:05 readings.
        ArrayList<LandRecordList> readings = toDetail.getParcelableArrayListExtra("pefDetailList");
        assertEquals(2, readings.size());
        PefDetailActivity detail = screens.open(PefDetailActivity.class, toDetail);
        detail.findViewById(R.id.pef_detail_title_right_btn).performClick();   // edit
        ListView rows = detail.findViewById(R.id.pef_detail_listView);
        rows.performItemClick(ScreenSupport.row(rows, 0), 0, 0);                 // the morning reading
        detail.findViewById(R.id.pef_detail_title_left_btn).performClick();    // delete
        ShadowDialog.getLatestDialog().findViewById(R.id.del_right_btn).performClick();

        // Deleting the morning reading leaves one record on the server, the evening 380.
        TestServer.await(() -> TestServer.get().records("13910000231", "pef").size() == 1);
        assertEquals("380", TestServer.get().records("13910000231", "pef").get(0).get("pef").getAsString());
        // "_ _" is what the page shows for a slot without a reading.
        TestServer.await(() -> "_ _".equals(text(screen, R.id.land_pef_am_value)));
        assertEquals("380", text(screen, R.id.land_pef_pm_value));
    }

    @Test
    public void dosePageShowsTheDaysDosesAndOpensTheirDetail() {
        ScreenSupport.signInAs("13910000321");
        // One dose at 07:30 and one at 21:00. Each comma-separated field holds a value per dose,
        // and "2" is the dose count.
        call((retrofit2.Callback<SyncDeviceData> cb) -> api().syncSldDiary("2", today + " 07:30:00," + today + " 21:00:00",
                "151,149", "0,0", "0,0", "1,1", "C0112233", "90", "2", "0", "0", cb));
        AsthmaReportActivity screen = report(2);   // as the counter's card opens it
        TestServer.await(() -> "07:30".equals(text(screen, R.id.drug_select_time_am)));
        assertEquals("21:00", text(screen, R.id.drug_select_time_pm));
        assertEquals("准纳器", text(screen, R.id.drug_select_type_text_am));

        screen.findViewById(R.id.drug_time_more_rl).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DrugTimeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the day's doses as a parcelable list in time order, so index 1 is
        // the 21:00 dose.
        ArrayList<SldRecordListItemChildData> doses = detail.getParcelableArrayListExtra("drugTimeList");
        assertEquals(2, doses.size());
        assertEquals("21:00", doses.get(1).recordTime);
    }

    @Test
    public void nebuliserPageShowsTheDaysUsesAndOpensTheirDetail() {
        ScreenSupport.signInAs("13910000331");
        // Two uses at 09:00 and 19:30, lasting 12 and 8 minutes. The page shows each length with a
        // "min" suffix.
        call((retrofit2.Callback<SyncDeviceData> cb) -> api().syncWhqData("2", today + " 09:00:00," + today + " 19:30:00",
                "12,8", "C0112233", "80", "1", cb));
        AsthmaReportActivity screen = report(3);   // as the nebuliser's card opens it
        TestServer.await(() -> "09:00".equals(text(screen, R.id.whq_select_time_am)));
        assertEquals("12min", text(screen, R.id.whq_select_length_am));
        assertEquals("8min", text(screen, R.id.whq_select_length_pm));
        assertEquals("雾化器", text(screen, R.id.whq_select_type_text_pm));

        screen.findViewById(R.id.whq_more_rl).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(WhqDetailActivity.class.getName(), detail.getComponent().getClassName());
        ArrayList<WHQListItemData> uses = detail.getParcelableArrayListExtra("whqDetailList");
        assertEquals(2, uses.size());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void aPhotoRemovedInThePreviewIsNotUploadedWithTheNote() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScreenSupport.signInAs("13910000922");
        diary(today, "0", "0", "0", "有一张图", "https://images.example/old.png");
        // The note's detail screen opens the editor with its text, pictures and day.
        LandDiaryEditActivity edit = screens.open(LandDiaryEditActivity.class,
                new Intent(app, LandDiaryEditActivity.class).putExtra("land_diary_edit_note", "有一张图")
                        .putExtra("land_diary_edit_note_pictures", "https://images.example/old.png")
                        .putExtra("land_diary_edit_origin_date", today));
        GridView grid = edit.findViewById(R.id.land_diary_edit_photos_grid_view);
        // The old picture sits at index 0 and the add tile at 1. After one photo is picked the
        // grid holds 3 tiles: old, new and add.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);   // the add tile after the old picture
        ScreenSupport.pickPhotos(edit, ScreenSupport.photo("wrong.png"));
        assertEquals(3, grid.getAdapter().getCount());

        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);   // the new photo: its preview
        // Android hands the preview its own copy of the photo list, as a parcel.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        // Writing the intent to a parcel and reading it back gives the preview a copy of the list.
        // The editor's grid can only shrink if the preview reports the removal back.
        shadowOf(edit).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        LandPreviewActivity preview = screens.open(LandPreviewActivity.class, Intent.CREATOR.createFromParcel(parcel));
        preview.findViewById(R.id.preview_del_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.preview_pop_del_btn)
                .performClick();
        // Back to 2 tiles: the old picture and the add tile.
        assertEquals(2, grid.getAdapter().getCount());

        ((EditText) edit.findViewById(R.id.diary_edit_content)).setText("只留旧图");
        edit.findViewById(R.id.land_diary_edit_title_btn).performClick();
        TestServer.await(() -> ScreenCalls.record("13910000922", "diary", "note", "只留旧图") != null);
        // Only the old picture is saved with the note. The removed photo is neither uploaded nor
        // added.
        assertEquals("https://images.example/old.png",
                ScreenCalls.record("13910000922", "diary", "note", "只留旧图").get("notePicture").getAsString());
    }
}
