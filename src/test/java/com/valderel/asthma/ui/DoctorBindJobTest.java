/*
 * Walks one user through binding a doctor with the real screens and the test server, then
 * unbinding him. The test first seeds what earlier screens would leave: a bound inhaler counter
 * and a saved profile. It then opens each screen from the intent the previous one started, so
 * extras pass along as they do in the app. The region wheels, hospital list, doctor list, status
 * page and profile form are driven by touches and clicks, with an await wherever a screen waits on
 * a server reply. The server's doctorBind records are the proof: one after the application, none
 * after unbinding.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.ScreenCalls.api;
import static com.valderel.asthma.ui.ScreenCalls.call;
import static com.valderel.asthma.ui.ScreenCalls.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.beans.BindDevFromData;
import com.valderel.asthma.beans.LoginNewData;
import com.valderel.asthma.dbmodel.UserDao;
import com.valderel.asthma.view.PickerWheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Find and bind a doctor (province, hospital, doctor, apply), see the status, unbind. */
@RunWith(RobolectricTestRunner.class)
public class DoctorBindJobTest {

    /**
     * JUnit applies this rule around each test, and every screen here is opened through it.
     */
    @Rule
    public final OpenedScreens screens = new OpenedScreens();

    private final Application app = RuntimeEnvironment.getApplication();

    /** A finger drags the wheel down by one item, so it turns to the item before, and lets go. */
    private static void dragDownOneItem(PickerWheelView wheel) {
        int x = wheel.getWidth() / 2;
        int y = wheel.getHeight() / 2;
        // One pixel past the touch slop, so the first move already counts as a drag rather than a
        // tap.
        int slop = ViewConfiguration.get(wheel.getContext()).getScaledTouchSlop() + 1;
        // A third of the wheel's height; the assertions after the drag rely on this moving the
        // wheel by exactly one item.
        int step = wheel.getHeight() / 3;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // With a height of 300 and a touch slop of 8, slop here is 9: the finger goes down at y
        // 150, moves to 159 and then 259, and lets go at 259, each step a second apart.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y + slop, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, y + slop + step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, y + slop + step, 0));
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tapRow(ListView list, int position) {
        // The list fills from a server reply, so this waits until the row exists; tapping earlier
        // would find no adapter or too few rows.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        // A fresh row view is built for the click, and the position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void bindsADoctorFoundByRegionThenUnbindsHim() throws Exception {
        // The phone number is also the key for reading this user's records back from the server.
        String phone = "13990020461";
        TestServer.signIn(phone);
        // Applying needs a bound inhaler counter and a complete profile, as earlier screens left them.
        ScreenCalls.<BindDevFromData>call(cb -> api().fetchBindDev("SLD20240461", "00:11:22:33:44:55", cb));
        new UserDao(app).updatebindDeviceTypes("10");
        LoginNewData saved = call(cb -> api().modifyBaseInfo("", "小周", "168", "55", "F", "99", "未知", "",
                "1988-03-02", cb));
        // Stores the profile exactly as the server returned it.
        new UserDao(app).updateEditUserInfo(saved);

        // The consult room opens the region picker for a user without a doctor.
        BindProAndHosActivity region = screens.open(BindProAndHosActivity.class,
                new Intent(app, BindProAndHosActivity.class));
        PickerWheelView provinces = region.findViewById(R.id.pick_hos_wv);
        TestServer.await(provinces::isEnabled);
        assertEquals("广东省", provinces.getSelectedText());
        dragDownOneItem(provinces);
        assertEquals("北京市", provinces.getSelectedText());
        // The second wheel follows the first and shows the same entry after the drag.
        assertEquals("北京市", ((PickerWheelView) region.findViewById(R.id.pick_hos_wv2)).getSelectedText());
        region.findViewById(R.id.bind_next).performClick();

        // getNextStartedActivity hands over the intent the region screen started, extras included.
        BindCityActivity hospitals = screens.open(BindCityActivity.class, shadowOf(region).getNextStartedActivity());
        tapRow(hospitals.findViewById(R.id.lv), 0);
        BindDoctorActivity doctors = screens.open(BindDoctorActivity.class,
                shadowOf(hospitals).getNextStartedActivity());
        ListView doctorList = doctors.findViewById(R.id.bind_doctor_lv);
        TestServer.await(() -> doctorList.getAdapter() != null);
        // The row is built from the adapter to read what the doctor list shows.
        View first = doctorList.getAdapter().getView(0, null, doctorList);
        assertEquals("王立", rowText(first, R.id.doctor_list_item_name_tv));
        assertEquals("北京呼吸病医院", rowText(first, R.id.doctor_list_item_hospital_tv));
        tapRow(doctorList, 0);

        BindStatusActivity status = screens.open(BindStatusActivity.class, shadowOf(doctors).getNextStartedActivity());
        // The status page fills in the doctor's name from a server reply, hence the wait.
        TestServer.await(() -> "王立".equals(text(status, R.id.bind_status_doc_name)));
        assertEquals(View.VISIBLE, status.findViewById(R.id.bind_status_connection).getVisibility());
        status.findViewById(R.id.bind_status_connection_btn).performClick();

        // The profile form comes up filled; submitting it sends the application.
        EditUserInfoActivity form = screens.open(EditUserInfoActivity.class, shadowOf(status).getNextStartedActivity());
        Thread.sleep(1100); // the submit button takes one tap a second
        form.findViewById(R.id.edit_user_submit_btn).performClick();
        // The application is done once the server holds a doctorBind record for this phone.
        TestServer.await(() -> !TestServer.get().records(phone, "doctorBind").isEmpty());
        JsonObject bind = TestServer.get().records(phone, "doctorBind").get(0);
        assertEquals("7001", bind.get("doctorId").getAsString());
        assertEquals("小周", bind.get("fullname").getAsString());
        // The page switches to its bound state once the reply is handled, and only then does the
        // dialog exist.
        TestServer.await(() -> View.VISIBLE == status.findViewById(R.id.bind_status_was_connection).getVisibility());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("您已成功添加王立为专属医生",
                ((TextView) done.findViewById(R.id.bind_status_text)).getText().toString());
        // Binding also finishes the hospital and doctor screens, so back does not return to them.
        assertTrue(hospitals.isFinishing());
        assertTrue(doctors.isFinishing());

        // Later the consult room shows the bound doctor's status page, where the menu unbinds him.
        BindStatusActivity mine = screens.open(BindStatusActivity.class,
                new Intent(app, BindStatusActivity.class).putExtra("docId", "7001").putExtra("status", 1)
                        .putExtra("isFromBindDoc", false));
        TestServer.await(() -> "王立".equals(text(mine, R.id.bind_status_doc_name)));
        // The menu button, then its unbind item, then the confirm button in the dialog that opens.
        mine.findViewById(R.id.bind_status_cancel_btn).performClick();
        mine.findViewById(R.id.bind_status_to_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bind_status_ok_tv).performClick();
        TestServer.await(mine::isFinishing);
        assertEquals("已解除与医生的绑定", ShadowToast.getTextOfLatestToast());
        assertTrue(TestServer.get().records(phone, "doctorBind").isEmpty());
    }
}
