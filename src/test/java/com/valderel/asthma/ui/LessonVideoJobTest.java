/*
 * Covers the lesson and course video screens: a banner lesson shown in a WebView and shared, a
 * course replay's slides and comments, a course with no recording, replay comment paging, and the
 * consult video player. Comments are created through ApiClient by the comment helper, which waits
 * for the callback and fails unless the server reports errorCode "0". openReplay opens the replay
 * screen for a course id. Once a page of comments is full, the replay list gets a footer. The
 * comments helper then unwraps the HeaderViewListAdapter, so counts and rows refer only to
 * comments.
 */
package com.valderel.asthma.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.TopShareData;
import com.valderel.asthma.view.MyJCVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The banner lesson video, the course replay with slides and comments, and the video player; then
 * the replay's comment paging.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonVideoJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Works on any root view, so it reads list rows and included title bars as well as whole
     * screens.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void comment(String courseId, String content) {
        // Carries the response body from the callback to the polling wait; a response with a null
        // body leaves it null, so the wait runs until TestServer.await gives up.
        AtomicReference<CommonData> sent = new AtomicReference<>();
        // As CoursePlayActivity publishes a comment.
        ApiClient.getInstance(app).sendCourseComment(courseId, content, new Callback<CommonData>() {
            @Override
            public void onResponse(Call<CommonData> call, Response<CommonData> response) {
                sent.set(response.body());
            }

            @Override
            public void onFailure(Call<CommonData> call, Throwable t) {
                // A failed request is rethrown as an AssertionError rather than leaving the
                // reference empty.
                throw new AssertionError(t);
            }
        });
        TestServer.await(() -> sent.get() != null);
        // Every comment must come back with errorCode "0", so a refused comment stops the test
        // here instead of showing up in later screen checks.
        assertEquals("0", sent.get().errorCode);
    }

    /**
     * setup() takes the screen through create, start and resume, so callers can wait on its views
     * straight away.
     */
    private CourseReplayActivity openReplay(String courseId) {
        // DoctorsCourseActivity, a finished course: CourseReplayActivity with "courseId".
        return Robolectric.buildActivity(CourseReplayActivity.class,
                new Intent(app, CourseReplayActivity.class).putExtra("courseId", courseId)).setup().get();
    }

    @Test
    public void aLessonBannerPlaysTheLessonPageAndSharesIt() {
        TopShareData share = new Gson().fromJson(
                "{\"url\":\"https://asthma.example/lesson/12\",\"title\":\"吸入装置\",\"desc\":\"用法\"}", TopShareData.class);
        // HomeFragment, banner 10013: the lesson id from appExtra and the banner's share data.
        Bundle bundle = new Bundle();
        bundle.putSerializable("shareExtra", share);
        bundle.putString("lessionId", "12");
        TopVideoContentActivity screen = Robolectric.buildActivity(TopVideoContentActivity.class,
                new Intent(app, TopVideoContentActivity.class).putExtras(bundle)).setup().get();

        WebView page = screen.findViewById(R.id.top_video_content_view);
        // Robolectric records the url a WebView was asked to load without loading it; the lesson
        // id 12 ends up as the page's id parameter.
        assertEquals("http://service.asthma.example/asthma-app/html/video_view.htm?id=12", shadowOf(page).getLastLoadedUrl());
        // The title is read from the share title bar included in the screen, not from the screen
        // root.
        assertEquals("教学视频", text(screen.findViewById(R.id.top_video_content_title), R.id.share_title_textView));

        screen.findViewById(R.id.share_title_btn).performClick();
        // The copy row puts the share data's url on the clipboard, not the page url loaded above.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_copy_relative).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://asthma.example/lesson/12", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aCourseReplayShowsItsSlidesAndTheComments() {
        TestServer.signIn("13970000561");
        // One comment is posted first, so the replay has at least one row and that row belongs to
        // this user.
        comment("3001", "讲得很清楚");

        CourseReplayActivity screen = openReplay("3001");
        TextView slideNumber = screen.findViewById(R.id.ppt_num_view);
        ListView comments = screen.findViewById(R.id.replay_comment_listView);
        // Waits for both the slide counter and the comments, because either may fill in after the
        // other.
        TestServer.await(() -> slideNumber.getText().length() > 0 && comments(comments).getCount() > 0);

        // "1/2" means the first of two slides.
        assertEquals("1/2", slideNumber.getText().toString());
        View row = comments(comments).getView(0, null, comments);
        assertEquals("讲得很清楚", text(row, R.id.course_play_item_content));
        assertEquals("用户0561", text(row, R.id.course_play_item_nickname));
        assertEquals("王立", text(screen.findViewById(R.id.replay_speakerInfo), R.id.course_header_speaker));

        // The arrows page through the slides.
        View next = screen.findViewById(R.id.next_ppt_img);
        View last = screen.findViewById(R.id.last_ppt_img);
        // On the first slide the back arrow is hidden.
        assertEquals(View.INVISIBLE, last.getVisibility());
        next.performClick();
        // The slide slides in; the next frame drawn shows where it came to rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = screen.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so the whole window is drawn; the canvas is
        // thrown away afterwards.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.replay_ppt_view)).getCurrentItem());
        assertEquals("2/2", slideNumber.getText().toString());
        // On the last of two slides the forward arrow hides and the back arrow shows.
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertEquals(View.VISIBLE, last.getVisibility());

        // Confirms the comment was stored on the server, not only shown in the list.
        List<JsonObject> stored = TestServer.get().records("13970000561", "courseComment");
        assertEquals("讲得很清楚", stored.get(0).get("content").getAsString());
    }

    @Test
    public void aCourseWithoutRecordingShowsTheNotYetVeil() {
        // Course 3002 has no recording; no sign-in is needed to open it.
        CourseReplayActivity screen = openReplay("3002");
        View veil = screen.findViewById(R.id.replay_no_start_relative);
        TestServer.await(() -> veil.getVisibility() == View.VISIBLE);
        // Play asks for the recording that is not there.
        ShadowToast.reset();
        screen.findViewById(R.id.replay_controller).findViewById(R.id.media_control_play_btn).performClick();
        assertEquals("暂无法播放", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replayCommentsComeInPagesOfTenAndTheNextPageIsAddedUnderTheFirst() {
        TestServer.signIn("13970000562");
        // Eleven comments is one more than a page of ten, so page 2 exists.
        for (int i = 1; i <= 11; i++) {
            comment("3001", "第" + i + "条");
        }
        // Counts every stored comment on course 3001, from any user. Other tests (such as the
        // slides test) may already have added some, so the expected count after paging is min(20,
        // stored) rather than a fixed 11.
        int stored = 0;
        for (JsonElement c : new JsonParser().parse(TestServer.get().storeJson()).getAsJsonObject()
                .getAsJsonObject("records").getAsJsonArray("courseComment")) {
            stored += "3001".equals(c.getAsJsonObject().get("courseId").getAsString()) ? 1 : 0;
        }
        CourseReplayActivity screen = openReplay("3001");
        ListView list = screen.findViewById(R.id.replay_comment_listView);
        TestServer.await(() -> comments(list).getCount() > 0);
        // The first page holds ten comments, newest first, so row 0 is the last one sent.
        assertEquals(10, comments(list).getCount());
        assertEquals("第11条", text(comments(list).getView(0, null, list), R.id.course_play_item_content));

        // A full page shows the list's "more" footer; a tap on it asks for page 2.
        HeaderViewListAdapter withFooter = (HeaderViewListAdapter) list.getAdapter();
        // The footer is the wrapping adapter's last item; its button asks for page 2.
        withFooter.getView(withFooter.getCount() - 1, null, list).findViewById(R.id.drop_down_list_footer_button).performClick();
        TestServer.await(() -> comments(list).getCount() > 10);
        assertEquals(Math.min(20, stored), comments(list).getCount());
        // Page one runs from comment 11 down to comment 2, so row 10, the first row of page 2, is
        // comment 1 whether or not older comments follow it.
        assertEquals("第1条", text(comments(list).getView(10, null, list), R.id.course_play_item_content));
    }

    private static ListAdapter comments(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Without a footer the list's adapter is returned as it is.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Test
    public void aConsultVideoOpensItsPlayerWithTheCover() {
        // Both urls point at the stub server's files, so the cover image loads from a live host.
        String video = TestServer.get().url() + "files/ref/page.html?video=1";
        String cover = TestServer.get().url() + "files/ref/pic.png";
        // MyVideoListActivity: ConsultVideoActivity.start(context, videoUrl, videoCover).
        ConsultVideoActivity screen = Robolectric.buildActivity(ConsultVideoActivity.class,
                new Intent(app, ConsultVideoActivity.class).putExtra("videoUrl", video).putExtra("videoPic", cover)).setup().get();
        MyJCVideoPlayer player = screen.findViewById(R.id.consult_video_player);
        ImageView thumb = player.thumbImageView;
        // The thumbnail gets a drawable only once the cover has loaded.
        TestServer.await(() -> thumb.getDrawable() != null);

        screen.findViewById(R.id.consult_video_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
