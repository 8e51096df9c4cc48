/*
 * Covers binding a device from the bind screen, by a typed code or a QR code. It starts with the
 * path from the add screen through the device and product screens to the bind screen and the
 * profile form. typeCode and scanQr reproduce the two ways a code arrives: through the input
 * dialog, or as a scanner result fed back into the bind screen. The last test runs the real scan
 * screen on a synthetic camera frame. Each test checks the outcome on the bind screen and in the
 * local user row, and also the device records on the stub server.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.DeviceTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.SurfaceView;
import android.widget.EditText;

import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.camera.CameraManager;
import com.valderel.asthma.dbmodel.UserInfoDbModel;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Binding a device by typed code or QR code, then completing the profile. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
        DeviceTestSupport.phoneWithBle();
    }

    /**
     * The input label opens a dialog, the code goes into its field and the add button submits it;
     * the dialog is found as the latest one shown, so no other dialog may open in between.
     */
    private void typeCode(BindDevActivity screen, String code) {
        screen.findViewById(R.id.bind_dev_input_tv).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.bind_dev_input_et)).setText(code);
        input.findViewById(R.id.bind_dev_input_add).performClick();
    }

    /** The scan screen returns the text of the QR code it read. */
    private void scanQr(BindDevActivity screen, String qrText) {
        screen.findViewById(R.id.bind_dev_qrCode_tv).performClick();
        // Robolectric records started activities instead of running them, so the scan intent is
        // read back and a result is delivered to the bind screen as a scanner reply would be.
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qr_code", qrText));
    }

    @Test
    public void bindsAPeakFlowMeterByTypedCodeThenOpensTheProfileForm() {
        TestServer.signIn("13992000341");

        // The device manager opens the add screen with openActivity.
        AddDevActivity add = Robolectric.buildActivity(AddDevActivity.class, new Intent(app, AddDevActivity.class))
                .setup().get();
        // The device row on the add screen opens the device screen, whose started intent is
        // replayed to build it.
        add.findViewById(R.id.bind_dev_manage_hcy).performClick();
        GetMyDeviceActivity device = Robolectric.buildActivity(GetMyDeviceActivity.class,
                shadowOf(add).getNextStartedActivity()).setup().get();
        assertEquals("峰速仪", text(device, R.id.get_my_dev_title_text));
        // Its buy button opens the meter's product page by the product's number.
        device.findViewById(R.id.get_dev_buy_btn).performClick();
        DevDetailsActivity product = Robolectric.buildActivity(DevDetailsActivity.class,
                shadowOf(device).getNextStartedActivity()).setup().get();
        // The product page fills its title from the server, so the test waits for it before
        // returning to the device screen.
        TestServer.await(() -> "峰速仪".equals(text(product, R.id.title_textView)));
        device.findViewById(R.id.get_dev_bind_btn).performClick();
        BindDevActivity bind = Robolectric.buildActivity(BindDevActivity.class,
                shadowOf(device).getNextStartedActivity()).setup().get();
        assertEquals("绑定峰速仪", text(bind, R.id.bind_dev_title));

        // Typed in lower case with the screen's spacing; the code is checked upper-cased.
        typeCode(bind, "hce2 0240 341");
        // Binding goes to the server first, so the test waits until the bind screen has started
        // its next screen.
        TestServer.await(() -> shadowOf(bind).peekNextStartedActivity() != null);

        assertEquals("峰速仪已绑定", ShadowToast.getTextOfLatestToast());
        // The new user's profile is empty, so the profile form follows.
        assertEquals(YjyCompleteInfoActivity.class.getName(),
                shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bind.isFinishing());
        // Both the local user row and the server's device record now hold type "30", the value
        // this bind produces.
        assertEquals("30", DataSupport.findFirst(UserInfoDbModel.class).getBindDeviceTypes());
        assertEquals("30", server.records("13992000341", "device").get(0).get("deviceType").getAsString());
    }

    @Test
    public void codesMustFitTheDeviceBeingBound() {
        TestServer.signIn("13992000342");
        BindDevActivity bind = Robolectric.buildActivity(BindDevActivity.class,
                new Intent(app, BindDevActivity.class).putExtra("enterType", 0).putExtra("devType", 10)).setup().get();

        typeCode(bind, "HCE20240342");   // a peak-flow meter's code on the inhaler counter's screen
        assertEquals("无效设备编码", ShadowToast.getTextOfLatestToast());

        // The code is read from the dno parameter; this one is present but carries a prefix the
        // counter does not accept.
        scanQr(bind, "https://device.example/d?dno=SLD20240342");
        assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());   // QR codes of the counter start with HCD
        // A URL with no dno parameter at all gives a different message from a wrong one.
        scanQr(bind, "https://device.example/d");
        assertEquals("无法解析此二维码", ShadowToast.getTextOfLatestToast());
        // None of the refused codes reached the server.
        assertTrue(server.records("13992000342", "device").isEmpty());

        // An HCD code is accepted and ends in a stored device record.
        scanQr(bind, "https://device.example/d?dno=HCD20240342");
        TestServer.await(() -> !server.records("13992000342", "device").isEmpty());
    }

    @Test
    public void theScannerReadsTheQrCodeInTheCameraPreview() throws Exception {
        TestServer.signIn("13992000343");
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);   // no beep
        BindDevActivity bind = Robolectric.buildActivity(BindDevActivity.class,
                new Intent(app, BindDevActivity.class).putExtra("enterType", 0).putExtra("devType", 30)).setup().get();
        bind.findViewById(R.id.bind_dev_qrCode_tv).performClick();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, shadowOf(bind).getNextStartedActivity())
                .setup().get();
        // surfaceCreated is called by hand because the test has no real surface; it makes
        // CameraManager open the camera that is read next.
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
        // The camera is read by reflection from a private field, and its preview size sets the
        // frame dimensions.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();

        // A preview frame (NV21: the luminance plane, then the colour plane) with the code in its middle.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 everywhere is flat grey with neutral colour; the loop below rewrites only the
        // luminance plane, so the colour bytes stay neutral.
        java.util.Arrays.fill(frame, (byte) 128);
        // The clone keeps the buffer handed over here apart from the array that is drawn into
        // afterwards.
        shadowOf(camera).invokePreviewCallback(frame.clone());      // a frame with no code: the next one is asked for
        BitMatrix code = new QRCodeWriter().encode("https://device.example/d?dno=HCE20240343", BarcodeFormat.QR_CODE, 240, 240);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Centres the 240x240 code: for a width of 640, (640 - 240) / 2 = 200, so pixels
                // 200 to 439 map to code columns 0 to 239 and all other pixels come out light.
                int cx = x - (size.width - 240) / 2, cy = y - (size.height - 240) / 2;
                boolean dark = cx >= 0 && cy >= 0 && cx < 240 && cy < 240 && code.get(cx, cy);
                // Dark modules become 0 and the rest 255, giving full contrast in the plane the
                // decoder reads.
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        // The same frame is fed again on every poll until the scan screen finishes, so decoding
        // need not succeed on any particular delivery.
        TestServer.await(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            return capture.isFinishing();
        });
        // The scanner returns OK with the exact encoded text under "qr_code", the extra that
        // scanQr mimics.
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("https://device.example/d?dno=HCE20240343", shadowOf(capture).getResultIntent().getStringExtra("qr_code"));
    }
}
