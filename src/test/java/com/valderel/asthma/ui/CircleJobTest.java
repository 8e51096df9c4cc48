/*
 * Robolectric tests that drive the community screens against the TestServer stub and check each
 * action on screen and in the server's stored records. Each test signs in by phone number and
 * seeds posts or comments through the api with ScreenCalls.call. It then opens a tab or activity
 * through ScreenSupport, taps views, and uses TestServer.await to wait until the server's records
 * and the views agree. The helpers post, comment, likes and userId all act as, or read records
 * for, whichever phone is signed in, so a test switches users with signInAs before each step it
 * performs as someone else. ScreenSupport.closeAll runs after every test.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.ScreenCalls.api;
import static com.valderel.asthma.ui.ScreenCalls.call;
import static com.valderel.asthma.ui.ScreenSupport.awaitField;
import static com.valderel.asthma.ui.ScreenSupport.next;
import static com.valderel.asthma.ui.ScreenSupport.open;
import static com.valderel.asthma.ui.ScreenSupport.openTab;
import static com.valderel.asthma.ui.ScreenSupport.photo;
import static com.valderel.asthma.ui.ScreenSupport.pickPhotos;
import static com.valderel.asthma.ui.ScreenSupport.row;
import static com.valderel.asthma.ui.ScreenSupport.rowWith;
import static com.valderel.asthma.ui.ScreenSupport.rows;
import static com.valderel.asthma.ui.ScreenSupport.signInAs;
import static com.valderel.asthma.ui.ScreenSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.valderel.asthma.AppConstants;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.beans.CircleListData;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.fragment.CircleFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The community tab: the feed and its likes, a post's detail, publishing with
 * photos, comment notifications, my posts and replies, another user's posts.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleJobTest {

    /**
     * The Robolectric application, used here to build plain intents, reach the clipboard and grant
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test and hands all screen cleanup to ScreenSupport.closeAll.
     */
    @After
    public void closeScreens() {
        ScreenSupport.closeAll();
    }

    /**
     * Publishes as the signed-in user; phone only chooses whose records are read, so it must be
     * the phone signed in at that moment. The id returned is that of the last post record stored
     * for the phone.
     */
    private static String post(String phone, String content) {
        // The records are read on the very next line, so this call has to have reached the server
        // by then.
        ScreenCalls.<CommonData>call(cb -> api().publishCirclePost(content, "", "2", cb));
        // With one post per author in these tests, the last record is the post just made.
        List<JsonObject> posts = TestServer.get().records(phone, "post");
        return posts.get(posts.size() - 1).get("id").getAsString();
    }

    /**
     * The test of a post's detail checks that such a comment is stored with isComment "1" and an
     * empty commentTargetId, matching the "" and "1" passed here.
     */
    private static void comment(String postId, String content) {
        // As the post's detail sends a comment on the post itself.
        ScreenCalls.<CommonData>call(cb -> api().sendCircleComment(postId, "", "1", content, cb));
    }

    /**
     * Reads the zanUsers array of the author's first stored post. Each test's author posts once,
     * so index 0 is that post.
     */
    private static JsonArray likes(String author) {
        return TestServer.get().records(author, "post").get(0).getAsJsonArray("zanUsers");
    }

    /**
     * The userId the server assigned to that phone's account; likes and profile extras carry it.
     */
    private static String userId(String phone) {
        return TestServer.get().user(phone).get("userId").getAsString();
    }

    /** The feed tab, once it shows the post with that text; the index of its row. */
    private static int openFeedAt(CircleFragment[] feed, String content) {
        feed[0] = openTab(new CircleFragment(), "menu_patient_bbs");
        ListView list = feed[0].getView().findViewById(R.id.circle_listView);
        TestServer.await(() -> rowWith(list, R.id.circle_content, content) >= 0);
        return rowWith(list, R.id.circle_content, content);
    }

    @Test
    public void theFeedShowsAPostAndALikeCountsAtOnceAndOnTheServer() {
        // The post comes from 0471 and the like from 0472, so the like is another user's and lands
        // on 0471's record.
        signInAs("13911000471");
        post("13911000471", "今天跑步没有喘");
        signInAs("13911000472");

        CircleFragment[] feed = new CircleFragment[1];
        int at = openFeedAt(feed, "今天跑步没有喘");
        View post = row(feed[0].getView().findViewById(R.id.circle_listView), at);
        // The server's default nickname is 用户 plus the phone's last four digits, so 13911000471
        // gives 用户0471.
        assertEquals("用户0471", text(post, R.id.circle_nickname));
        TextView like = post.findViewById(R.id.circle_like_view);
        assertEquals("0 鼓励", like.getText().toString());
        assertEquals("0 评论", text(post, R.id.circle_comment_view));

        // A like count the server leaves empty counts as none.
        ReflectionHelpers.<List<CircleListData>>getField(feed[0], "circleList").get(at).zanNum = "";
        // The count reads 1 鼓励 right after the tap, before the server has answered; only the
        // stored like is awaited.
        like.performClick();
        assertEquals("1 鼓励", like.getText().toString());
        TestServer.await(() -> likes("13911000471").size() == 1);
        // The stored like is the liker's userId, not the author's.
        assertEquals(new JsonPrimitive(userId("13911000472")), likes("13911000471").get(0));

        // The operator's item above the feed, an H5 one, opens its page.
        ListView list = feed[0].getView().findViewById(R.id.circle_listView);
        // Builds adapter row 0, the header, directly, because row() indexes posts only.
        list.getAdapter().getView(0, null, list).findViewById(R.id.patient_header_activity).performClick();
        // next gives the class name of the next activity the feed's activity started.
        assertEquals(OtherWebContentActivity.class.getName(), next(feed[0].getActivity()));
    }

    @Test
    public void aPostsDetailTakesACommentALikeAndSharesItsLink() throws Exception {
        signInAs("13911000481");
        String postId = post("13911000481", "换了吸入装置，效果不错");
        signInAs("13911000482");

        CircleFragment[] feed = new CircleFragment[1];
        int at = openFeedAt(feed, "换了吸入装置，效果不错");
        ListView list = feed[0].getView().findViewById(R.id.circle_listView);
        // The feed's header is row 0 of the list.
        list.performItemClick(list.getAdapter().getView(at + 1, null, list), at + 1, at + 1);
        // The detail gets the post id under consultIdExtra; the clipboard check at the end expects
        // the same id.
        Intent open = shadowOf(feed[0].getActivity()).getNextStartedActivity();
        assertEquals(postId, open.getStringExtra(CircleDetailActivity.consultIdExtra));
        CircleDetailActivity detail = open(CircleDetailActivity.class, open);
        ListView comments = detail.findViewById(R.id.circle_comment_list);
        // The comment list's row 0 is the post header; comments follow it.
        View header = comments.getAdapter().getView(0, null, comments);
        // The header fills in once the detail has loaded the post.
        TestServer.await(() -> "换了吸入装置，效果不错".equals(text(header, R.id.circle_detail_content)));

        detail.findViewById(R.id.circle_comment_show_layout).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        View send = box.findViewById(R.id.circle_comment_send_btn);
        // Send stays disabled while the comment box is empty.
        assertFalse(send.isEnabled());
        ((EditText) box.findViewById(R.id.circle_comment_edit)).setText("哪个牌子的？");
        send.performClick();
        // rows counts comments only, not the header, so one comment gives 1.
        TestServer.await(() -> rows(comments).getCount() == 1);
        assertEquals("哪个牌子的？", text(row(comments, 0), R.id.circle_comment_item_comment_text));
        JsonObject stored = TestServer.get().records("13911000482", "comment").get(0);
        // The stored comment points at the post through consultId.
        assertEquals(postId, stored.get("consultId").getAsString());
        assertEquals("哪个牌子的？", stored.get("content").getAsString());
        // A tap on my own comment opens no reply; the comment bar then comments on the post again.
        box.dismiss();
        // Idles the main looper so the dismissal is carried out before the item is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is the first comment, because the header holds position 0.
        comments.performItemClick(row(comments, 0), 1, 1);
        assertFalse(box.isShowing());
        // The same dialog object comes back, so box and send still refer to its views.
        detail.findViewById(R.id.circle_comment_show_layout).performClick();
        ((EditText) box.findViewById(R.id.circle_comment_edit)).setText("用了多久？");
        Thread.sleep(1100);   // the send button takes one tap a second
        send.performClick();
        TestServer.await(() -> ScreenCalls.record("13911000482", "comment", "content", "用了多久？") != null);
        JsonObject again = ScreenCalls.record("13911000482", "comment", "content", "用了多久？");
        // After the tap on my own comment, the bar still sends a comment on the post, with no
        // target, rather than a reply.
        assertEquals("1", again.get("isComment").getAsString());
        assertEquals("", again.get("commentTargetId").getAsString());

        header.findViewById(R.id.circle_detail_like_view).performClick();
        // The header's count moves to 1 at once, and the server's like is then awaited.
        assertEquals("1 鼓励", text(header, R.id.circle_detail_like_view));
        TestServer.await(() -> likes("13911000481").size() == 1);

        detail.findViewById(R.id.share_title_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_copy_relative).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied share link ends with the post id as its consultId parameter.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("&consultId=" + postId));
    }

    @Test
    public void aPostGoesOutWithBothItsPhotos() throws Exception {
        String phone = "13911000491";
        signInAs(phone);
        // Logging out leaves a guest on this phone, whose account already exists on the server.
        ScreenCalls.<CommonData>call(cb -> api().logout(cb));   // then logged out: a guest on this phone
        // Deleting the local user rows as well leaves the app no stored user.
        DataSupport.deleteAll(UserInfoDbModel.class);
        // Storage and camera permissions are granted before the photo grid is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        CircleFragment feed = openTab(new CircleFragment(), "menu_patient_bbs");
        feed.getView().findViewById(R.id.circle_ask_question).performClick();
        Intent open = shadowOf(feed.getActivity()).getNextStartedActivity();
        // The ask button opens the publish screen with publish type "2", which the server later
        // stores as submitType.
        assertEquals("2", open.getStringExtra(AppConstants.PUBLISH_TYPE));

        CirclePublishActivity screen = open(CirclePublishActivity.class, open);
        View send = screen.findViewById(R.id.publish_title_btn);
        // Send is disabled while there is no content.
        assertFalse(send.isEnabled());
        GridView photos = screen.findViewById(R.id.circle_publish_photos_grid_view);
        // Tapping grid cell 0 starts the photo pick that pickPhotos answers.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        pickPhotos(screen, photo("run1.png"), photo("run2.png", Color.rgb(255, 138, 61)));
        // The grid holds one cell more than the photos picked: two photos give 3.
        assertEquals(3, photos.getAdapter().getCount());
        ((EditText) screen.findViewById(R.id.circle_publish_content)).setText("第一次参加哮喘跑团");
        // The guest logs in from the send button and comes back to the post.
        send.performClick();
        // For a guest, the send button opens the login screen instead of publishing.
        assertEquals(LoginActivity.class.getName(), next(screen));
        ScreenSupport.logInOnScreen(phone);
        // The upload token appears in the screen's qiniuToken field only after login.
        awaitField(screen, "qiniuToken");
        // The upload host refuses a stale token; a second tap sends both photos again.
        String token = ReflectionHelpers.getField(screen, "qiniuToken");
        // Keeps the token from its first colon onward and puts "stale" in front of that: "abc:xyz"
        // becomes "stale:xyz".
        ReflectionHelpers.setField(screen, "qiniuToken", "stale" + token.substring(token.indexOf(':')));
        send.performClick();
        // The failed upload re-enables send, and that is what the wait detects.
        TestServer.await(send::isEnabled);
        ReflectionHelpers.setField(screen, "qiniuToken", token);
        // With the real token back, the second tap uploads both photos again and publishes.
        send.performClick();
        TestServer.await(screen::isFinishing);

        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The publish screen returns RESULT_OK to the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JsonObject stored = TestServer.get().records(phone, "post").get(0);
        assertEquals("第一次参加哮喘跑团", stored.get("content").getAsString());
        assertEquals("2", stored.get("submitType").getAsString());
        // One address a photo, joined by commas, each an upload the server holds.
        String[] urls = stored.get("picUrls").getAsString().split(",");
        assertEquals(2, urls.length);
        JsonArray files = new JsonParser().parse(TestServer.get().storeJson()).getAsJsonObject().getAsJsonArray("files");
        for (String url : urls) {
            assertTrue(url, url.startsWith("https://images.example/valderel/pro/img/android/"));
            // The key checked against the store's files is the URL minus the image host:
            // .../valderel/pro/img/android/x gives valderel/pro/img/android/x.
            assertTrue(url, files.contains(new JsonPrimitive(url.substring("https://images.example/".length()))));
        }
    }

    @Test
    public void aCommentOnMyPostShowsInMyMessagesAndOpensThePost() {
        signInAs("13911000501");
        String postId = post("13911000501", "雾化后好多了");
        signInAs("13911000502");
        // 0502 comments on 0501's post, then 0501 signs back in to read the message.
        comment(postId, "祝早日康复");
        signInAs("13911000501");

        // The feed's message line opens the list with a plain intent.
        CircleMessageActivity messages = open(CircleMessageActivity.class,
                new Intent(app, CircleMessageActivity.class));
        ListView list = messages.findViewById(R.id.circle_message_listView);
        // The single message is 0502's comment.
        TestServer.await(() -> rows(list).getCount() == 1);
        assertEquals("消息列表", text(messages.findViewById(R.id.circle_message_title), R.id.title_textView));
        View message = row(list, 0);
        assertEquals("用户0502", text(message, R.id.circle_msg_item_nickname));
        assertEquals("祝早日康复", text(message, R.id.circle_msg_item_content));
        // The empty-list view hides once a message is shown.
        assertEquals(View.GONE, messages.findViewById(R.id.circle_no_message_view).getVisibility());

        list.performItemClick(message, 0, 0);
        Intent open = shadowOf(messages).getNextStartedActivity();
        assertEquals(CircleDetailActivity.class.getName(), open.getComponent().getClassName());
        // Tapping a message opens the detail of the post commented on, identified by its id.
        assertEquals(postId, open.getStringExtra(CircleDetailActivity.consultIdExtra));
    }

    @Test
    public void myCentreCountsAndListsMyPostsAndMyReplies() {
        String phone = "13911000511";
        signInAs(phone);
        String postId = post(phone, "记录一下今天的峰流速");
        // The author comments on their own post, so the centre counts one post and one reply.
        comment(postId, "晚上再测一次");

        // The feed's user name opens it with a plain intent.
        PersonalCenterActivity centre = open(PersonalCenterActivity.class,
                new Intent(app, PersonalCenterActivity.class));
        TextView posts = centre.findViewById(R.id.personal_center_posts_down_text);
        TextView replies = centre.findViewById(R.id.personal_center_replay_down_text);
        // contentEquals compares with the CharSequence as shown, so both counts must read 1.
        TestServer.await(() -> "1".contentEquals(posts.getText()) && "1".contentEquals(replies.getText()));
        assertEquals("用户0511", text(centre.getWindow().getDecorView(), R.id.personal_center_nickname));

        ListView postList = centre.findViewById(R.id.posts_listView);
        TestServer.await(() -> rows(postList).getCount() == 1);
        View mine = row(postList, 0);
        assertEquals("记录一下今天的峰流速", text(mine, R.id.circle_content));
        mine.findViewById(R.id.circle_like_view).performClick();
        // Liking from the centre's list updates the row at once, and the server's like is then
        // awaited.
        assertEquals("1 鼓励", text(mine, R.id.circle_like_view));
        TestServer.await(() -> likes(phone).size() == 1);

        centre.findViewById(R.id.personal_center_my_replay).performClick();
        // Tapping the replies tab marks it selected.
        assertTrue(centre.findViewById(R.id.personal_center_my_replay).isSelected());
        // The null check covers the time before the reply list is in the view tree.
        TestServer.await(() -> centre.findViewById(R.id.reply_listView) != null
                && rows(centre.<ListView>findViewById(R.id.reply_listView)).getCount() == 1);
        ListView replyList = centre.findViewById(R.id.reply_listView);
        assertEquals("晚上再测一次", text(row(replyList, 0), R.id.circle_comment_item_comment_text));

        centre.findViewById(R.id.personal_center_setting_btn).performClick();
        // Each entry in the centre opens its own screen: settings, the user display and orders.
        assertEquals(SettingActivity.class.getName(), next(centre));
        centre.findViewById(R.id.personal_center_avatar_rl).performClick();
        assertEquals(UserDisplayActivity.class.getName(), next(centre));
        centre.findViewById(R.id.personal_center_order_manager).performClick();
        assertEquals(MyOrderSelectActivity.class.getName(), next(centre));
    }

    @Test
    public void anotherUsersPageShowsTheirPostsAndOpensTheirProfile() {
        signInAs("13911000521");
        post("13911000521", "今天测了峰速，480");
        signInAs("13911000522");

        CircleFragment[] feed = new CircleFragment[1];
        int at = openFeedAt(feed, "今天测了峰速，480");
        // The avatar and nickname area of a feed row opens the poster's page.
        row(feed[0].getView().findViewById(R.id.circle_listView), at).findViewById(R.id.circle_avatar_nickname)
                .performClick();
        Intent open = shadowOf(feed[0].getActivity()).getNextStartedActivity();
        assertEquals(OtherUserDetailActivity.class.getName(), open.getComponent().getClassName());

        OtherUserDetailActivity page = open(OtherUserDetailActivity.class, open);
        // The page title is the poster's nickname.
        assertEquals("用户0521", text(page.getWindow().getDecorView(), R.id.other_user_title_textView));
        TextView posts = page.findViewById(R.id.other_user_posts_down_text);
        TestServer.await(() -> "1".contentEquals(posts.getText()));
        ListView postList = page.findViewById(R.id.posts_listView);
        TestServer.await(() -> rows(postList).getCount() == 1);
        assertEquals("今天测了峰速，480", text(row(postList, 0), R.id.circle_content));

        // No replies: the replies tab shows its empty picture.
        page.findViewById(R.id.other_user_my_replay).performClick();
        // As with the reply list, the empty picture may not be in the view tree yet, hence the
        // null check.
        TestServer.await(() -> page.findViewById(R.id.reply_no_img) != null
                && page.findViewById(R.id.reply_no_img).getVisibility() == View.VISIBLE);

        page.findViewById(R.id.other_user_info).performClick();
        Intent profile = shadowOf(page).getNextStartedActivity();
        assertEquals(OtherUserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen gets the poster's userId, not the viewer's.
        assertEquals(userId("13911000521"), profile.getStringExtra(AppConstants.EXTRA_USER_ID));
    }
}
