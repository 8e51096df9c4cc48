/*
 * Walks the SMS login screen through its checks against the stub server: sending a code, refusing
 * to log in while the agreement box is unticked, rejecting an empty, a short and a wrong code,
 * then logging in with the code the server issued. After the wrong code the local database must
 * hold no user row; after success it must hold one whose userId matches the server's user. The
 * intent the screen starts on success shows where a first login leads.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.ScreenCalls.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.dbmodel.UserInfoDbModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Log in with phone and SMS code; the agreement box is required, a wrong code is refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Rule
    public final OpenedScreens screens = new OpenedScreens();

    @Test
    public void logsInWithTheSmsCodeAndOpensTheFirstProfileScreen() {
        StubServer server = TestServer.get();
        String phone = "13990020001";
        // ActEnterActivity and the tabs open the login screen this way for a guest.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("extra_enter_type", 0);
        LoginActivity login = screens.open(LoginActivity.class, open);

        ((EditText) login.findViewById(R.id.login_account_edit)).setText(phone);
        login.findViewById(R.id.login_send_code_btn).performClick();
        // Waits for any toast, then checks that it is the code-sent message.
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码已发送，请注意查收短信", ShadowToast.getTextOfLatestToast());

        // Without the agreement ticked nothing is sent.
        EditText code = login.findViewById(R.id.login_code_edit);
        // This is the correct code, so the refusal that follows comes only from the unticked
        // agreement box.
        code.setText(server.lastSmsCode(phone));
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请勾选同意用户与隐私协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.login_agree_checkBox)).setChecked(true);

        // An empty code leaves the button off; a short one is refused on the screen; a wrong one
        // by the server, whose message the status bar shows.
        code.setText("");
        // An empty code disables the login button, so no tap is attempted.
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());
        code.setText("123");
        login.findViewById(R.id.login_btn).performClick();
        // Checked without waiting: a three-digit code is turned down by the screen itself, with no
        // server round trip.
        assertEquals("验证码错误", text(login, R.id.login_status_text));
        String right = server.lastSmsCode(phone);
        // Picks a six-digit code that is sure to differ from the right one: if the right code is
        // 000000, 111111 is used instead.
        code.setText(right.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.login_btn).performClick();
        // The server's refusal arrives asynchronously; its code 1003 is appended to the status
        // message.
        TestServer.await(() -> text(login, R.id.login_status_text).endsWith("1003"));
        assertEquals("验证码错误:1003", text(login, R.id.login_status_text));
        // A refused login stores no user row.
        assertNull(DataSupport.findFirst(UserInfoDbModel.class));

        code.setText(right);
        login.findViewById(R.id.login_btn).performClick();
        // The successful response is asynchronous, so the wait polls until the screen finishes.
        TestServer.await(login::isFinishing);

        // The user row is kept; a first login goes on to the first profile screen.
        UserInfoDbModel user = DataSupport.findFirst(UserInfoDbModel.class);
        assertNotNull(user);
        // The local row must belong to the same user the server holds for this phone.
        assertEquals(server.user(phone).get("userId").getAsString(), user.getUserId());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(FirstEditInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("extra_enter_type", -1));
    }
}
