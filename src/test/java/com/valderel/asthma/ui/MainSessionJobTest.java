/*
 * Checks what MainActivity does against the stub server when it starts. It refreshes or drops the
 * stored user, shows unread badges on the tab bar and posts the unpaid-order counts, keeps the
 * global settings in prefs, and downloads a newer release and offers to install it. Screens are
 * opened through ScreenSupport, and closeScreens shuts them after each test, or midway when a test
 * needs a fresh start. tabShows reads one tab by walking only its visible views. The update test
 * edits the stub server's release object by reflection and restores it in a finally block.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.ScreenCalls.api;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.SingleOrderCreateFromData;
import com.valderel.asthma.dbmodel.OtherDbModel;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.ottomodel.NotPayOrderOtto;
import com.valderel.asthma.service.UpdateAppService;
import com.valderel.asthma.util.IntentExtras;
import com.valderel.asthma.util.PrefsUtil;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.util.StorageUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import stubserver.StubServer;

/**
 * What the home screen does at each start: the silent login, the unread
 * badges and the unpaid-order count, the global settings, and the in-app update.
 */
@RunWith(RobolectricTestRunner.class)
public class MainSessionJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeScreens() {
        ScreenSupport.closeAll();
    }

    /** The home screen as the splash opens it. */
    private MainActivity home() {
        return ScreenSupport.open(MainActivity.class, new Intent(app, MainActivity.class));
    }

    /** The texts shown on tab N of the tab bar: its title and, when shown, its badge. */
    static String tabShows(MainActivity main, int index) {
        // Visible texts are collected depth-first, each followed by a space, then trimmed; a badge
        // placed before the title gives for example "1 社区".
        StringBuilder shown = new StringBuilder();
        collect(((ViewGroup) main.findViewById(R.id.menu_main_tab)).getChildAt(index), shown);
        return shown.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not visible is skipped with all its children, so a hidden badge adds
        // nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void theStoredUserIsRefreshedSilentlyUntilTheServerEndsTheSession() {
        String phone = "13912120201";
        ScreenSupport.signInAs(phone);
        // The row kept from an earlier start is out of date.
        ContentValues old = new ContentValues();
        // Only the nickname is changed, in every user row; the silent refresh must replace it with
        // the server's.
        old.put("nickname", "旧名字");
        DataSupport.updateAll(UserInfoDbModel.class, old);

        home();
        String nickname = TestServer.get().user(phone).get("nickname").getAsString();
        // Polls the local database until the stored nickname equals the server's.
        TestServer.await(() -> nickname.equals(DataSupport.findFirst(UserInfoDbModel.class).getNickname()));
        // Closes the first home screen so the next home() is a fresh start.
        closeScreens();

        // The session ends on the server (216 on the next call): the next start logs out here too.
        ScreenCalls.<CommonData>call(cb -> api().logout(cb));
        MainActivity main = home();
        TestServer.await(() -> DataSupport.findFirst(UserInfoDbModel.class) == null);
        // The account still exists on the server; only the local copy is gone.
        assertNotNull(TestServer.get().user(phone));
        // As a guest, the home tab's name and the records tab now send the user to the login screen.
        main.findViewById(R.id.home_main_user_name).performClick();
        assertEquals(LoginActivity.class.getName(), ScreenSupport.next(main));
        ((ViewGroup) main.findViewById(R.id.menu_main_tab)).getChildAt(2).performClick();
        // Runs 300 ms of posted main-looper work before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(LoginActivity.class.getName(), ScreenSupport.next(main));
    }

    /** Keeps the unpaid-order counts the home screen hands to the other screens. */
    public static class OrderCounts {
        /**
         * Stays null until the home screen posts a count event.
         */
        NotPayOrderOtto last;

        @Subscribe
        public void counted(NotPayOrderOtto counts) {
            last = counts;
        }
    }

    /**
     * getDeclaredField finds only fields declared on the event's own class, not inherited ones;
     * setAccessible lets private ints be read.
     */
    private static int field(Object event, String name) throws Exception {
        Field f = event.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(event);
    }

    @Test
    public void unreadCommentsRepliesAndUnpaidOrdersShowOnTheTabs() throws Exception {
        String doctor = "13912120301";
        String author = "13912120302";
        String reader = "13912120303";
        // The order of signInAs calls decides whose session each API call uses: the author's for
        // the question, the post and the order, the reader's for the comment, and the author's
        // again for the home screen.
        ScreenSupport.signInAs(doctor);
        ScreenSupport.signInAs(author);
        String userId = TestServer.get().user(author).get("userId").getAsString();
        // A question to the doctors, a community post and a device order left unpaid.
        ScreenCalls.<CommonData>call(cb -> api().sendInquiryChat("晚上喘得厉害怎么办？", "", "1", cb));
        String question = TestServer.get().records(author, "chat").get(0).get("id").getAsString();
        ScreenCalls.<CommonData>call(cb -> api().publishCirclePost("今天爬山没有喘", "", "2", cb));
        String post = TestServer.get().records(author, "post").get(0).get("id").getAsString();
        // Creates a device order that is never paid, which the count event must report as one.
        ScreenCalls.<SingleOrderCreateFromData>call(cb -> api().fetchSingleOrderCreate("5001", userId, "", "1", "峰速仪", "",
                "王芳", author, "北京市海淀区", "", "", "", "", cb));
        // Another user comments on the post; the doctor answers the question.
        ScreenSupport.signInAs(reader);
        ScreenCalls.<CommonData>call(cb -> api().sendCircleComment(post, "", "1", "加油", cb));
        ScreenSupport.doctorReplies(doctor, question, "睡前加用一次吸入剂");
        ScreenSupport.signInAs(author);

        OrderCounts orders = new OrderCounts();
        // The subscriber is registered before home() so that a count posted while loading is not
        // missed, and it is unregistered in finally whatever happens.
        SharedHolder.getSharedInstance().register(orders);
        try {
            MainActivity main = home();
            // Waits for both the count event and the community badge of 1.
            TestServer.await(() -> orders.last != null && tabShows(main, 4).equals("1 社区"));
            // Tab 1 shows one unread for the doctor's answer; tab 0 shows only its title.
            assertEquals("1 诊室", tabShows(main, 1));
            assertEquals("首页", tabShows(main, 0));
            // One unpaid device order and no unpaid single orders.
            assertEquals(1, field(orders.last, "devNotPayNum"));
            assertEquals(0, field(orders.last, "oneNotPayNum"));
        } finally {
            SharedHolder.getSharedInstance().unregister(orders);
        }
    }

    @Test
    public void theGlobalSettingsAreKeptForTheScreensThatUseThem() {
        StubServer server = TestServer.get();
        home();
        // The smooth url becoming non-empty is what the wait watches; the other keys are then read
        // without waiting.
        TestServer.await(() -> !"".equals(PrefsUtil.get(app, IntentExtras.extraSmoothUrl, "")));
        assertEquals("1", PrefsUtil.get(app, IntentExtras.extraNewSldVersion, ""));
        assertEquals(server.url() + "files/ref/page.html?topic=smooth", PrefsUtil.get(app, IntentExtras.extraSmoothUrl, ""));
        assertEquals(server.url() + "files/ref/page.html?topic=fev1", PrefsUtil.get(app, IntentExtras.landFev1Tips, ""));

        // The peak-flow page's "about" opens the introduction the server named.
        LandPefDisplayActivity pef = ScreenSupport.open(LandPefDisplayActivity.class,
                new Intent(app, LandPefDisplayActivity.class).putExtra("land_pef_display_type", 0));
        pef.findViewById(R.id.land_pef_display_about).performClick();
        Intent about = shadowOf(pef).getNextStartedActivity();
        // The about page gets the pef url from the stored settings.
        assertEquals(server.url() + "files/ref/page.html?topic=pef", about.getStringExtra("otherWebUrl"));
    }

    /** The release the server offers, as its publisher sets it. */
    private static JsonObject release(StubServer server) throws Exception {
        // Reads StubServer's private ref field; edits to the returned object change the release
        // the server offers.
        Field ref = StubServer.class.getDeclaredField("ref");
        ref.setAccessible(true);
        return ((JsonObject) ref.get(server)).getAsJsonObject("update");
    }

    @Test
    public void aNewerReleaseIsDownloadedAndOfferedForInstallOnTheNextStart() throws Exception {
        StubServer server = TestServer.get();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JsonObject release = release(server);
        // Raising the release to versionCode 2 and name 1.1 makes the server offer an update.
        release.addProperty("versionCode", "2");
        release.addProperty("versionName", "1.1");
        try {
            home();
            Intent[] download = new Intent[1];
            // getNextStartedService removes each intent it returns, so any other service started
            // first is used up and polling continues until the update service appears.
            TestServer.await(() -> (download[0] = shadowOf(app).getNextStartedService()) != null
                    && download[0].getComponent().getClassName().equals(UpdateAppService.class.getName()));
            assertEquals(server.url() + "files/ref/asthma-update.apk", download[0].getStringExtra("apkUrl"));
            // The save name is built from the version name: 1.1 gives /asthma_release_1.1.apk.
            assertEquals("/asthma_release_1.1.apk", download[0].getStringExtra("saveFileName"));
            assertEquals(2, DataSupport.findFirst(OtherDbModel.class).getUpdateVerCode());

            // The download service fetches the package from the server and keeps its name.
            Robolectric.buildService(UpdateAppService.class, download[0]).create().startCommand(0, 1);
            TestServer.await(() -> "/asthma_release_1.1.apk".equals(PrefsUtil.get(app, IntentExtras.saveFileName, "")));
            // The package lands in the asthmaDownload folder under the storage path, with the
            // saved name minus its leading slash.
            File apk = new File(StorageUtil.getStoragePath() + "asthmaDownload/asthma_release_1.1.apk");
            try (InputStream served = new URL(server.url() + "files/ref/asthma-update.apk").openStream()) {
                assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
            }

            // The next start offers it; "update now" hands it to the package installer. (androidx's
            // FileProvider keeps the storage roots of the first test that used it in a static map;
            // each test has its own storage, so that map is emptied first.)
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            MainActivity main = home();
            // The update offer is the latest dialog the new home screen showed.
            Dialog offer = ShadowDialog.getLatestDialog();
            assertTrue(offer.isShowing());
            offer.findViewById(R.id.update_save_btn).performClick();
            Intent install = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The installer gets a content uri from the app's file provider rather than a file
            // path.
            assertEquals("com.valderel.asthma.fileProvider", install.getData().getAuthority());
        } finally {
            // Puts the release back to versionCode 1 and name 1.0 even if an assert failed, so
            // later tests do not see version 2.
            release.addProperty("versionCode", "1");
            release.addProperty("versionName", "1.0");
        }
    }
}
