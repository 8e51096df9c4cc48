/*
 * Exercises the records tab of the home screen end to end under Robolectric: each test signs a
 * user in against TestServer, puts RecordFragment into the home screen's container and checks what
 * it shows or sends back. Time is driven by hand through the main looper, so every wait in the app
 * (autosave, scan, connect, command timing) becomes an explicit idle of a chosen length. The
 * device tests either feed records through the API first or play a Bluetooth device themselves:
 * deviceInReach answers the sync service's scan, and deviceAnswers then accepts its GATT
 * connection and pushes raw packets. Helpers walk the view tree to find tab labels and card texts,
 * since the pager's cards have no single view to ask.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.ScreenCalls.api;
import static com.valderel.asthma.ui.ScreenCalls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.beans.BindDevFromData;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.SyncDeviceData;
import com.valderel.asthma.dbmodel.UserDao;
import com.valderel.asthma.fragment.RecordFragment;
import com.valderel.asthma.service.BleStatusGlobalService;
import com.valderel.asthma.service.BluetoothLeService;
import com.valderel.asthma.view.DiaryDrugView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The records tab, its diary and its three device tabs. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTabJobTest {

    /**
     * Only the diary editor in the photo test is opened through this rule; the other screens go
     * through ScreenSupport and are closed in tearDown.
     */
    @Rule
    public final OpenedScreens screens = new OpenedScreens();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * ISO form (year-month-day) from LocalDate.toString, so it can be put straight into the sync
     * payloads' "date time" strings and compared with the server's diaryDate.
     */
    private final String today = LocalDate.now().toString();
    /**
     * Only the background-sync test builds the service; the other tests leave this null.
     */
    private ServiceController<BleStatusGlobalService> bleService;

    @Before
    public void setUp() {
        // Obtains the shared test server before any sign-in or API call in the test.
        TestServer.get();
        DeviceTestSupport.phoneWithBle();
    }

    @After
    public void tearDown() {
        // The service exists only when a test built it, so the null check keeps the other tests'
        // teardown from failing.
        if (bleService != null) {
            bleService.destroy();
        }
        ScreenSupport.closeAll();
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due in that window,
     * which is how the app's delayed saves, scans and connections get to run.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A user who has bound these devices (30, 10, 40), as binding leaves the server and the phone. */
    private void signInWithDevices(String phone, String... types) {
        // The types are passed as strings such as "30", which also form the last pair of the bound
        // MAC address.
        ScreenSupport.signInAs(phone);
        for (String type : types) {
            // Each device is bound on the server under a MAC ending in its type, e.g. type "30"
            // gives C0:11:22:33:44:30, the same address deviceInReach later offers for that
            // device.
            call((retrofit2.Callback<BindDevFromData> cb) -> api().fetchBindDev(type, "C0:11:22:33:44:" + type, cb));
        }
        // The phone's copy of the bound types is a comma-joined list, e.g. types 30, 10, 40 give
        // "30,10,40"; the tab builds its device tabs from it.
        new UserDao(app).updatebindDeviceTypes(String.join(",", types));
    }

    /** The records tab as MainActivity shows it: RecordFragment in the home screen's container. */
    private FragmentActivity recordsTab() {
        // The tag matches the one the home screen uses for this tab.
        RecordFragment tab = ScreenSupport.openTab(new RecordFragment(), "menu_record");
        // Lets the fragment's first loading steps run before the caller looks at its views.
        idle(100);
        return tab.getActivity();
    }

    private static void tapTab(FragmentActivity host, String title) {
        // Every view under the strip is checked, and each TextView whose text equals the title has
        // its parent clicked, since the label's parent is the view given the click.
        View strip = host.findViewById(R.id.record_switch_tab);
        for (View v : views(strip)) {
            if (v instanceof TextView && title.equals(((TextView) v).getText().toString())) {
                ((View) v.getParent()).performClick();
            }
        }
        // Gives the tab switch time to show the chosen device's view.
        idle(100);
    }

    /**
     * Depth-first, root first: a group with children A and B, where A holds C, yields [group, A,
     * C, B].
     */
    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all;
    }

    /** The texts shown by the views of that id under root (the device tab's cards, for instance). */
    private static List<String> texts(View root, int id) {
        // Only views that are shown count, i.e. the view and its ancestors are visible, so cards
        // on a hidden tab are left out.
        List<String> shown = new ArrayList<>();
        for (View v : views(root)) {
            if (v.getId() == id && v instanceof TextView && v.isShown()) {
                shown.add(((TextView) v).getText().toString());
            }
        }
        return shown;
    }

    // ------------------------------------------------------------------ the devices, played by the test

    /** A device in reach that answers the scan of the background sync; its GATT link is played below. */
    private BluetoothDevice deviceInReach(String mac, String name) {
        // The same adapter the app's service asks for its LE scanner, so the scan callbacks
        // registered by the service are found here.
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        idle(50);
        // The callbacks are copied first, so a callback that stops the scan while handling the
        // result does not change the list being walked; if no scan is running the loop does
        // nothing and the device is never found.
        for (ScanCallback cb : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            cb.onScanResult(1, new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos()));
        }
        // Idling only 150 ms keeps the later GATT steps in the test's hands; the connection object
        // then exists but has reported nothing yet.
        idle(150);   // the service connects 100 ms after the device is found
        return device;
    }

    /** The device accepts the connection and offers its data characteristic; then it answers with these packets. */
    private void deviceAnswers(BluetoothDevice device, int[]... packets) {
        // Each connect attempt adds a GATT object to the device, and the newest one is the link
        // the service is waiting on.
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // The UUIDs come from BluetoothLeService, so service discovery finds the service,
        // characteristic and descriptor the app looks for.
        BluetoothGattService service = new BluetoothGattService(BluetoothLeService.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(BluetoothLeService.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The descriptor is offered so the app can switch on notifications of the data
        // characteristic.
        data.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.CONFIG_DESCRIPTOR_UUID,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        shadowOf(gatt).addDiscoverableService(service);
        BluetoothGattCallback link = shadowOf(gatt).getGattCallback();
        // Reporting the connection is what sets off the service's discovery and its first
        // commands.
        link.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(700);   // the service sends its first commands over 0.1 to 0.6 s
        // Packets are sent one at a time, each as its own notification, with a short idle so the
        // app handles each before the next arrives.
        for (int[] packet : packets) {
            byte[] bytes = new byte[packet.length];
            for (int i = 0; i < packet.length; i++) {
                // The packets are written as ints so values above 127 can be written in hex; the
                // cast wraps them, e.g. 0xA4 becomes the byte -92.
                bytes[i] = (byte) packet[i];
            }
            data.setValue(bytes);
            link.onCharacteristicChanged(gatt, data);
            idle(20);
        }
    }

    /** One history record's time, as the devices write it: year - 2000, month, day, hour, minute, second. */
    private static int[] time(LocalDate day, int hour) {
        // Minute is always 5 and second 0, so records synced with time(day, 8) come back as
        // "08:05:00", which the asserts below look up.
        return new int[]{day.getYear() - 2000, day.getMonthValue(), day.getDayOfMonth(), hour, 5, 0};
    }

    /**
     * Concatenates the parts in order, e.g. join({1, 2}, {3}) first counts n = 3, then copies to
     * give {1, 2, 3}.
     */
    private static int[] join(int[]... parts) {
        int n = 0;
        for (int[] p : parts) {
            n += p.length;
        }
        int[] all = new int[n];
        int at = 0;
        for (int[] p : parts) {
            System.arraycopy(p, 0, all, at, p.length);
            at += p.length;
        }
        return all;
    }

    private void tapSync(FragmentActivity host, int deviceView) {
        // Each device tab has its own sync button, so it is looked up inside that device's view.
        host.findViewById(deviceView).findViewById(R.id.record_dev_sync_dev_btn).performClick();
        idle(200);   // the tab asks the background service, which starts scanning
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void dailyDiaryIsSavedAsEnteredAndADayWithoutOneReadsEmpty() {
        ScreenSupport.signInAs("13910000171");
        FragmentActivity host = recordsTab();
        // The progress bar leaving means the day's diary has loaded; typing earlier could be
        // overwritten by the loaded values.
        TestServer.await(() -> host.findViewById(R.id.dairy_record_progressbar).getVisibility() != View.VISIBLE);

        EditText am = host.findViewById(R.id.dairy_drug_record_pef_day);
        EditText pm = host.findViewById(R.id.dairy_drug_record_pef_night);
        // Each field gets focus before its text changes, as it would when typed into.
        am.requestFocus();
        am.setText("400");
        pm.requestFocus();
        pm.setText("300");
        TextView rate = host.findViewById(R.id.dairy_pm_pef_byl_text);
        // 100 / 350 is about 0.286, and the screen shows 28, not 29, so the percentage is cut
        // rather than rounded.
        assertEquals("变异率：28%", rate.getText().toString());   // |400 - 300| / 350
        host.findViewById(R.id.dairy_am_drug).performClick();
        host.findViewById(R.id.dairy_sy_show_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.diary_sy_window_cough).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.diary_sy_window_ok).performClick();
        // The wait runs past the 1.5 s autosave once after all the changes above, so they reach
        // the server as one save.
        idle(1600);   // the diary saves itself 1.5 s after the last change
        TestServer.await(() -> ScreenCalls.record("13910000171", "diary", "pef2", "300") != null);

        // The saved record is looked up by today's date, and the checks below show that the
        // morning drug tap sets daylightFlag and the cough choice sets cough, while the untouched
        // ones stay "0".
        JsonObject saved = ScreenCalls.record("13910000171", "diary", "diaryDate", today);
        assertEquals("400", saved.get("pef1").getAsString());
        assertEquals("1", saved.get("daylightFlag").getAsString());
        assertEquals("0", saved.get("nightFlag").getAsString());
        assertEquals("1", saved.get("cough").getAsString());
        assertEquals("0", saved.get("wheeze").getAsString());
        assertEquals(View.GONE, host.findViewById(R.id.dairy_sy_show_no_tv).getVisibility());

        // A tap on the day before on the date wheel, which reaches back to the 2nd of this month (in
        // January, to December's 30th): that day has no diary, so the form is empty, and what is
        // entered there is saved under that day.
        View wheel = host.findViewById(R.id.dairy_drug_record_date_change);
        // 48 dp left of the wheel's centre is the item just before the selected day.
        float x = wheel.getWidth() / 2f - 48 * app.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // A down and up at the same spot, 30 ms apart, is read as a tap, not a scroll.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, wheel.getHeight() / 2f, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, wheel.getHeight() / 2f, 0));
        // On the 1st or 2nd outside January there is no earlier day on the wheel to tap, so
        // today's form must stay unchanged and the rest of the test does not apply.
        if (LocalDate.now().getDayOfMonth() <= 2 && LocalDate.now().getMonthValue() > 1) {
            idle(100);
            assertEquals("400", am.getText().toString());   // today stays
            return;
        }
        // An empty morning field means the other day's (empty) diary has replaced today's in the
        // form.
        TestServer.await(() -> am.getText().length() == 0);
        assertEquals("", pm.getText().toString());
        assertTrue(!((DiaryDrugView) host.findViewById(R.id.dairy_am_drug)).getChecked());
        assertEquals(View.VISIBLE, host.findViewById(R.id.dairy_sy_show_no_tv).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.dairy_sy_show_cough_tv).getVisibility());
        am.requestFocus();
        am.setText("360");
        idle(1600);
        TestServer.await(() -> ScreenCalls.record("13910000171", "diary", "pef1", "360") != null);
        // The new value lands under yesterday's date, not today's, so the form saves for the day
        // picked on the wheel.
        assertEquals(LocalDate.now().minusDays(1).toString(), ScreenCalls.record("13910000171", "diary", "pef1", "360").get("diaryDate").getAsString());
    }

    @Test
    public void aDayClearedOfItsLastValueReadsEmptyWhenTheTabOpensAgain() {
        ScreenSupport.signInAs("13910000176");
        FragmentActivity host = recordsTab();
        // Waits out the tab's own fetches so a late answer cannot overwrite the value typed next.
        ScreenSupport.awaitAnswers();
        TestServer.await(() -> host.findViewById(R.id.dairy_record_progressbar).getVisibility() != View.VISIBLE);
        EditText am = host.findViewById(R.id.dairy_drug_record_pef_day);
        am.requestFocus();
        am.setText("400");
        idle(1600);
        TestServer.await(() -> ScreenCalls.record("13910000176", "diary", "pef1", "400") != null);
        ScreenSupport.awaitAnswers();
        // Clearing the field is saved as pef1 "0", as the next wait shows, not as a deleted value.
        am.setText("");
        idle(1600);
        TestServer.await(() -> ScreenCalls.record("13910000176", "diary", "pef1", "0") != null);
        ScreenSupport.awaitAnswers();

        // Closing every screen and opening the tab again makes it fetch the day from the server
        // rather than keep the typed state.
        ScreenSupport.closeAll();
        FragmentActivity again = recordsTab();
        ScreenSupport.awaitAnswers();
        // The stored 0 is shown as an empty field, not as "0".
        assertEquals("", ((EditText) again.findViewById(R.id.dairy_drug_record_pef_day)).getText().toString());
    }

    @Test
    public void aDiaryNoteWithAPhotoIsUploadedAndSavedWithTheDay() throws Exception {
        // The photo picker path needs this permission; without it the add tile would not reach the
        // picker.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScreenSupport.signInAs("13910000181");
        FragmentActivity host = recordsTab();
        TestServer.await(() -> host.findViewById(R.id.dairy_record_progressbar).getVisibility() != View.VISIBLE);
        ScreenSupport.awaitAnswers();   // the tab fetches the day twice; a late answer would clear the note
        host.findViewById(R.id.diary_remarks_tv).performClick();
        Intent toEdit = shadowOf(host).getNextStartedActivity();
        assertEquals(DiaryEditActivity.class.getName(), toEdit.getComponent().getClassName());
        // No note exists yet, so the editor is started with an empty text.
        assertEquals("", toEdit.getStringExtra("diary_edit_content"));

        DiaryEditActivity edit = screens.open(DiaryEditActivity.class, toEdit);
        // The upload token is fetched when the editor opens, and a photo cannot be sent before it
        // is there.
        ScreenSupport.awaitField(edit, "uploadToken");
        ((EditText) edit.findViewById(R.id.diary_edit_content)).setText("今天爬楼梯有点喘");
        android.widget.GridView grid = edit.findViewById(R.id.diary_edit_photos_grid_view);
        // Tile 0 of the grid is the add tile while no photo is chosen.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);   // the add tile
        idle(10);
        Intent picker = ScreenSupport.pickPhotos(edit, ScreenSupport.photo("diary.png"));
        // Up to six photos may be picked for one note.
        assertEquals(6, picker.getIntExtra("max_select_count", 0));
        edit.findViewById(R.id.diary_edit_title_btn).performClick();
        TestServer.await(() -> ScreenCalls.record("13910000181", "diary", "note", "今天爬楼梯有点喘") != null);

        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        String pictures = ScreenCalls.record("13910000181", "diary", "note", "今天爬楼梯有点喘").get("notePicture").getAsString();
        // A single photo gives a single address with no comma between entries, under the storage's
        // public prefix.
        assertTrue(pictures, pictures.startsWith("https://cdn.example/") && !pictures.contains(","));
        // The key after the prefix must be one the server has stored, so the address points at a
        // real upload.
        assertTrue(TestServer.get().storeJson().contains(pictures.substring("https://cdn.example/".length())));
        assertEquals("今天爬楼梯有点喘", ScreenCalls.text(host, R.id.diary_remarks_tv));
        // After a save the diary screen shows the note's text and its image marker.
        assertEquals(View.VISIBLE, host.findViewById(R.id.diary_doc_img).getVisibility());
    }

    @Test
    public void peakFlowTabShowsTheNewestReadingsAndOpensThePefReport() {
        // Binds only the peak-flow meter, type 30.
        signInWithDevices("13910000251", "30");
        // Two readings the meter synced earlier.
        call((retrofit2.Callback<SyncDeviceData> cb) -> api().syncYjyDiary("2", today + " 08:05:00," + today + " 20:05:00",
                "410-305-0,380-290-0", "C0112233", "90", "3", cb));

        FragmentActivity host = recordsTab();
        View pager = host.findViewById(R.id.hcy_device_view_pager);
        TestServer.await(() -> texts(pager, R.id.yjy_pef_tv).contains("380"));
        assertTrue(texts(pager, R.id.yjy_pef_tv).contains("410"));
        // The FEV1 value is sent times 100, so the stored 305 is shown as 3.05.
        assertTrue(texts(pager, R.id.yjy_fev1_tv).contains("3.05"));

        // Only the shown card is clicked, and only the first one found, so a hidden page's card
        // never starts a report.
        for (View v : views(pager)) {
            if (v.getId() == R.id.yjy_rl && v.isShown()) {
                v.performClick();
                break;
            }
        }
        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(AsthmaReportActivity.class.getName(), report.getComponent().getClassName());
        // The report opens on its PEF page, tab index 1.
        assertEquals(1, report.getIntExtra("selectTab", -1));   // the PEF page
    }

    @Test
    public void inhalerCounterTabShowsEachDoseAndWhetherItWasTakenWell() {
        // Binds only the inhaler counter, type 10.
        signInWithDevices("13910000281", "10");
        call((retrofit2.Callback<SyncDeviceData> cb) -> api().syncSldDiary("2", today + " 07:30:00," + today + " 21:00:00",
                "151,149", "0,0", "0,0", "1,0", "C0112233", "90", "2", "0", "1", cb));
        // The counter's sensor is on, so the tab explains the smooth-use mark once.
        call((retrofit2.Callback<CommonData> cb) -> api().syncDeviceStatus("10", "90", "2", "0", "1", "07:30", "21:00",
                "1", "1", "1", "1", cb));

        FragmentActivity host = recordsTab();
        View pager = host.findViewById(R.id.hcd_device_view_pager);
        TestServer.await(() -> texts(pager, R.id.sld_time).contains("21:00"));
        assertTrue(texts(pager, R.id.sld_balance_mark_tv).contains("规范用药一次"));
        assertTrue(texts(pager, R.id.sld_balance_mark_tv).contains("不规范用药一次"));
        // The explanation dialog appears by itself once the sensor status is on, without any tap.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.balance_dialog_btn));

        host.findViewById(R.id.hcd_device_view).findViewById(R.id.record_dev_report).performClick();
        // The report button of this device view starts the report screen.
        assertEquals(AsthmaReportActivity.class.getName(), ScreenSupport.next(host));
    }

    @Test
    public void nebuliserTabShowsEachUseAndOpensItsSettings() {
        // Binds only the nebuliser, type 40.
        signInWithDevices("13910000301", "40");
        call((retrofit2.Callback<SyncDeviceData> cb) -> api().syncWhqData("1", today + " 09:00:00", "12",
                "C0112233", "80", "1", cb));

        FragmentActivity host = recordsTab();
        View pager = host.findViewById(R.id.hcw_device_view_pager);
        // The use length from the sync, 12, shows up in the card texts.
        TestServer.await(() -> texts(pager, R.id.whq_record_time).contains("12"));

        host.findViewById(R.id.hcw_device_view).findViewById(R.id.record_dev_click).performClick();
        assertEquals(WHQSetAlarmActivity.class.getName(), ScreenSupport.next(host));
    }

    @Test
    public void backgroundSyncBringsEachDevicesRecordsToTheServerAndItsTab() {
        // All three devices are bound, so each has its own tab and its own MAC address for the
        // scan below.
        signInWithDevices("13910000311", "30", "10", "40");
        // MainActivity starts the background sync service when the app starts.
        bleService = Robolectric.buildService(BleStatusGlobalService.class).create().startCommand(0, 1);
        // Lets the service finish starting before the tab asks it to sync.
        idle(50);
        FragmentActivity host = recordsTab();
        LocalDate day = LocalDate.now();

        // The peak-flow meter: power 90%, two readings (PEF-FEV1x100-third value).
        tapTab(host, "峰速仪");
        tapSync(host, R.id.hcy_device_view);
        // The MAC must match the bound one for type 30, or the service would not take the device
        // as the meter.
        BluetoothDevice meter = deviceInReach("C0:11:22:33:44:30", "HCY-0311");
        deviceAnswers(meter, new int[]{0x55, 5, 0x37, 45, 0}, new int[]{0x55, 6, 0x38, 0, 2},
                join(new int[]{0x55, 17, 0x3A, 0, 1}, time(day, 8), new int[]{1, 0xA4, 1, 0x2C, 0, 0}),
                join(new int[]{0x55, 17, 0x3A, 0, 2}, time(day, 20), new int[]{1, 0x7C, 1, 0x0E, 0, 0}));
        // The reading appears in the meter's pager only after it has reached the server and been
        // fetched back.
        TestServer.await(() -> texts(host.findViewById(R.id.hcy_device_view_pager), R.id.yjy_pef_tv).contains("380"));
        assertEquals(2, TestServer.get().records("13910000311", "pef").size());
        // The record's time is built by time(day, 8), hence 08:05:00.
        assertEquals("420", ScreenCalls.record("13910000311", "pef", "recordTime", day + " 08:05:00").get("pef").getAsString());

        // The inhaler counter: two doses, 18-byte records (flow, volume, flags; the last flag is smooth use).
        tapTab(host, "准纳器");
        tapSync(host, R.id.hcd_device_view);
        BluetoothDevice counter = deviceInReach("C0:11:22:33:44:10", "HCD-0311");
        deviceAnswers(counter, new int[]{0x55, 5, 0x18, 45, 0}, new int[]{0x55, 8, 0x15, 2, 0, 0, 0, 1},
                join(new int[]{0x55, 18, 0x1A, 1}, time(day, 7), new int[]{1, 0x2D, 0, 0, 0, 9, 1, 1}),
                join(new int[]{0x55, 18, 0x1A, 2}, time(day, 21), new int[]{1, 0x2D, 0, 0, 0, 9, 1, 0}));
        // The second dose was timed with time(day, 21), so its card shows 21:05.
        TestServer.await(() -> texts(host.findViewById(R.id.hcd_device_view_pager), R.id.sld_time).contains("21:05"));
        assertEquals(2, TestServer.get().records("13910000311", "sld").size());
        // The first dose was timed with time(day, 7), so it is found under 07:05:00.
        assertEquals("151", ScreenCalls.record("13910000311", "sld", "recordTime", day + " 07:05:00").get("lens").getAsString());

        // The nebuliser: one use of 15 (its length field).
        tapTab(host, "雾化器");
        tapSync(host, R.id.hcw_device_view);
        BluetoothDevice nebuliser = deviceInReach("C0:11:22:33:44:40", "HCW-0311");
        deviceAnswers(nebuliser, new int[]{0x55, 5, 0x51, 3, 0}, new int[]{0x55, 6, 0x57, 0, 1},
                join(new int[]{0x55, 13, 0x59, 0, 1}, time(day, 9), new int[]{0, 15}));
        TestServer.await(() -> texts(host.findViewById(R.id.hcw_device_view_pager), R.id.whq_record_time).contains("15"));
        // The single record of this sync is the only nebuliser record, so index 0 is it.
        assertEquals("15", TestServer.get().records("13910000311", "whq").get(0).get("length").getAsString());
        // Its settings show the version the sync read.
        WHQSetAlarmActivity settings = ScreenSupport.open(WHQSetAlarmActivity.class, new Intent(app, WHQSetAlarmActivity.class));
        // The settings screen opened afterwards reads the version kept from this sync.
        assertEquals("V3", ScreenCalls.text(settings, R.id.whq_version_down_text));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void tabsFollowTheBoundDevices() {
        // Bound in the order 10, 30, yet the titles below show the meter first, so the tab order
        // does not follow bind order.
        signInWithDevices("13910000911", "10", "30");
        FragmentActivity host = recordsTab();
        // With two devices bound, the new-device tab fills the last place.
        assertEquals("[手动, 峰速仪, 准纳器, 新设备]", tabTitles(host).toString());
        assertTrue(host.findViewById(R.id.hcy_device_view).isShown());   // opens on the first device
        ScreenSupport.closeAll();

        signInWithDevices("13910000912", "30", "40", "10");
        // With all three bound, no new-device tab is added.
        assertEquals("[手动, 峰速仪, 准纳器, 雾化器]", tabTitles(recordsTab()).toString());
        ScreenSupport.closeAll();

        // With no user row left on the phone, the tab opens as for a guest.
        org.litepal.crud.DataSupport.deleteAll(com.valderel.asthma.dbmodel.UserInfoDbModel.class);
        FragmentActivity guest = recordsTab();
        assertEquals("[手动, 新设备]", tabTitles(guest).toString());
        assertEquals(View.VISIBLE, guest.findViewById(R.id.login_tips_relative).getVisibility());
        // After three seconds the guest tab starts the login screen by itself.
        idle(3000);
        assertEquals(LoginActivity.class.getName(), ScreenSupport.next(guest));
    }

    /**
     * Collects every TextView under the strip in tree order, shown or not, so hidden labels would
     * count too.
     */
    private static List<String> tabTitles(FragmentActivity host) {
        List<String> titles = new ArrayList<>();
        for (View v : views(host.findViewById(R.id.record_switch_tab))) {
            if (v instanceof TextView) {
                titles.add(((TextView) v).getText().toString());
            }
        }
        return titles;
    }
}
