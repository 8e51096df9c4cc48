/*
 * Exercises the home tab of the main screen against the test server. Each test opens MainActivity
 * through ScreenSupport and works on one ListView: row 0 holds the banner ViewPager, rows 1 to 5
 * the menu entries, and row 5 the last test result. Clicks are checked by the intents the screen
 * starts. The result row is fed either by a saved record on the server or by events posted on
 * EventPost. After each test every opened screen is closed, so nothing carries into the next.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.ScreenCalls.api;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.GetActivityFromData;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.util.CacheKeys;
import com.valderel.asthma.util.DataCache;
import com.valderel.asthma.util.JsonUtil;
import com.valderel.asthma.util.PrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The home tab: the banner of promotions and where its pages lead, the
 * home menu, and the last test result shown on its row.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeScreens() {
        ScreenSupport.closeAll();
    }

    /** The home screen as the splash opens it; its tab is the first one. */
    private MainActivity home() {
        return ScreenSupport.open(MainActivity.class, new Intent(app, MainActivity.class));
    }

    private static ListView menu(MainActivity main) {
        return main.findViewById(R.id.home_new_listView);
    }

    /** Taps menu row N (1 = the first row under the banner). */
    private static void tapRow(MainActivity main, int row) {
        ListView list = menu(main);
        // Builds a fresh view for the row and clicks it, with the row number as its id; row 0 is
        // the banner.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static String startedBy(MainActivity main) {
        // Compared with class names, so it yields the class name of the next screen started.
        return ScreenSupport.next(main);
    }

    @Test
    public void theBannerShowsThePromotionsAndItsPagesOpenWhatTheyLinkTo() {
        // Obtains the test server before the screen opens and sends its first requests.
        TestServer.get();
        MainActivity main = home();
        ListView list = menu(main);
        // The banner pager is the first child of the view that row 0 builds.
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        // Four promotions arrive from the server; until then the pager has no adapter.
        TestServer.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A ViewPager keeps the current page and one neighbour on each side; at page 0 that is
        // pages 0 and 1, hence two children.
        assertEquals(2, pager.getChildCount());
        // The promotions are kept for the next start.
        String cached = DataCache.getNamedCache(app, CacheKeys.topActivityCache).getString(CacheKeys.SpKeys.topActivityKey);
        GetActivityFromData kept = (GetActivityFromData) JsonUtil.getInstance(app).fromJson(cached, GetActivityFromData.class);
        assertEquals(4, kept.activityList.size());

        // A web promotion opens its page; an app one with 10040 opens the device it sells.
        pager.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebUrlContentActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(kept.activityList.get(0).htmlUrl, web.getStringExtra("htmlUrl"));
        assertEquals("哮喘日记打卡", ((com.valderel.asthma.beans.TopShareData) web.getSerializableExtra("shareExtra")).getTitle());
        pager.getChildAt(1).performClick();
        Intent device = shadowOf(main).getNextStartedActivity();
        assertEquals(DevDetailsActivity.class.getName(), device.getComponent().getClassName());
        assertEquals(kept.activityList.get(1).productId, device.getStringExtra("productId"));
        // 10013 opens the lesson video its extra names, 10099 the feedback (pages 3 and 4, made as the banner turns).
        ((View) pager.getAdapter().instantiateItem(pager, 2)).performClick();
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("lessionId"));
        ((View) pager.getAdapter().instantiateItem(pager, 3)).performClick();
        assertEquals(FeedbackActivity.class.getName(), startedBy(main));
    }

    @Test
    public void theMenuRowsOpenTheWikiVideosCoursesInhalerVideoAndTheTest() {
        TestServer.get();
        MainActivity main = home();
        ListView list = menu(main);
        // Row 1 is the first menu entry, right under the banner.
        assertEquals("哮喘百科", ScreenSupport.text(list.getAdapter().getView(1, null, list), R.id.home_new_item_text));
        tapRow(main, 1);
        Intent wiki = shadowOf(main).getNextStartedActivity();
        assertEquals(AsthmaWikiListActivity.class.getName(), wiki.getComponent().getClassName());
        // The default 0 makes a missing extra fail.
        assertEquals(1, wiki.getIntExtra("wikiType", 0));
        tapRow(main, 2);
        assertEquals(VideoTeachActivity.class.getName(), startedBy(main));
        tapRow(main, 3);
        assertEquals(DoctorsCourseActivity.class.getName(), startedBy(main));
        tapRow(main, 4);
        assertEquals(DrugVideoActivity.class.getName(), startedBy(main));
        // With no test taken yet the row shows no score and opens the test.
        assertEquals(View.GONE, list.getAdapter().getView(5, null, list).findViewById(R.id.home_item_act_ll).getVisibility());
        tapRow(main, 5);
        assertEquals(ActEnterActivity.class.getName(), startedBy(main));
    }

    @Test
    public void theLastTestOnTheServerShowsOnTheHomeAndOpensItsScore() {
        String phone = "13912120101";
        ScreenSupport.signInAs(phone);
        // A C-ACT taken earlier, as the test screen saves it.
        ScreenCalls.<CommonData>call(cb -> api().saveAct("2", "20", "", "4,4,4,4,4", "60", cb));
        // The server's copy supplies createdAt for the date check at the end.
        JsonObject saved = TestServer.get().records(phone, "act").get(0);

        MainActivity main = home();
        ListView list = menu(main);
        // The home screen stores the fetched score in act_score; waiting on it means the reply has
        // been handled.
        TestServer.await(() -> "20".equals(PrefsUtil.get(app, "act_score", "")));
        // Idling runs pending main-thread work before the row is rebuilt.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getAdapter().getView(5, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.home_item_act_ll).getVisibility());
        assertEquals("20分", ScreenSupport.text(row, R.id.home_item_act_scro_ll));
        // A score of 20 on a C-ACT falls in the 20 to 22 band, the middle level.
        assertEquals("部分控制", ScreenSupport.text(row, R.id.home_item_act_tips_ll));

        tapRow(main, 5);
        Intent score = shadowOf(main).getNextStartedActivity();
        assertEquals(ActScoreActivity.class.getName(), score.getComponent().getClassName());
        assertEquals("20", score.getStringExtra("scoreNum"));
        assertEquals("2", score.getStringExtra("actType"));
        assertEquals("4,4,4,4,4", score.getStringExtra("actAnswers"));
        // The score screen gets only the first ten characters of the server's createdAt.
        assertEquals(saved.get("createdAt").getAsString().substring(0, 10), score.getStringExtra("timeStr"));
    }

    @Test
    public void theTestRowNamesTheControlLevelOfEachTestKind() {
        MainActivity main = home();
        ListView list = menu(main);
        // No server here: each result reaches the home screen as an event posted through
        // EventPost.
        EventPost bus = new EventPost();
        // {type, score, shown level}: ACT below 20, 20 to 24, 25; C-ACT to 19, 20 to 22, above 22
        // (as the score screens tell them); TRACK below 80 and from 80.
        String[][] cases = {{"1", "19", "未控制"}, {"1", "20", "部分控制"}, {"1", "24", "部分控制"}, {"1", "25", "完全控制"},
                {"2", "19", "未控制"}, {"2", "20", "部分控制"}, {"2", "22", "部分控制"}, {"2", "23", "完全控制"},
                {"3", "79", "未控制"}, {"3", "80", "完全控制"}};
        for (String[] c : cases) {
            // Score first, then type: c[1] is the score and c[0] the type.
            bus.postHomeMenuResearchEvent(Integer.parseInt(c[1]), Integer.parseInt(c[0]), "");
            View row = list.getAdapter().getView(5, null, list);
            // The message names the failing case, for example 2/22, which must show the middle
            // level.
            assertEquals(c[0] + "/" + c[1], c[2], ScreenSupport.text(row, R.id.home_item_act_tips_ll));
            assertEquals(c[1] + "分", ScreenSupport.text(row, R.id.home_item_act_scro_ll));
        }
        // A logout posts -1: the row shows no result.
        bus.postHomeMenuResearchEvent(-1, -1, "");
        // With no result the score block is hidden again, even after a result was shown.
        assertEquals(View.GONE, list.getAdapter().getView(5, null, list).findViewById(R.id.home_item_act_ll).getVisibility());
    }
}
