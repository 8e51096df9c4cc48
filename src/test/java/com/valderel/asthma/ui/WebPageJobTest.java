/*
 * Opens each web-backed screen with the intent its caller would build, then checks the URL its
 * WebView loaded through the Robolectric shadow. It covers the two bundled legal pages chosen by a
 * type extra, and the welcome page a later login leads to. It also covers a non-app banner page
 * whose share dialog copies its link, and the address page whose URL carries the user id. The last
 * test covers the link and lesson previews opened from consult messages. Tests needing server data
 * sign in or seed the test server first. The lesson test listens on the shared Otto bus only while
 * the preview is created.
 */
package com.valderel.asthma.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.ActivityListData;
import com.valderel.asthma.beans.GetActivityFromData;
import com.valderel.asthma.beans.LoginNewData;
import com.valderel.asthma.ottomodel.ConsultReadOtto;
import com.valderel.asthma.util.SharedHolder;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The agreement and privacy pages, the welcome page after login, the banner web page with share,
 * the delivery addresses, and the link and lesson previews.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobTest {

    /**
     * The Robolectric application is the context for every intent, the assets, the clipboard and
     * the API client.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Gives the last URL the shadow saw loaded, or null when nothing was loaded; the refused-link
     * case relies on that null.
     */
    private static String loaded(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Searches only under the given root, so an id inside the included title bar can be reached
     * through that bar's view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void loginLinksOpenTheAgreementAndThePrivacyPage() throws Exception {
        // LoginActivity opens SignAgreeActivity.start(this, 0) and start(this, 1).
        SignAgreeActivity agreement = Robolectric.buildActivity(SignAgreeActivity.class,
                new Intent(app, SignAgreeActivity.class).putExtra("type", 0)).setup().get();
        // The title bar is an included layout; its text and back button are looked up inside it.
        View title = agreement.findViewById(R.id.sign_agree_title);
        assertEquals("用户协议", text(title, R.id.title_textView));
        // Type 0 picks the agreement page and type 1 the privacy page, both loaded from the app's
        // assets.
        assertEquals("file:///android_asset/user_pro.html", loaded(agreement.findViewById(R.id.sign_agree_webView)));

        SignAgreeActivity privacy = Robolectric.buildActivity(SignAgreeActivity.class,
                new Intent(app, SignAgreeActivity.class).putExtra("type", 1)).setup().get();
        assertEquals("用户隐私", text(privacy.findViewById(R.id.sign_agree_title), R.id.title_textView));
        assertEquals("file:///android_asset/user_privacy.html", loaded(privacy.findViewById(R.id.sign_agree_webView)));
        // Both pages ship with the app.
        for (String page : new String[]{"user_pro.html", "user_privacy.html"}) {
            // Each asset file is opened and read as UTF-8 to prove it is packaged and holds the
            // expected title text, not just that its URL was requested.
            try (InputStream in = app.getAssets().open(page)) {
                assertTrue(new String(in.readAllBytes(), "UTF-8").contains("哮喘管家"));
            }
        }

        title.findViewById(R.id.title_back).performClick();
        // The title bar's back button finishes the screen.
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void theWelcomePageOfTheLoginReplyOpensAndItsButtonClosesIt() {
        // A phone number of its own keeps this user apart from the users of the other tests.
        TestServer.signIn("13970000501");
        // The first login went on to the first profile, saved as FirstEditInfoActivity sends it.
        TestServer.<LoginNewData>call(cb -> ApiClient.getInstance(app).modifyBaseInfo("", "小文", "", "", "", "", "", "", "", cb));
        // The next login opens the welcome page: WelcomeByWxActivity.start(this, result.welcomePageUrl).
        Intent welcome = ScreenSupport.logInOnScreen("13970000501");
        assertEquals(WelcomeByWxActivity.class.getName(), welcome.getComponent().getClassName());
        WelcomeByWxActivity screen = Robolectric.buildActivity(WelcomeByWxActivity.class, welcome).setup().get();

        // The welcome screen receives the page in its welcomeUrl extra and must load it unchanged.
        String url = welcome.getStringExtra("welcomeUrl");
        assertTrue(url.contains("topic=welcome"));
        assertEquals(url, loaded(screen.findViewById(R.id.welcome_web)));
        screen.findViewById(R.id.welcome_btn).performClick();
        assertTrue(screen.isFinishing());
        // The user still exists on the server after the welcome screen closes.
        assertNotNull(TestServer.get().user("13970000501"));
    }

    @Test
    public void aWebBannerOpensItsPageAndSharesItsLink() {
        TestServer.get();
        GetActivityFromData banners = TestServer.call(cb -> ApiClient.getInstance(app).fetchActivity(cb));
        ActivityListData web = null;
        // The loop keeps the last banner whose type is not app; if there is none, web stays null
        // and the bundle step throws a NullPointerException.
        for (ActivityListData item : banners.activityList) {
            if (!"app".equals(item.type)) {
                web = item;
            }
        }
        // HomeFragment, a banner that is no app link:
        Bundle bundle = new Bundle();
        // shareExtra goes in as a Serializable because the share dialog reads it back from the
        // same bundle.
        bundle.putSerializable("shareExtra", web.shareExtra);
        bundle.putString("htmlUrl", web.htmlUrl);
        WebUrlContentActivity screen = Robolectric.buildActivity(WebUrlContentActivity.class,
                new Intent(app, WebUrlContentActivity.class).putExtras(bundle)).setup().get();

        // The page is a com.tencent.smtt WebView; its getView() is cast to the Android WebView so
        // the shadow can report what was loaded.
        com.tencent.smtt.sdk.WebView page = screen.findViewById(R.id.top_video_content_view);
        assertEquals(web.htmlUrl, loaded((WebView) page.getView()));
        assertEquals(View.VISIBLE, page.getVisibility());

        screen.findViewById(R.id.share_title_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_copy_relative).performClick();
        // Copy both shows a toast and puts the page URL on the clipboard, which the next lines
        // read back.
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(web.htmlUrl, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theAddressesPageLoadsTheShopPageTheServerNamesForTheUser() {
        LoginNewData login = TestServer.signIn("13970000502");
        // PersonalCenterActivity opens it with a plain intent.
        MyDrugstoreAddressActivity screen = Robolectric.buildActivity(MyDrugstoreAddressActivity.class,
                new Intent(app, MyDrugstoreAddressActivity.class)).setup().get();
        WebView page = screen.findViewById(R.id.my_drugstore_web);
        // No URL is loaded right after setup, so the test polls until one appears.
        TestServer.await(() -> loaded(page) != null);

        // This screen uses the title bar without buttons, so its title is found from the decor
        // view.
        assertEquals("我的收货地址", text(screen.getWindow().getDecorView(), R.id.title_noBtn_textView));
        assertTrue(loaded(page).contains("topic=address"));
        // The user id is the last query parameter, so it must end the URL.
        assertTrue(loaded(page).endsWith("&userId=" + login.userId));
        // The error layout stays hidden once the page has loaded.
        assertEquals(View.GONE, screen.findViewById(R.id.my_drugstore_error_layout).getVisibility());
    }

    @Test
    public void linksAndLessonsInConsultMessagesOpenInTheirPreviews() {
        // ConsultDetailAdapter2: OtherWebContentActivity.start(context, matchedText) for a link
        // found in a message; a bare www. address gets its scheme.
        OtherWebContentActivity link = Robolectric.buildActivity(OtherWebContentActivity.class,
                new Intent(app, OtherWebContentActivity.class).putExtra("otherWebUrl", " www.example.org/a ")).setup().get();
        assertEquals("http://www.example.org/a", loaded(link.findViewById(R.id.other_web_content_view)));
        // Any other scheme is refused.
        ShadowToast.reset();
        // With toasts reset just before, the refusal toast is known to come from this screen, and
        // nothing is loaded for the refused scheme.
        OtherWebContentActivity refused = Robolectric.buildActivity(OtherWebContentActivity.class,
                new Intent(app, OtherWebContentActivity.class).putExtra("otherWebUrl", "ftp://example.org/a")).setup().get();
        assertEquals("地址非法", ShadowToast.getTextOfLatestToast());
        assertEquals(null, loaded(refused.findViewById(R.id.other_web_content_view)));

        // A doctor's lesson in the consult room: its detail (ConsultDetailAdapter2) opens
        // VideoPreviewActivity.start(context, lessionUrl, postId); opening it tells the consult room
        // that the message was read.
        TestServer.signIn("13970000601");
        // doctorMessage seeds a doctor's message with the given fields for this user and returns
        // its post id.
        String postId = TestServer.get().doctorMessage("13970000601", Map.of("contentType", "6",
                "lessionVideoTitle", "准纳器使用方法", "lessionUrl", "/files/ref/page.html?video=1"));
        ActivityController<ConsultDetailActivity> detail = Robolectric.buildActivity(ConsultDetailActivity.class,
                new Intent(app, ConsultDetailActivity.class).putExtra("postId", postId).putExtra("enterType", 16)).setup();
        ListView messages = detail.get().findViewById(R.id.consult_detail_listView);
        // Rows appear only after the server replies, so the test waits for exactly one before
        // clicking it.
        TestServer.await(() -> ScreenSupport.rows(messages).getCount() == 1);
        ScreenSupport.row(messages, 0).findViewById(R.id.consult_send_article_detail_img_rl).performClick();
        // The click only records the next started intent; the preview is built from that same
        // intent below, so it gets exactly the extras the detail screen put in.
        Intent lessonPreview = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), lessonPreview.getComponent().getClassName());
        final List<ConsultReadOtto> read = new ArrayList<>();
        // An anonymous object with an @Subscribe method is an Otto subscriber; being registered
        // only around the preview's setup, it catches only events posted while that screen is
        // created.
        Object listener = new Object() {
            @Subscribe
            public void onRead(ConsultReadOtto otto) {
                read.add(otto);
            }
        };
        SharedHolder.getSharedInstance().register(listener);
        // The lesson's relative path must come out resolved against the server's base URL; the
        // expected value assumes url() ends with a slash.
        String lesson = TestServer.get().url() + "files/ref/page.html?video=1";
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, lessonPreview).setup().get();
        SharedHolder.getSharedInstance().unregister(listener);

        assertEquals(lesson, loaded(preview.findViewById(R.id.video_webView)));
        // Exactly one read event is posted, and it carries the lesson message's post id.
        assertEquals(1, read.size());
        assertEquals(postId, read.get(0).getPostId());
        preview.findViewById(R.id.video_back_btn).performClick();
        assertTrue(preview.isFinishing());
        // The detail controller is destroyed last, after the preview has been checked and closed.
        detail.destroy();
    }

}
