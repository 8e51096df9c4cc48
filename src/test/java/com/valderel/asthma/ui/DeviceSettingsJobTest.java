/*
 * Exercises the device manager and each device's settings screen against the stub server and
 * simulated counter replies. boundDevice seeds the state that binding and the background sync
 * would leave: a device on the server, an optional last status, and the type appended to the local
 * bound-types list the screens read. Counter tests broadcast the discovered-services action and
 * then feed reply frames through deviceSends. The screens update as soon as a frame arrives, while
 * the server side is checked by polling. Auto-sync, alarms, sensor, ring and unbinding are each
 * checked both on screen and in the server's records.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.DeviceTestSupport.call;
import static com.valderel.asthma.ui.DeviceTestSupport.deviceSends;
import static com.valderel.asthma.ui.DeviceTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.BindDevFromData;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.dbmodel.UserDao;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.IntentExtras;
import com.valderel.asthma.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/** The device manager and each device's settings, the nebuliser's included. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ApiClient api;

    @Before
    public void setUp() {
        server = TestServer.get();
        api = ApiClient.getInstance(app);
        DeviceTestSupport.phoneWithBle();
    }

    /**
     * A device bound and (unless power is null) its last state stored, as binding and the
     * background sync leave them.
     */
    private void boundDevice(String code, String type, String power, String version, String dayClock,
                             String nightClock, String dayOn, String nightOn) {
        // The address ends with the type code, so type "10" gives "C0:11:22:33:44:10" and each
        // bound type gets its own address.
        call(BindDevFromData.class, cb -> api.fetchBindDev(code, "C0:11:22:33:44:" + type, cb));
        if (power != null) {
            // The status time is a minute in the past, in milliseconds, given as a string.
            call(CommonData.class, cb -> api.syncDeviceStatus(type, power, version, String.valueOf(System.currentTimeMillis() - 60000),
                    "1", dayClock, nightClock, dayOn, nightOn, "", "", cb));
        }
        UserInfoDbModel row = DataSupport.findFirst(UserInfoDbModel.class);
        String types = row.getBindDeviceTypes();
        // Appends to the comma list: a null or empty list becomes "30", while "10" becomes
        // "10,30".
        new UserDao(app).updatebindDeviceTypes(types == null || types.isEmpty() ? type : types + "," + type);
    }

    private static boolean hasDevice(List<JsonObject> devices, String type) {
        // True when any device record has the given type, read as a string.
        return devices.stream().anyMatch(d -> type.equals(d.get("deviceType").getAsString()));
    }

    private Intent settings(Class<?> screen) {
        // BindDevManageActivity opens every settings screen with enterType 1.
        return new Intent(app, screen).putExtra("enterType", 1);
    }

    @Test
    public void peakFlowMeterSettingsShowTheDeviceAndKeepTheAutoSyncChoice() {
        TestServer.signIn("13992000261");
        boundDevice("HCE20240261", "30", "275", "3", "", "", "", "");

        HcyDetailActivity screen = Robolectric.buildActivity(HcyDetailActivity.class, settings(HcyDetailActivity.class))
                .setup().get();
        // The version comes from the stored status and is shown with a "V" in front, so the test
        // waits for "V3".
        TestServer.await(() -> "V3".equals(text(screen, R.id.hcy_version_down_text)));
        assertEquals("90%", text(screen, R.id.hcy_power_down_text));

        screen.findViewById(R.id.hcy_sync_toggle).performClick();
        TestServer.await(() -> server.records("13992000261", "deviceStatus").stream()
                .anyMatch(s -> "0".equals(s.get("autoSync").getAsString())));
        // The pref is read with default 1, so 0 proves the toggle wrote the local choice as well
        // as the server status.
        assertEquals(0, PrefsUtil.get(app, "hcySync", 1));

        screen.findViewById(R.id.hcy_pef_layout).performClick();
        Intent pef = shadowOf(screen).getNextStartedActivity();
        assertEquals(GetDefPefActivity.class.getName(), pef.getComponent().getClassName());
        // With no profile yet, the first submit tells what is wrong.
        GetDefPefActivity predicted = Robolectric.buildActivity(GetDefPefActivity.class, pef).setup().get();
        predicted.findViewById(R.id.get_def_submit_btn).performClick();
        assertEquals(View.VISIBLE, predicted.findViewById(R.id.get_def_pef_error_msg).getVisibility());
        assertEquals("请正确填写患者信息", text(predicted, R.id.get_def_pef_error_msg));
    }

    @Test
    public void inhalerAlarmsAreWrittenToTheDeviceThenSaved() {
        TestServer.signIn("13992000291");
        boundDevice("SLD20240291", "10", "290", "2", "07:30", "21:00", "1", "0");
        // An earlier visit keeps the server's state as the screen's cache.
        ActivityController<DeviceSetAlarmActivity> visit = Robolectric.buildActivity(DeviceSetAlarmActivity.class,
                settings(DeviceSetAlarmActivity.class)).setup();
        TestServer.await(() -> "07:30".equals(text(visit.get(), R.id.dev_alarm_1_textView)));
        visit.pause().stop().destroy();

        DeviceSetAlarmActivity screen = Robolectric.buildActivity(DeviceSetAlarmActivity.class,
                settings(DeviceSetAlarmActivity.class)).setup().get();
        TestServer.await(() -> "07:30".equals(text(screen, R.id.dev_alarm_1_textView)));
        assertEquals("21:00", text(screen, R.id.dev_alarm_2_textView));

        // The counter connects: the service reports its characteristic, then the counter answers the
        // info and power queries.
        app.sendBroadcast(new Intent("com.valderel.asthma.bluetooth.ACTION_GATT_SERVICES_DISCOVERED"));
        deviceSends(0x55, 16, 17, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0);
        deviceSends(0x55, 5, 24, 145, 0);
        assertEquals("90%", text(screen, R.id.dev_power_down_text));
        // This screen shows the version with a lowercase "v", unlike the peak-flow screen.
        assertEquals("v2", text(screen, R.id.dev_version_down_text));

        screen.findViewById(R.id.dev_alarm_2).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(SetAlarmActivity.class.getName(), pick.getComponent().getClassName());
        // The hour comes from alarm 2's stored 21:00, and 101 identifies alarm 2.
        assertEquals(21, pick.getIntExtra("hour", -1));
        assertEquals(101, pick.getIntExtra("alarmType", -1));
        // The time screen posts the picked time for that alarm.
        new EventPost().postAlarmSetTimeEvent(22, 15, 101);
        assertEquals("22:15", text(screen, R.id.dev_alarm_2_textView));

        screen.findViewById(R.id.dev_alarm_set_btn).performClick();
        // After a refusal nothing is saved, and the button can be pressed again.
        deviceSends(0x55, 4, 0, 0);   // the counter refuses them the first time
        assertEquals("闹钟设置失败", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.dev_alarm_set_btn).performClick();
        deviceSends(0x55, 4, 27, 0);   // the counter acknowledges the alarms
        assertEquals("闹钟设置成功", ShadowToast.getTextOfLatestToast());
        // The upload follows only the acknowledged write, hence the polling.
        TestServer.await(() -> server.records("13992000291", "deviceStatus").stream()
                .anyMatch(s -> "22:15".equals(s.get("nightClock").getAsString())));
        JsonObject saved = server.records("13992000291", "deviceStatus").get(0);
        assertEquals("07:30", saved.get("dayClock").getAsString());
        // nightClockStatus is saved as "1", although the device was seeded with "0".
        assertEquals("1", saved.get("nightClockStatus").getAsString());

        // Turning auto-sync off uploads the alarms just saved, not the state the screen opened with.
        screen.findViewById(R.id.dev_sync_toggle).performClick();
        TestServer.await(() -> "0".equals(server.records("13992000291", "deviceStatus").get(0).get("autoSync").getAsString()));
        // The upload carries 22:15 rather than the 21:00 the screen opened with.
        assertEquals("22:15", server.records("13992000291", "deviceStatus").get(0).get("nightClock").getAsString());
    }

    @Test
    public void newerCountersAlsoTakeTheSensorAndRingBeforeTheAlarmsAreSaved() {
        TestServer.signIn("13992000292");
        // No status is synced, so the screen starts without any server state.
        boundDevice("SLD20240292", "10", null, null, null, null, null, null);
        ScreenSupport.logInOnScreen("13992000292");   // the counter has no status yet: the login keeps auto-sync on
        // The newest counter firmware, as the app's start stores it from the common settings.
        PrefsUtil.put(app, IntentExtras.extraNewSldVersion, "2");

        DeviceSetAlarmActivity screen = Robolectric.buildActivity(DeviceSetAlarmActivity.class,
                settings(DeviceSetAlarmActivity.class)).setup().get();
        // The toggle starts selected because the login left auto-sync on.
        assertTrue(screen.findViewById(R.id.dev_sync_toggle).isSelected());
        app.sendBroadcast(new Intent("com.valderel.asthma.bluetooth.ACTION_GATT_SERVICES_DISCOVERED"));
        deviceSends(0x55, 16, 17, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1);   // firmware 3, sensor on, ring 2
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dev_sensor_rl).getVisibility());
        assertEquals(screen.getString(R.string.sld_ring_2_text), text(screen, R.id.dev_select_ring_value_view));

        screen.findViewById(R.id.dev_alarm_set_btn).performClick();
        deviceSends(0x55, 4, 27, 0);   // alarms taken: the sensor setting goes next, nothing saved yet
        // After only the alarm acknowledgement, no status with sensorStatus "1" exists yet.
        assertTrue(server.records("13992000292", "deviceStatus").stream().noneMatch(s -> s.has("sensorStatus")
                && "1".equals(s.get("sensorStatus").getAsString())));
        deviceSends(0x55, 4, 35, 0);   // sensor taken: the ring goes next
        // The writes go in the order alarms, sensor, ring, and only the last acknowledgement leads
        // to the save.
        deviceSends(0x55, 4, 37, 0);   // ring taken: saved
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        TestServer.await(() -> server.records("13992000292", "deviceStatus").stream()
                .anyMatch(s -> "1".equals(s.get("alarmSoundFlag").getAsString())));
        assertEquals("1", server.records("13992000292", "deviceStatus").get(0).get("sensorStatus").getAsString());
    }

    @Test
    public void nebuliserSettingsSwitchAutoSyncAndUnbind() {
        TestServer.signIn("13992000301");
        // An empty power string and version 5 are seeded, so the screen can show "V5".
        boundDevice("HCN20240301", "40", "", "5", "", "", "", "");

        WHQSetAlarmActivity screen = Robolectric.buildActivity(WHQSetAlarmActivity.class,
                settings(WHQSetAlarmActivity.class)).setup().get();
        TestServer.await(() -> "V5".equals(text(screen, R.id.whq_version_down_text)));

        screen.findViewById(R.id.whq_sync_toggle).performClick();
        TestServer.await(() -> server.records("13992000301", "deviceStatus").stream()
                .anyMatch(s -> "0".equals(s.get("autoSync").getAsString())));
        // After a logout, the next login hands the choice back to this screen.
        CommonUtils.clearUserCaches(app);
        ScreenSupport.logInOnScreen("13992000301");
        // Read with default 1, so 0 shows that the fresh login restored the choice from the server
        // after the caches were cleared.
        assertEquals(0, PrefsUtil.get(app, "whqSync", 1));

        screen.findViewById(R.id.whq_set_alarm_del_iv).performClick();
        screen.findViewById(R.id.whq_details_to_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dev_del_ok_btn).performClick();
        TestServer.await(screen::isFinishing);
        // The local list no longer contains "40", and the server holds no device of that type.
        assertFalse(DataSupport.findFirst(UserInfoDbModel.class).getBindDeviceTypes().contains("40"));
        assertFalse(hasDevice(server.records("13992000301", "device"), "40"));
    }

    @Test
    public void deviceManagerListsBoundDevicesAndDropsADeletedOne() {
        TestServer.signIn("13992000351");
        boundDevice("SLD20240351", "10", null, null, null, null, null, null);
        boundDevice("HCE20240351", "30", null, null, null, null, null, null);

        // PersonalCenter opens the manager with openActivity.
        BindDevManageActivity manager = Robolectric.buildActivity(BindDevManageActivity.class,
                new Intent(app, BindDevManageActivity.class)).setup().get();
        // The rows follow the bound types: counter and peak-flow rows shown, nebuliser row hidden.
        assertEquals(View.VISIBLE, manager.findViewById(R.id.bind_dev_manage_sld).getVisibility());
        assertEquals(View.VISIBLE, manager.findViewById(R.id.bind_dev_manage_hcy).getVisibility());
        assertEquals(View.GONE, manager.findViewById(R.id.bind_dev_manage_whq).getVisibility());
        assertEquals("添加新设备", text(manager, R.id.bind_dev_manage_add_new_dev_btn));

        manager.findViewById(R.id.bind_manage_item_hcy_status).performClick();
        Intent open = shadowOf(manager).getNextStartedActivity();
        // The manager passes enterType 1, as the settings helper above does.
        assertEquals(1, open.getIntExtra("enterType", -1));
        HcyDetailActivity settings = Robolectric.buildActivity(HcyDetailActivity.class, open).setup().get();
        settings.findViewById(R.id.hcy_detail_del_btn).performClick();
        settings.findViewById(R.id.hcy_details_to_cancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dev_del_ok_btn).performClick();
        TestServer.await(settings::isFinishing);

        // The manager, still alive behind the settings screen, hides the peak-flow row without
        // being rebuilt, while the counter stays bound on both sides.
        assertEquals(View.GONE, manager.findViewById(R.id.bind_dev_manage_hcy).getVisibility());
        assertEquals(View.VISIBLE, manager.findViewById(R.id.bind_dev_manage_sld).getVisibility());
        assertFalse(hasDevice(server.records("13992000351", "device"), "30"));
        assertTrue(hasDevice(server.records("13992000351", "device"), "10"));
    }
}
