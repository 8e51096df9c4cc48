/*
 * Drives the day-detail screens for inhaler doses and nebuliser uses from start to finish. Each
 * test signs in with its own phone number and uploads two of today's records through the API. It
 * reads the month back and hands today's entries to the screen in an intent. The shared
 * deleteFirstRow helper then walks through the edit, mark, delete and confirm steps, and the test
 * waits until the server holds only the later record. DAY, MONTH and LABEL are computed once from
 * today's date, so the upload times, the month query and the expected titles all agree.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.ScreenCalls.api;
import static com.valderel.asthma.ui.ScreenCalls.call;
import static com.valderel.asthma.ui.ScreenCalls.delivered;
import static com.valderel.asthma.ui.ScreenCalls.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.beans.SldRecordListData;
import com.valderel.asthma.beans.SldRecordListItemChildData;
import com.valderel.asthma.beans.SyncDeviceData;
import com.valderel.asthma.beans.WHQListItemData;
import com.valderel.asthma.beans.WHQShowData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;

/** One day's inhaler doses and nebuliser uses, and deleting a record. */
@RunWith(RobolectricTestRunner.class)
public class DayDetailJobTest {

    /**
     * ISO form yyyy-MM-dd, so it prefixes the upload times, and its first seven characters give
     * MONTH, the year-month key the month queries take.
     */
    private static final String DAY = LocalDate.now().toString();
    private static final String MONTH = DAY.substring(0, 7);
    /**
     * Built from the int month and day, so single digits carry no leading zero; the screen titles
     * are built from this extra, so the expected titles below use it too.
     */
    private static final String LABEL = LocalDate.now().getMonthValue() + "月" + LocalDate.now().getDayOfMonth() + "日";

    @Test
    public void aDoseDeletedOnTheDayDetailIsGoneFromTheServer() {
        String phone = "13980000032";
        TestServer.signIn(phone);
        // the BLE service synced two doses from the inhaler counter
        ScreenCalls.<SyncDeviceData>call(cb -> api().syncSldDiary("2", DAY + " 08:00:00," + DAY + " 20:00:00", "1,1",
                "1,2", "1,1", "1,0", "C0:00:00:00:00:32", "80", "3", "", "1", cb));
        // the medication report tab read the month and the user tapped "more" on today
        SldRecordListData month = call(cb -> api().fetchSldRecordList(MONTH, cb));
        // The month list's first entry is taken as today's, which holds only while the account has
        // no other records that month; its recordList carries both synced doses.
        ArrayList<SldRecordListItemChildData> doses = month.dataList.get(0).recordList;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrugTimeDetailActivity.class)
                .putParcelableArrayListExtra("drugTimeList", doses)
                .putExtra("drugTimeDate", LABEL);
        ActivityController<DrugTimeDetailActivity> controller =
                Robolectric.buildActivity(DrugTimeDetailActivity.class, delivered(intent)).setup();
        DrugTimeDetailActivity detail = controller.get();
        assertEquals(LABEL + "用药详情", text(detail, R.id.drugTime_detail_title_text));

        // Goes through the screen's real edit-mode buttons, so a change to the title buttons'
        // roles breaks this step.
        deleteFirstRow(detail, R.id.drugTime_detail_title_left_btn, R.id.drugTime_detail_title_right_btn,
                R.id.drugTime_detail_listView);
        // Polls until a single dose record is left; the next line then proves that the deleted
        // first row was the 08:00 dose.
        TestServer.await(() -> TestServer.get().records(phone, "sld").size() == 1);
        // recordTime reads "yyyy-MM-dd HH:mm:ss", so characters 11 to 15 are the hour and minute:
        // "... 20:00:00" gives "20:00".
        assertEquals("20:00", TestServer.get().records(phone, "sld").get(0).get("recordTime").getAsString().substring(11, 16));
        // The left button showing the back label again means the screen has left edit mode after
        // the delete.
        assertEquals(detail.getString(R.string.land_detail_back), text(detail, R.id.drugTime_detail_title_left_btn));
        controller.destroy();
    }

    @Test
    public void aNebuliserUseDeletedOnTheDayDetailIsGoneFromTheServer() {
        String phone = "13980000033";
        TestServer.signIn(phone);
        ScreenCalls.<SyncDeviceData>call(cb -> api().syncWhqData("2", DAY + " 09:00:00," + DAY + " 21:00:00", "10,15",
                "C0:00:00:00:00:33", "90", "2", cb));
        WHQShowData month = call(cb -> api().fetchWHQShow(MONTH, cb));
        ArrayList<WHQListItemData> uses = month.whqList.get(0).dataList;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WhqDetailActivity.class)
                .putParcelableArrayListExtra("whqDetailList", uses)
                .putExtra("whqDate", LABEL);
        ActivityController<WhqDetailActivity> controller =
                Robolectric.buildActivity(WhqDetailActivity.class, delivered(intent)).setup();
        WhqDetailActivity detail = controller.get();
        assertEquals(LABEL + "雾化详情", text(detail, R.id.whq_detail_title_text));
        ListView list = detail.findViewById(R.id.whq_detail_listView);
        // Both of today's nebuliser uses are listed before anything is deleted.
        assertEquals(2, list.getAdapter().getCount());

        deleteFirstRow(detail, R.id.whq_detail_title_left_btn, R.id.whq_detail_title_right_btn, R.id.whq_detail_listView);
        TestServer.await(() -> TestServer.get().records(phone, "whq").size() == 1);
        JsonObject left = TestServer.get().records(phone, "whq").get(0);
        // Lengths "10,15" pair with the 09:00 and 21:00 times, so a remaining length of 15 shows
        // that the 09:00 use was deleted.
        assertEquals("15", left.get("length").getAsString());
        // The same ListView reference is read again, so the adapter shrank in place and the list
        // was not rebuilt.
        assertEquals(1, list.getAdapter().getCount());
        controller.destroy();
    }

    /** Edit, mark the first row, delete and confirm in the dialog. */
    private static void deleteFirstRow(Activity detail, int leftButton, int rightButton, int listId) {
        // The right title button puts the screen into edit mode, which turns the left button into
        // the delete button that is checked next.
        detail.findViewById(rightButton).performClick();
        assertEquals(detail.getString(R.string.land_detail_del), text(detail, leftButton));
        ListView list = detail.findViewById(listId);
        // In edit mode, clicking row 0 marks it for deletion rather than opening it.
        shadowOf(list).performItemClick(0);
        detail.findViewById(leftButton).performClick();
        // The delete press opens a confirmation dialog, taken as the latest one shown; its
        // del_right_btn confirms.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.del_right_btn).performClick();
        // The row leaves the adapter at once, before the callers look at the server.
        assertEquals(1, list.getAdapter().getCount());
    }
}
