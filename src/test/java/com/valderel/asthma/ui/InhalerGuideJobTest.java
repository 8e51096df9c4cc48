/*
 * Drives the inhaler counter's first-time setup under Robolectric against the stub server: a
 * signed-in user, the BLE status service bound to a live BluetoothLeService, then the calibration
 * guide, the alarm guide and the alarm picker. Control passes from screen to screen through the
 * intents each activity starts. The test takes each one from the activity's shadow and hands it to
 * the next buildActivity, because Robolectric never launches them itself. The alarm guide stays
 * open while the picker saves, so its views can be checked afterwards. The device-status record
 * reaches the server asynchronously, so it is polled with TestServer.await before its fields are
 * read.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.ScreenCalls.record;
import static com.valderel.asthma.ui.ScreenCalls.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.gson.JsonObject;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.service.BleStatusGlobalService;
import com.valderel.asthma.service.BluetoothLeService;
import com.valderel.asthma.view.PickerWheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The calibration and alarm guides after an inhaler counter's first sync. */
@RunWith(RobolectricTestRunner.class)
public class InhalerGuideJobTest {

    @Test
    public void guidesWriteBalanceAndAlarmsToTheInhalerCounter() {
        // This phone keys both the sign-in and the record lookups at the end, so the two must stay
        // the same.
        String phone = "13980000028";
        TestServer.signIn(phone);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric reports no Bluetooth LE support unless this flag is set; with it, code that
        // checks FEATURE_BLUETOOTH_LE sees the feature.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothLeService link = Robolectric.setupService(BluetoothLeService.class);
        // Any bindService with this intent now connects to the binder of the instance created
        // above, instead of creating another service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BluetoothLeService.class),
                new ComponentName(app, BluetoothLeService.class), link.onBind(null));
        // the BLE service, as the home screen starts it, working with the inhaler counter (type 10)
        ServiceController<BleStatusGlobalService> service =
                Robolectric.buildService(BleStatusGlobalService.class).create().startCommand(0, 1);
        // Posts the control event for device type 10, the same type whose server record is read
        // back at the end.
        new EventPost().bleControlEvent(-1, 10, false);

        // the record tab opens the calibration guide when a new counter has synced
        ActivityController<BalanceGuideActivity> balance =
                Robolectric.buildActivity(BalanceGuideActivity.class, new Intent(app, BalanceGuideActivity.class)).setup();
        // The calibration toggle starts selected and is left that way, which matches the
        // sensorStatus of "1" asserted at the end.
        assertTrue(balance.get().findViewById(R.id.balance_guide_toggle).isSelected());
        balance.get().findViewById(R.id.balance_guide_btn).performClick();
        assertTrue(balance.get().isFinishing());
        // The captured intent keeps whatever extras the calibration guide set, so it is passed to
        // buildActivity unchanged.
        Intent next = shadowOf(balance.get()).getNextStartedActivity();
        assertEquals(AlarmGuideActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<AlarmGuideActivity> alarms = Robolectric.buildActivity(AlarmGuideActivity.class, next).setup();
        AlarmGuideActivity guide = alarms.get();
        // These are the defaults before any change; the evening time is never edited, so 18:00 is
        // also what the server must hold.
        assertEquals("07:00", text(guide, R.id.alarm_guide_am));
        assertEquals("18:00", text(guide, R.id.alarm_guide_pm));
        // the morning alarm is switched off, then given a new time, which switches it on again
        guide.findViewById(R.id.alarm_guide_am_toggle).performClick();
        assertFalse(guide.findViewById(R.id.alarm_guide_am_toggle).isSelected());
        // Tapping the morning row starts the picker; its intent is taken from the guide's shadow.
        guide.findViewById(R.id.alarm_guide_am_rl).performClick();
        ActivityController<SetAlarmActivity> picker =
                Robolectric.buildActivity(SetAlarmActivity.class, shadowOf(guide).getNextStartedActivity()).setup();
        // The picker opens on hour 7, the guide's current morning hour, so changing only the
        // minute to 5 yields 07:05.
        assertEquals(7, ((PickerWheelView) picker.get().findViewById(R.id.set_alarm_hour)).getSelected());
        ((PickerWheelView) picker.get().findViewById(R.id.set_alarm_minute)).setValue(5);
        picker.get().findViewById(R.id.set_alarm_save).performClick();
        assertTrue(picker.get().isFinishing());
        assertEquals("07:05", text(guide, R.id.alarm_guide_am));
        // Saving a time re-selects the toggle that was switched off above.
        assertTrue(guide.findViewById(R.id.alarm_guide_am_toggle).isSelected());
        // the evening alarm is switched off, then the guide is confirmed
        guide.findViewById(R.id.alarm_guide_pm_toggle).performClick();
        // The evening toggle is now off; confirming finishes the guide, and the values are checked
        // on the server below.
        guide.findViewById(R.id.alarm_guide_btn).performClick();
        assertTrue(guide.isFinishing());

        // Waiting for the exact time, rather than for any record, keeps a record that still holds
        // 07:00 from ending the wait.
        TestServer.await(() -> {
            JsonObject status = record(phone, "deviceStatus", "deviceType", "10");
            return status != null && status.has("dayClock") && "07:05".equals(status.get("dayClock").getAsString());
        });
        JsonObject status = record(phone, "deviceStatus", "deviceType", "10");
        // Expected: sensor on ("1"), morning alarm 07:05 and on, evening alarm still 18:00 but off
        // ("0").
        assertEquals("1", status.get("sensorStatus").getAsString());
        assertEquals("1", status.get("dayClockStatus").getAsString());
        assertEquals("18:00", status.get("nightClock").getAsString());
        assertEquals("0", status.get("nightClockStatus").getAsString());

        // Destroyed in the reverse order of creation, the picker first and the service last.
        picker.destroy();
        alarms.destroy();
        balance.destroy();
        service.destroy();
    }
}
