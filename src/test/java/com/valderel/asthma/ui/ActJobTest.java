/*
 * Drives the ACT entry, question and score screens as a user would. OpenedScreens builds each
 * screen from the intent the previous one started, and answerAll taps one answer and then the
 * submit button for each question. Results are checked twice: in what the score screen shows and
 * in the records the stub server stored for the test's phone. statusFor launches the score screen
 * directly to map single scores to control bands.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.ScreenCalls.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** Take ACT, C-ACT or TRACK, then see the score and what it means. */
@RunWith(RobolectricTestRunner.class)
public class ActJobTest {

    /**
     * As a field rule, it is in place around every test method; each screen a test opens goes
     * through it.
     */
    @Rule
    public final OpenedScreens screens = new OpenedScreens();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps answer row (1-based) of each question in turn, then the submit/next button. */
    private static void answerAll(ActTestActivity test, int... rows) {
        // Each argument answers the current question in turn, so answerAll(test, 4, 4) picks the
        // fourth row on two questions in a row.
        for (int row : rows) {
            FrameLayout frame = test.findViewById(R.id.act_frame);
            // Index 0 is unused so that row 1 maps to act_answer_line_1. A row above 6 throws
            // ArrayIndexOutOfBoundsException.
            int line = new int[]{0, R.id.act_answer_line_1, R.id.act_answer_line_2, R.id.act_answer_line_3,
                    R.id.act_answer_line_4, R.id.act_answer_line_5, R.id.act_answer_line_6}[row];
            // The current question's view is the frame's first child, looked up afresh on each
            // turn because the question changes after every submit.
            frame.getChildAt(0).findViewById(line).performClick();
            test.findViewById(R.id.act_submit_btn).performClick();
        }
    }

    private ActScoreActivity score(Intent launched) {
        // Fails if the last screen started anything other than the score screen, before the rule
        // opens it.
        assertEquals(ActScoreActivity.class.getName(), launched.getComponent().getClassName());
        return screens.open(ActScoreActivity.class, launched);
    }

    @Test
    public void takesTheActFromTheHomeEntryAndSeesPartlyControlled() {
        String phone = "13990020361";
        // Signing in first matters: without a user, the entry screen sends the user to login, as
        // aGuestIsSentToLoginFirst shows.
        TestServer.signIn(phone);
        // The home screen's ACT menu: ActEnterActivity.launch(activity, "").
        ActEnterActivity enter = screens.open(ActEnterActivity.class,
                new Intent(app, ActEnterActivity.class).putExtra("postid", ""));
        enter.findViewById(R.id.act_enter_actBtn).performClick();
        ActTestActivity test = screens.open(ActTestActivity.class, shadowOf(enter).getNextStartedActivity());

        assertEquals("ACT 1/5", text(test, R.id.title_textView));
        Button next = test.findViewById(R.id.act_submit_btn);
        // Submit starts disabled until an answer is chosen.
        assertFalse(next.isEnabled());
        answerAll(test, 4, 4);
        // Two answers and submits move from question 1 to question 3 of 5.
        assertEquals("ACT 3/5", text(test, R.id.title_textView));
        // Back steps to the previous question, which keeps its answer.
        test.findViewById(R.id.title_back).performClick();
        assertEquals("ACT 2/5", text(test, R.id.title_textView));
        // Enabled at once because the returned question still holds its answer.
        assertTrue(next.isEnabled());
        // Re-submits question 2 and then answers questions 3 to 5, so all five answers are 4.
        next.performClick();
        answerAll(test, 4, 4, 4);
        // The last submit finishes the test screen after starting the score screen.
        assertTrue(test.isFinishing());

        // The save runs over the network, so the server's record list is polled rather than read
        // once.
        TestServer.await(() -> !TestServer.get().records(phone, "act").isEmpty());
        JsonObject act = TestServer.get().records(phone, "act").get(0);
        assertEquals("1", act.get("type").getAsString());
        // Five answers worth 4 each give 20, which the score screen shows as partly controlled out
        // of 25.
        assertEquals("20", act.get("scores").getAsString());
        assertEquals("4,4,4,4,4", act.get("stepValue").getAsString());

        ActScoreActivity result = score(shadowOf(test).getNextStartedActivity());
        assertEquals("20", text(result, R.id.act_score_score));
        assertEquals("部分控制", text(result, R.id.act_score_status));
        assertEquals("您的哮喘部分控制", text(result, R.id.act_score_tips));
        assertEquals("总分: 25分", text(result, R.id.act_score_full_score));
    }

    @Test
    public void scoresCActAndTrackOnTheirOwnPointScales() {
        String phone = "13990020362";
        TestServer.signIn(phone);
        // C-ACT: the child's best answer is the last of four (3 points), the parent's the first of
        // six (5 points), so the best answers give 4 * 3 + 3 * 5 = 27.
        ActEnterActivity enter = screens.open(ActEnterActivity.class,
                new Intent(app, ActEnterActivity.class).putExtra("postid", ""));
        enter.findViewById(R.id.act_enter_cActBtn).performClick();
        ActTestActivity cact = screens.open(ActTestActivity.class, shadowOf(enter).getNextStartedActivity());
        // Seven taps, because a C-ACT has seven questions against the ACT's five.
        answerAll(cact, 4, 4, 4, 4, 1, 1, 1);
        ActScoreActivity cactScore = score(shadowOf(cact).getNextStartedActivity());
        assertEquals("27", text(cactScore, R.id.act_score_score));
        assertEquals("完全控制", text(cactScore, R.id.act_score_status));

        // TRACK goes through its description page; its answers score 20 down to 0.
        enter.findViewById(R.id.act_enter_track_btn).performClick();
        TrackDescActivity desc = screens.open(TrackDescActivity.class, shadowOf(enter).getNextStartedActivity());
        desc.findViewById(R.id.track_desc_btn).performClick();
        ActTestActivity track = screens.open(ActTestActivity.class, shadowOf(desc).getNextStartedActivity());
        assertEquals("TRACK 1/5", text(track, R.id.title_textView));
        // Rows score 20, 15, 10, 5 and 0, so rows 1, 1, 2, 5 and 5 give 20 + 20 + 15 + 0 + 0 = 55.
        answerAll(track, 1, 1, 2, 5, 5);
        ActScoreActivity trackScore = score(shadowOf(track).getNextStartedActivity());
        assertEquals("55", text(trackScore, R.id.act_score_score));
        // 55 lies below the TRACK score of 75, which scoreBandsFollowEachTest already shows as
        // uncontrolled.
        assertEquals("未控制", text(trackScore, R.id.act_score_status));

        // The count is exactly 2 because this phone made only the C-ACT and TRACK saves; anyMatch
        // allows them to be stored in either order.
        TestServer.await(() -> TestServer.get().records(phone, "act").size() == 2);
        List<JsonObject> acts = TestServer.get().records(phone, "act");
        assertTrue(acts.stream().anyMatch(a -> a.get("type").getAsString().equals("2")
                && a.get("scores").getAsString().equals("27")));
        assertTrue(acts.stream().anyMatch(a -> a.get("type").getAsString().equals("3")
                && a.get("scores").getAsString().equals("55")));
    }

    @Test
    public void aGuestIsSentToLoginFirst() {
        ActEnterActivity enter = screens.open(ActEnterActivity.class,
                new Intent(app, ActEnterActivity.class).putExtra("postid", ""));
        // No one signed in in this test, so the entry screen shows its login prompt.
        assertEquals("请登录", text(enter, R.id.login_tips_text));
        // The login screen is started only after a delay, and 300 ms of looper time lets that
        // start come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent login = shadowOf(enter).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default of -1 separates an extra set to 0 from a missing extra.
        assertEquals(0, login.getIntExtra("extra_enter_type", -1));
    }

    /** What ActTestActivity and the consult room pass: time, score, type "1"/"2"/"3", answers. */
    private String statusFor(String type, String score) {
        // A bare Activity plays the caller, so ActScoreActivity.launch is checked without going
        // through the test screen.
        Activity caller = screens.open(Activity.class, new Intent(app, Activity.class));
        // Only the score and type vary between calls; the date, answers and other arguments stay
        // fixed.
        ActScoreActivity.launch(caller, "2024-05-01", score, type, true, "", "1,1,1,1,1", 1);
        return text(score(shadowOf(caller).getNextStartedActivity()), R.id.act_score_status);
    }

    @Test
    public void scoreBandsFollowEachTest() {
        // ACT as tested: 19 uncontrolled, 24 partly controlled, 25 fully controlled.
        assertEquals("未控制", statusFor("1", "19"));
        assertEquals("部分控制", statusFor("1", "24"));
        assertEquals("完全控制", statusFor("1", "25"));
        // C-ACT: 19 uncontrolled, 20 to 22 partly controlled, 23 fully controlled, so its bands
        // sit lower than the ACT's.
        assertEquals("未控制", statusFor("2", "19"));
        assertEquals("部分控制", statusFor("2", "20"));
        assertEquals("部分控制", statusFor("2", "22"));
        assertEquals("完全控制", statusFor("2", "23"));
        // TRACK: 75 uncontrolled and 80 fully controlled.
        assertEquals("未控制", statusFor("3", "75"));
        assertEquals("完全控制", statusFor("3", "80"));
        // No score yet: the screen offers the test instead.
        assertEquals("暂无评估", statusFor("1", ""));
    }
}
