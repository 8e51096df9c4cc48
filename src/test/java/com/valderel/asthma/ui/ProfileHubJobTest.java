/*
 * Covers the user page, logout and feedback against the stub server. hasSession reads the server's
 * stored JSON, which lets the logout test check the server side after the app has removed its
 * local user row. The profile test saves through the API and writes the reply to the local UserDao
 * before opening the page, so server and local store agree. The feedback test checks the guest
 * redirect and when the submit button is enabled, then sends as a signed-in user. The @After hook
 * closes every opened screen.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.ScreenCalls.api;
import static com.valderel.asthma.ui.ScreenCalls.call;
import static com.valderel.asthma.ui.ScreenSupport.next;
import static com.valderel.asthma.ui.ScreenSupport.open;
import static com.valderel.asthma.ui.ScreenSupport.signInAs;
import static com.valderel.asthma.ui.ScreenSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.beans.LoginNewData;
import com.valderel.asthma.ble.SyncStatusHolder;
import com.valderel.asthma.dbmodel.UserDao;
import com.valderel.asthma.dbmodel.UserInfoDbModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Logging out, my profile and feedback. */
@RunWith(RobolectricTestRunner.class)
public class ProfileHubJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeScreens() {
        ScreenSupport.closeAll();
    }

    /** The user page, opened from the personal centre with a plain intent. */
    private UserDisplayActivity openUserPage() {
        return open(UserDisplayActivity.class, new Intent(app, UserDisplayActivity.class));
    }

    /**
     * Scans every value in the store's sessions object and reports whether any of them equals this
     * phone. The keys are ignored, so several sessions for one phone still just give true.
     */
    private static boolean hasSession(String phone) {
        for (Map.Entry<String, JsonElement> s : new JsonParser().parse(TestServer.get().storeJson()).getAsJsonObject()
                .getAsJsonObject("sessions").entrySet()) {
            if (phone.equals(s.getValue().getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void myProfileShowsWhatIEnteredAndOpensTheEditor() {
        signInAs("13911000671");
        // The server's reply is what gets stored locally and what the age check compares against,
        // so the test does not depend on how age is worked out.
        LoginNewData saved = call(cb -> api().modifyBaseInfo("", "小雨", "158", "45", "F", "12", "未知", "",
                "2012-05-01", cb));
        new UserDao(app).updateEditUserInfo(saved);

        UserDisplayActivity page = openUserPage();
        View root = page.getWindow().getDecorView();
        // The page fills its fields after opening, so the nickname is awaited first and the other
        // rows are read after it.
        TestServer.await(() -> "小雨".equals(text(root, R.id.user_display_nickname)));
        // "F" shows as 女, and height and weight carry their units.
        assertEquals("女", text(page.findViewById(R.id.user_display_gender), R.id.text_btn_below));
        assertEquals(saved.age, text(page.findViewById(R.id.user_display_age), R.id.text_btn_below));
        assertEquals("158cm", text(page.findViewById(R.id.user_display_height), R.id.text_btn_below));
        assertEquals("45kg", text(page.findViewById(R.id.user_display_weight), R.id.text_btn_below));
        // An allergy history of 未知 shows as none.
        assertEquals("-", text(root, R.id.user_display_allergy_value));

        page.findViewById(R.id.user_display_edit_userInfo).performClick();
        assertEquals(EditUserInfoActivity.class.getName(), next(page));
    }

    @Test
    public void loggingOutIsRefusedWhileSyncingThenEndsTheSessionHereAndOnTheServer() {
        String phone = "13911000071";
        signInAs(phone);
        assertTrue(hasSession(phone));
        UserDisplayActivity page = openUserPage();
        View logout = page.findViewById(R.id.user_display_exit_login);

        // While syncing, a logout click opens no dialog, which the unchanged latest dialog proves.
        // The state is reset to NO_SYNC before the real attempt.
        SyncStatusHolder.getInstance(app).setSyncState(SyncStatusHolder.SyncState.SYNCING);
        Dialog before = ShadowDialog.getLatestDialog();
        logout.performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
        SyncStatusHolder.getInstance(app).setSyncState(SyncStatusHolder.SyncState.NO_SYNC);

        logout.performClick();
        // Confirming finishes the page and deletes the local user row. The server session ends
        // asynchronously, hence the wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.exits_ok_btn).performClick();
        assertTrue(page.isFinishing());
        assertNull(DataSupport.findFirst(UserInfoDbModel.class));
        TestServer.await(() -> !hasSession(phone));
    }

    @Test
    public void feedbackNeedsWordsAndALoginThenReachesTheServer() {
        // The home banner opens the screen with a plain intent; a guest is sent to login.
        FeedbackActivity guest = open(FeedbackActivity.class,
                new Intent(app, FeedbackActivity.class));
        ((EditText) guest.findViewById(R.id.feedback_edit)).setText("希望能加用药提醒");
        // A guest's submit starts LoginActivity instead of sending.
        guest.findViewById(R.id.feedback_title_btn).performClick();
        assertEquals(LoginActivity.class.getName(), next(guest));

        String phone = "13911000701";
        signInAs(phone);
        FeedbackActivity screen = open(FeedbackActivity.class,
                new Intent(app, FeedbackActivity.class));
        View submit = screen.findViewById(R.id.feedback_title_btn);
        EditText words = screen.findViewById(R.id.feedback_edit);
        // Nothing, or nothing but spaces, cannot be sent.
        assertFalse(submit.isEnabled());
        words.setText("   ");
        assertFalse(submit.isEnabled());
        words.setText("希望能加用药提醒");
        assertTrue(submit.isEnabled());
        submit.performClick();
        // The wait ends when the screen closes itself after the send. The toast and the stored
        // record are checked only after that.
        TestServer.await(screen::isFinishing);

        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The advice record stored under this phone must carry exactly the text that was entered.
        assertEquals("希望能加用药提醒", TestServer.get().records(phone, "advice").get(0).get("content").getAsString());
    }
}
