/*
 * Shared helpers for the screen tests: they start activities and fragment hosts under Robolectric,
 * remembering every controller so the @After hook can end them, and they sign users in directly or
 * through the real login screen. They also read list rows, write photo files and answer the image
 * picker. Waits go through TestServer.await, and two helpers reach private fields by reflection to
 * learn when replies have arrived. The opened list is static, so closeAll must run after each
 * test.
 */
package com.valderel.asthma.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.beans.LoginNewData;
import com.valderel.asthma.dbmodel.UserInfoDbModel;

import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;


/** What the consult room, community, pharmacy and course tests share. */
final class ScreenSupport {

    private ScreenSupport() {
    }

    /**
     * Every controller made by open, kept until closeAll; shared by all tests in the JVM because
     * it is static.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Opens a screen with the intent its caller gives it; closeAll ends it after the test. */
    static <A extends Activity> A open(Class<A> screen, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent);
        // Recorded before setup, so a screen whose start-up throws is still ended by closeAll.
        opened.add(controller);
        // setup drives the activity through create, start, resume and visible, so it is on screen
        // when returned.
        return controller.setup().get();
    }

    /** Ends the screens a test opened, so none stays on the app's event bus for the next test. */
    static void closeAll() {
        for (ActivityController<?> controller : opened) {
            try {
                // Takes each screen through the rest of its lifecycle so its onDestroy runs.
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by the test
            }
        }
        opened.clear();
    }

    /** A home-screen tab: a fragment added to a plain activity's container as MainActivity's tabs add it. */
    static <F extends Fragment> F openTab(F fragment, String tag) {
        FragmentActivity host = open(FragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FragmentActivity.class));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, tag)
                .commitAllowingStateLoss();
        // Runs the add now rather than later on the main looper, so the fragment's views exist
        // when the caller reads them.
        host.getSupportFragmentManager().executePendingTransactions();
        return fragment;
    }

    /** Signs a user in as the login screen does, after the previous user logged out on this phone. */
    static LoginNewData signInAs(String phone) {
        // Clearing the stored user makes the app treat the phone as logged out before the new
        // sign-in.
        DataSupport.deleteAll(UserInfoDbModel.class);
        return TestServer.signIn(phone);
    }

    /**
     * Logs in on the login screen as the user does (the phone, the SMS code the server sent last,
     * the agreement ticked), after the previous user logged out; the screen the login opens next.
     */
    static Intent logInOnScreen(String phone) {
        DataSupport.deleteAll(UserInfoDbModel.class);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.login_account_edit)).setText(phone);
        ((EditText) login.findViewById(R.id.login_code_edit)).setText(TestServer.get().lastSmsCode(phone));
        ((CheckBox) login.findViewById(R.id.login_agree_checkBox)).setChecked(true);
        // The code typed above is read from the server's last SMS for this phone, so a code must
        // have been sent to it before this call.
        login.findViewById(R.id.login_btn).performClick();
        // The login screen finishes once the server's reply is handled, so by then the next screen
        // has been started.
        TestServer.await(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        // Ended here rather than by closeAll, because this controller was never put in the opened
        // list.
        controller.pause().stop().destroy();
        return next;
    }

    /** The rows of a list, without its header and footer views. */
    static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Unwrapping makes index 0 the first data row even when the list has header views.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    static View row(ListView list, int index) {
        // Passes no convertView, so each call builds a fresh row view from the adapter instead of
        // returning the one on screen.
        return rows(list).getView(index, null, list);
    }

    /** The index of the first row whose view of that id shows the text, or -1. */
    static int rowWith(ListView list, int id, String shown) {
        for (int i = 0; i < rows(list).getCount(); i++) {
            // An exact whole-text match: a shown text with a trailing space does not match one
            // without it.
            if (shown.equals(text(row(list, i), id))) {
                return i;
            }
        }
        return -1;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The doctor's side of a consultation: a reply to the user's question, written into the
     * stand-in's store as it arrives from the doctor. The app has no call for it and the stand-in
     * no path, so the test does what the doctor's own program would.
     */
    static void doctorReplies(String doctorPhone, String postId, String content) {
        TestServer.get().doctorReply(doctorPhone, postId, content);
    }

    /** A photo in the app's storage, as the camera or the gallery leaves one. */
    static String photo(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        // A 120 by 90 solid-colour bitmap is enough to decode as an image; PNG ignores the quality
        // argument because it is lossless.
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    static String photo(String name) throws Exception {
        return photo(name, Color.rgb(46, 196, 166));
    }

    /** The image picker the screen opened answers with the chosen photos. */
    static Intent pickPhotos(Activity screen, String... paths) {
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // Fails the test unless the screen's latest start-for-result was the image selector.
        assertEquals(LandMultiImageSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<>();
        for (String p : paths) {
            chosen.add(p);
        }
        // The result is matched to the selector's request code, so the screen's onActivityResult
        // receives the paths under select_result.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", chosen));
        return picker.intent;
    }

    /** Waits until the screen holds what its first request brought (a private field set by the reply). */
    static void awaitField(Object screen, String field) {
        try {
            // Looks only at fields declared on the screen's own class, not inherited ones.
            java.lang.reflect.Field f = screen.getClass().getDeclaredField(field);
            f.setAccessible(true);
            TestServer.await(() -> {
                try {
                    // A field that is still null means the reply that fills it has not been
                    // handled yet.
                    return f.get(screen) != null;
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until every request the app has sent is answered and its reply handed to the main thread. */
    static void awaitAnswers() {
        try {
            java.lang.reflect.Field f = com.valderel.asthma.api.ApiClient.class.getDeclaredField("httpClient");
            f.setAccessible(true);
            okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) f.get(com.valderel.asthma.api.ApiClient.getInstance(RuntimeEnvironment.getApplication()))).dispatcher();
            // The sum is zero only when the client's dispatcher holds no call that is queued or
            // still running.
            TestServer.await(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent from Robolectric's queue, so a second call
        // reports the screen started after it, or null.
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
