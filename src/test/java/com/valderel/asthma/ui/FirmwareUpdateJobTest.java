/*
 * Checks that an update which the DFU library ends with an error leaves the update screen in its
 * failed state. The test turns Bluetooth on, opens the update screen, hands it the meter through
 * reflection and taps update. It then takes the DFU start intent the screen issued and runs
 * DfuService on it under Robolectric. The update button coming back enabled marks the end of the
 * run.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.ScreenCalls.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.service.DfuService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

import no.nordicsemi.android.dfu.DfuBaseService;

/** Updating the peak-flow meter's firmware with the Nordic DFU library. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateJobTest {

    /**
     * The address the screen is given, which the DFU intent must carry unchanged.
     */
    private static final String METER = "C0:11:22:33:44:55";

    @Test
    public void theLibrarysErrorEndsTheUpdateAsFailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // the meter tab opens the update for firmware version 11, as OtaActivity.start does
        ActivityController<OtaActivity> controller =
                Robolectric.buildActivity(OtaActivity.class, new Intent(app, OtaActivity.class).putExtra("version", 11)).setup();
        OtaActivity ota = controller.get();
        assertEquals(ota.getString(R.string.update_title_text), text(ota, R.id.title_textView));
        // the names the meter advertises are hidden in this checkout, so the test hands the screen
        // the meter its scan would have found in update mode
        setField(ota, "deviceMac", METER);
        setField(ota, "deviceName", "HCY");
        ota.findViewById(R.id.ota_update_bt).performClick();
        // Disabled once the update starts.
        assertFalse(ota.findViewById(R.id.ota_update_bt).isEnabled());
        assertEquals(ota.getString(R.string.dev_updating_text), text(ota, R.id.ota_top_tv));

        // Null if the screen started no DFU service, which then fails the next line.
        Intent dfu = nextDfuStart(app);
        assertEquals(DfuService.class.getName(), dfu.getComponent().getClassName());
        assertEquals(METER, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        // The firmware file travels as a raw resource id; 0 would mean the extra is absent.
        assertEquals(R.raw.hcy312, dfu.getIntExtra(DfuBaseService.EXTRA_FILE_RES_ID, 0));

        // the DFU library runs: it reads the firmware package before it connects to the meter. On this
        // host its ZIP reader resolves entry names against the working directory, so it cannot find
        // the package's manifest and reports a file error, which the screen shows as a failed update
        ServiceController<DfuService> run = Robolectric.buildService(DfuService.class, dfu).create().startCommand(0, 1);
        TestServer.await(() -> ota.findViewById(R.id.ota_update_bt).isEnabled());
        assertEquals(ota.getString(R.string.dev_update_fail), text(ota, R.id.ota_top_tv));
        assertEquals(View.GONE, ota.findViewById(R.id.progress_bar).getVisibility());

        // The service is destroyed first, then the screen, so both are torn down inside the test.
        run.destroy();
        controller.destroy();
    }

    /** The next service start for the DFU library; other service starts are skipped. */
    private static Intent nextDfuStart(Application app) {
        Intent started;
        // Each call takes one started service off Robolectric's queue, so skipped starts are
        // consumed and not seen again.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // Starts without an explicit component cannot be the DFU service and are skipped.
            if (started.getComponent() != null && DfuService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses; a missing
        // name throws NoSuchFieldException and fails the test.
        Field field = target.getClass().getDeclaredField(name);
        // Lifts Java access checks so that a field of any visibility can be set.
        field.setAccessible(true);
        field.set(target, value);
    }
}
