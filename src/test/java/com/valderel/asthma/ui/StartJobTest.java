/*
 * Robolectric tests of the app's start. The splash goes to the ad screen when an ad picture URL is
 * stored, then to home; the guide dialog shows until acknowledged; refused permissions bring a
 * settings hint; and two quick back presses end the program. The last test walks a new user from
 * the splash through login to every tab. Screens open through ScreenSupport, so closeScreens ends
 * them after each test, and started intents are read from Robolectric's queue by nextOf, which
 * waits for them.
 */
package com.valderel.asthma.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.dbmodel.GuideModel;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.service.BleStatusGlobalService;
import com.valderel.asthma.util.GuideDialogUtil;
import com.valderel.asthma.util.PrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The splash with the start-up ad, the first-run guide, the start-up
 * permissions and leaving with a double back; and the whole start of a new user.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /**
     * Fragment tags of the home tabs in the same order as the tab bar's children, so index i names
     * both child i and its fragment.
     */
    private static final String[] TABS = {"menu_home", "menu_ask_doc", "menu_record", "menu_drugstore", "menu_patient_bbs"};

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeScreens() {
        ScreenSupport.closeAll();
    }

    /** The launcher starts the splash, as Android does. */
    private WelcomeActivity launch() {
        // Carries the launcher's action and category, so the splash receives what a launcher icon
        // tap sends.
        return ScreenSupport.open(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomeActivity.class));
    }

    /** The screen the given one starts, once it has started one. */
    private static Intent nextOf(Activity screen) {
        // A one-slot array because the lambda can only assign through an effectively final holder;
        // the intent must be kept on the first read, since getNextStartedActivity removes it from
        // the queue.
        Intent[] next = new Intent[1];
        TestServer.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Follows the start from the splash (and the ad, if one is stored) to the home screen. */
    private MainActivity startToHome() {
        Intent next = nextOf(launch());
        // The ad screen comes in between only when an earlier start stored a picture URL.
        if (next.getComponent().getClassName().equals(AdActivity.class.getName())) {
            next = nextOf(ScreenSupport.open(AdActivity.class, next));
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return ScreenSupport.open(MainActivity.class, next);
    }

    private static ViewGroup tabBar(MainActivity main) {
        return main.findViewById(R.id.menu_main_tab);
    }

    private static Fragment tab(MainActivity main, int index) {
        // Tab switches are committed, not run at once, so pending ones are flushed before the
        // lookup by tag.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentByTag(TABS[index]);
    }

    @Test
    public void theSplashShowsTheStartUpAdThenTheHome() {
        StubServer server = TestServer.get();
        String ad = server.url() + "files/ref/pic.png";
        // The first start fetches the ad picture and keeps it for the starts after it.
        WelcomeActivity first = launch();
        // The preferences are read only after the splash has started its next screen.
        nextOf(first);
        assertEquals(ad, PrefsUtil.get(app, "picUrl", ""));

        Intent next = nextOf(launch());
        assertEquals(AdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ad, next.getStringExtra("adPicUrl"));
        AdActivity adScreen = ScreenSupport.open(AdActivity.class, next);
        // hasController shows the ad screen gave its image view a picture request to load.
        assertTrue(((SimpleDraweeView) adScreen.findViewById(R.id.ad_imageView)).hasController());
        // Two seconds later the home screen follows and the ad is gone.
        next = nextOf(adScreen);
        // The ad screen finishes itself as it hands over, so back cannot return to it.
        assertTrue(adScreen.isFinishing());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = ScreenSupport.open(MainActivity.class, next);
        assertTrue(tab(main, 0) instanceof com.valderel.asthma.fragment.HomeFragment);
        assertTrue(tab(main, 0).isVisible());
        assertTrue(tabBar(main).getChildAt(0).isSelected());
    }

    @Test
    public void theFirstStartShowsTheGuideOnceUntilItIsAcknowledged() {
        // No guide row exists yet, so this is the first start as the app sees it.
        assertNull(DataSupport.findFirst(GuideModel.class));
        ScreenSupport.open(MainActivity.class, new Intent(app, MainActivity.class));
        assertTrue(GuideDialogUtil.dialog.isShowing());
        GuideModel saved = DataSupport.findFirst(GuideModel.class);
        // 0 means the main guide has not been acknowledged; the click below turns it to 1.
        assertEquals(0, saved.getMainGuide());

        GuideDialogUtil.dialog.findViewById(R.id.guide_main_record_know_btn).performClick();
        assertFalse(GuideDialogUtil.dialog.isShowing());
        assertEquals(1, DataSupport.findFirst(GuideModel.class).getMainGuide());

        // The next start keeps the guide away.
        Dialog shown = GuideDialogUtil.dialog;
        ScreenSupport.open(MainActivity.class, new Intent(app, MainActivity.class));
        // The static dialog is still the same object, so the second start built no new guide
        // dialog.
        assertTrue(shown == GuideDialogUtil.dialog);
        // One row only: the second start saved no further guide record.
        assertEquals(1, DataSupport.where().find(GuideModel.class).size());
    }

    @Test
    public void refusedPermissionsShowTheSettingsHintAndTwoBacksLeave() {
        MainActivity main = ScreenSupport.open(MainActivity.class, new Intent(app, MainActivity.class));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE},
                asked.requestedPermissions);
        // The user refuses them all.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1, -1, -1, -1});
        // The five -1 results are PackageManager.PERMISSION_DENIED; idling runs the work they
        // posted, so the hint dialog is shown.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.get_permission_text),
                ((TextView) hint.findViewById(R.id.mission_finish_content)).getText().toString());
        hint.findViewById(R.id.mission_finish_btn).performClick();
        // The hint's button sends the user to this app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // A start of the program begins with back not armed.
        MainActivity.exitArmed = false;
        // Counted after exitArmed is reset, since that static flag could still be armed by an
        // earlier test, and used as the base for the two warnings checked below.
        int toasts = ShadowToast.shownToastCount();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // A second back more than two seconds later only warns again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        // 2001 ms is just past the two-second window, so this press counts as a first press again
        // and shows a second toast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        assertEquals(toasts + 2, ShadowToast.shownToastCount());

        // One right after it stops the Bluetooth watch and ends the program.
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so the manager can be installed and the test keeps
        // running; only checkExit throws, turning System.exit into an exception the test catches
        // instead of the JVM ending.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            throw new AssertionError("the program did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restored in finally, so later tests run without the throwing manager.
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
        // Leaving also stops the Bluetooth status service.
        assertEquals(BleStatusGlobalService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aNewUserStartsTheProgramSignsInAndReachesEveryTab() {
        StubServer server = TestServer.get();
        String phone = "13912120001";
        // startToHome also follows the ad screen if an earlier start left a picture URL.
        MainActivity main = startToHome();
        assertTrue(tab(main, 0).isVisible());

        // A guest who opens the records tab is sent to the login screen.
        tabBar(main).getChildAt(2).performClick();
        assertTrue(tab(main, 2).isVisible());
        // Runs 300 ms of main-looper time, so delayed work queued by the tab switch runs before
        // the started screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent toLogin = nextOf(main);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = ScreenSupport.open(LoginActivity.class, toLogin);
        ((EditText) login.findViewById(R.id.login_account_edit)).setText(phone);
        login.findViewById(R.id.login_send_code_btn).performClick();
        // The server records the code it sent, so the test can type it in as the user would from
        // the SMS.
        TestServer.await(() -> server.lastSmsCode(phone) != null);
        ((CheckBox) login.findViewById(R.id.login_agree_checkBox)).setChecked(true);
        ((EditText) login.findViewById(R.id.login_code_edit)).setText(server.lastSmsCode(phone));
        login.findViewById(R.id.login_btn).performClick();
        TestServer.await(login::isFinishing);
        // A new user's login leads to the first profile screen.
        assertEquals(FirstEditInfoActivity.class.getName(), nextOf(login).getComponent().getClassName());
        UserInfoDbModel user = DataSupport.findFirst(UserInfoDbModel.class);
        // The user row the login saved locally carries the id the server assigned to this phone.
        assertEquals(server.user(phone).get("userId").getAsString(), user.getUserId());

        // The login screen was opened once.
        for (Intent earlier; (earlier = shadowOf(main).getNextStartedActivity()) != null; ) {
            // Drains every screen main has started since; implicit intents have no component and
            // compare as null.
            assertFalse(LoginActivity.class.getName().equals(earlier.getComponent() == null ? null
                    : earlier.getComponent().getClassName()));
        }
        // Signed in, every tab opens in place, none sends the user to the login screen again.
        for (int i = 0; i < TABS.length; i++) {
            tabBar(main).getChildAt(i).performClick();
            // The same 300 ms as above, so any delayed redirect would already have been started
            // before the checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertTrue(TABS[i], tabBar(main).getChildAt(i).isSelected());
            assertNotNull(TABS[i], tab(main, i));
            assertTrue(TABS[i], tab(main, i).isVisible());
            for (int j = 0; j < TABS.length; j++) {
                // Every other tab is either not created yet or hidden.
                assertTrue(j == i || tab(main, j) == null || tab(main, j).isHidden());
            }
            // A null next start means the tab sent the signed-in user nowhere.
            assertNull(TABS[i], shadowOf(main).getNextStartedActivity());
        }
        // Each tab holds one fragment, however often it was chosen.
        assertEquals(TABS.length, main.getSupportFragmentManager().getFragments().size());
    }
}
