/*
 * Robolectric tests for three content areas: teaching videos, doctors' courses with a live course,
 * and the wiki. Each test signs in, opens a list screen with a plain intent, waits for the rows
 * the TestServer stub serves, and opens an item from it. Likes and shares are checked twice: the
 * count on the screen rises by one at the tap, and the server then holds a matching record for the
 * phone. count reads the number shown on a like or share button.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.ScreenCalls.api;
import static com.valderel.asthma.ui.ScreenSupport.open;
import static com.valderel.asthma.ui.ScreenSupport.row;
import static com.valderel.asthma.ui.ScreenSupport.rowWith;
import static com.valderel.asthma.ui.ScreenSupport.rows;
import static com.valderel.asthma.ui.ScreenSupport.signInAs;
import static com.valderel.asthma.ui.ScreenSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valderel.asthma.AppConstants;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.beans.CommonData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Teaching videos, doctors' courses and a live course, and the wiki. */
@RunWith(RobolectricTestRunner.class)
public class CourseVideoWikiJobTest {

    /**
     * The Robolectric application; the tests build plain intents and read the clipboard from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeScreens() {
        // Runs after every test and hands screen cleanup to ScreenSupport.closeAll.
        ScreenSupport.closeAll();
    }

    /**
     * Parses the tc_count_view text as an int; text that is not a whole number makes parseInt
     * throw.
     */
    private static int count(View thumb) {
        return Integer.parseInt(text(thumb, R.id.tc_count_view));
    }

    @Test
    public void aTeachingVideoPlaysAndCountsItsLikeAndShare() {
        String phone = "13911000531";
        signInAs(phone);
        // The home menu opens the list with a plain intent.
        VideoTeachActivity teach = open(VideoTeachActivity.class, new Intent(app, VideoTeachActivity.class));
        ListView list = teach.findViewById(R.id.video_teach_gridView);
        // The server offers two teaching videos.
        TestServer.await(() -> rows(list).getCount() == 2);
        assertEquals("教学视频", text(teach.findViewById(R.id.video_teach_title), R.id.title_noBtn_textView));

        list.performItemClick(row(list, 0), 0, 0);
        Intent play = shadowOf(teach).getNextStartedActivity();
        // The video's title travels to the player as an intent extra.
        assertEquals("准纳器使用方法", play.getStringExtra(AppConstants.KEY_VIDEO_TITLE));
        VideoContentActivity video = open(VideoContentActivity.class, play);
        assertEquals("准纳器使用方法", text(video.findViewById(R.id.video_content_title), R.id.video_content_title_textView));
        WebView page = video.findViewById(R.id.video_content_view);
        // The WebView's last load may be a javascript: call rather than the page, so either is
        // accepted.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("javascript:")
                || shadowOf(page).getLastLoadedUrl().endsWith("/files/ref/page.html?video=1"));

        View like = video.findViewById(R.id.bottom_like_view);
        // The player's starting like count comes from the zanNum extra, which the button must
        // match before the tap.
        int likes = Integer.parseInt(play.getStringExtra("zanNum"));
        assertEquals(likes, count(like));
        like.performClick();
        assertEquals(likes + 1, count(like));
        // The like is also stored as one videoZan record for this phone.
        TestServer.await(() -> TestServer.get().records(phone, "videoZan").size() == 1);

        View share = video.findViewById(R.id.bottom_share_view);
        int shares = count(share);
        share.performClick();
        // Sharing through the wx option counts the share on screen at once; the server's
        // videoShare record is awaited after.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wx_relative).performClick();
        assertEquals(shares + 1, count(share));
        TestServer.await(() -> TestServer.get().records(phone, "videoShare").size() == 1);
    }

    @Test
    public void theCourseListOpensItsCoursesAndALiveCourseTakesComments() {
        String phone = "13911000551";
        signInAs(phone);
        // The home menu opens the list with a plain intent.
        DoctorsCourseActivity courses = open(DoctorsCourseActivity.class, new Intent(app, DoctorsCourseActivity.class));
        ListView list = courses.findViewById(R.id.doctors_listView);
        // The server offers two courses.
        TestServer.await(() -> rows(list).getCount() == 2);
        // Every row after the first opens its replay.
        View second = row(list, 1);
        assertEquals("哮喘的日常管理", text(second, R.id.doctors_course_item_sub_title));
        second.findViewById(R.id.doctors_course_item_enter_btn).performClick();
        Intent replay = shadowOf(courses).getNextStartedActivity();
        assertEquals(CourseReplayActivity.class.getName(), replay.getComponent().getClassName());
        // The second row is course 3001 and opens its replay.
        assertEquals("3001", replay.getStringExtra("courseId"));
        View first = row(list, 0);
        assertEquals("正确使用吸入装置", text(first, R.id.doctors_course_subject_text));
        assertEquals("开课时间：2030-06-01 19:00", text(first, R.id.doctors_course_sub_time_text));
        assertEquals("讲师：陈敏", text(first, R.id.doctors_course_speaker_text));
        // The first course has not started, so its status reads 未开始.
        assertEquals("未开始", text(first, R.id.doctors_course_sub_status));

        // Seeds a comment on course 3002 before the live screen opens, so it is there on the first
        // load.
        ScreenCalls.<CommonData>call(cb -> api().sendCourseComment("3002", "有回放吗？", cb));
        // The first row, a course that has not begun, opens the live screen.
        first.findViewById(R.id.doctors_course_enter_btn).performClick();
        Intent play = shadowOf(courses).getNextStartedActivity();
        assertEquals(CoursePlayActivity.class.getName(), play.getComponent().getClassName());
        CoursePlayActivity live = open(CoursePlayActivity.class, play);
        View speaker = live.findViewById(R.id.course_play_speakerInfo);
        // The speaker's name comes from the course load.
        TestServer.await(() -> "陈敏".equals(text(speaker, R.id.course_header_speaker)));
        // Waits for the countdown to include 天, its day unit, as the course start is still days
        // away.
        TestServer.await(() -> text(live.getWindow().getDecorView(), R.id.course_no_start_playCountdown).contains("天"));
        assertEquals(View.VISIBLE, live.findViewById(R.id.course_no_start_relative).getVisibility());

        ListView comments = live.findViewById(R.id.course_play_comment_listView);
        TestServer.await(() -> rowWith(comments, R.id.course_play_item_content, "有回放吗？") >= 0);
        // Waits for all pending answers, so the single row below holds even after every load has
        // been answered.
        ScreenSupport.awaitAnswers();
        assertEquals(1, rows(comments).getCount());   // loaded once, not once a request

        ((EditText) live.findViewById(R.id.course_play_content_edit)).setText("几点开始？");
        live.findViewById(R.id.course_play_comment_publish_btn).performClick();
        TestServer.await(() -> rowWith(comments, R.id.course_play_item_content, "几点开始？") >= 0);
        // The comment box is cleared after a send.
        assertEquals("", ((EditText) live.findViewById(R.id.course_play_content_edit)).getText().toString());
        List<JsonObject> stored = TestServer.get().records(phone, "courseComment");
        // Index 1, because the seeded comment is this phone's record 0.
        assertEquals("3002", stored.get(1).get("courseId").getAsString());
        assertEquals("几点开始？", stored.get(1).get("content").getAsString());

        live.findViewById(R.id.share_title_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_copy_relative).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied live link names course 3002.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/files/ref/page.html?live=3002"));
    }

    @Test
    public void aWikiArticleOpensFromTheListAndCountsItsLikeAndShare() {
        String phone = "13911000591";
        signInAs(phone);
        // The home menu opens the list of wiki type 1.
        AsthmaWikiListActivity wiki = open(AsthmaWikiListActivity.class,
                new Intent(app, AsthmaWikiListActivity.class).putExtra("wikiType", 1));
        ListView list = wiki.findViewById(R.id.asthma_wikiList_listView);
        TestServer.await(() -> rows(list).getCount() == 1);
        View item = row(list, 0);
        assertEquals("什么是哮喘", text(item, R.id.baiKe_item_title));
        assertEquals("基础知识", text(item, R.id.baiKe_item_type_text));
        // The like count shown on the list row is the baseline the article's button must match.
        int likes = Integer.parseInt(text(item, R.id.baiKe_like_count_view));

        list.performItemClick(item, 0, 0);
        Intent read = shadowOf(wiki).getNextStartedActivity();
        // The row passes its article id, 2001, as wikiId.
        assertEquals("2001", read.getStringExtra("wikiId"));
        WikiWebViewActivity article = open(WikiWebViewActivity.class, read);
        View title = article.findViewById(R.id.wiki_title);
        TestServer.await(() -> "什么是哮喘".equals(text(title, R.id.share_title_textView)));
        WebView page = article.findViewById(R.id.wiki_web);
        // The article page is loaded with the same id.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/files/ref/page.html?wiki=2001"));

        View like = article.findViewById(R.id.bottom_like_view);
        assertEquals(likes, count(like));
        like.performClick();
        assertEquals(likes + 1, count(like));
        // The list's row follows the article.
        assertEquals(String.valueOf(likes + 1), text(row(list, 0), R.id.baiKe_like_count_view));
        TestServer.await(() -> TestServer.get().records(phone, "wikiZan").size() == 1);

        View share = article.findViewById(R.id.bottom_share_view);
        int shares = count(share);
        share.performClick();
        // This share goes through the circle option, and its record keeps the article's wikiId.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_circle_relative).performClick();
        assertEquals(shares + 1, count(share));
        TestServer.await(() -> TestServer.get().records(phone, "wikiShare").size() == 1);
        assertEquals("2001", TestServer.get().records(phone, "wikiShare").get(0).get("wikiId").getAsString());
    }
}
