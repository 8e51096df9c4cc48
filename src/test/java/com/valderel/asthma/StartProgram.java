/*
 * Drives the app from its launcher screen to the home screen inside one Robolectric test, then
 * reports what the home screen shows and writes it to a PNG. The test touches TestServer first, so
 * the app's settings already point at the stub server before any screen calls the network. It then
 * follows each started activity intent until a MainActivity is built, pumping the main looper
 * through TestServer.await while replies arrive. main runs only that test method through
 * JUnitCore, so it can be started as a plain program.
 */
package com.valderel.asthma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valderel.asthma.ui.MainActivity;
import com.valderel.asthma.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The program started in its host: the stand-in server, then MyApplication and the launcher
 * activity under Robolectric, followed screen by screen to the home screen, which is printed and
 * saved as a picture. Run with {@code mvn -q test-compile exec:java@start}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    public static void main(String[] args) {
        // Request.method limits the run to this one test. Failures are printed as traces rather
        // than thrown, so the exit code is the only pass or fail signal.
        Result result = new JUnitCore().run(Request.method(StartProgram.class, "startsAtTheLauncherAndShowsTheHome"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric leaves threads behind; the start ends here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void startsAtTheLauncherAndShowsTheHome() throws Exception {
        System.out.println("stand-in server: " + TestServer.get().url());
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // A screen may start the next one only after a reply or a timer. The loop therefore waits
        // for each screen's next started intent and builds that class. A screen that never starts
        // another fails the await after ten seconds.
        while (!(screen instanceof MainActivity)) {
            System.out.println("screen: " + screen.getClass().getSimpleName());
            Activity shown = screen;
            Intent[] next = new Intent[1];
            // The one-element array lets the lambda hand the polled intent out.
            // getNextStartedActivity takes the intent off the queue, so it is kept from the first
            // poll that returns one.
            TestServer.await(() -> (next[0] = shadowOf(shown).getNextStartedActivity()) != null);
            // The intent names its target only by class name, which is resolved here and checked
            // to be an Activity before it is built.
            Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next[0]).setup().get();
        }
        System.out.println("screen: MainActivity");

        // The home tab is ready once its banner has the server's promotions.
        View root = screen.getWindow().getDecorView();
        ListView menu = root.findViewById(R.id.home_new_listView);
        // Row 0 of the home list's adapter is searched depth-first for its ViewPager. The await
        // then polls that same banner object until its adapter has at least one page.
        ViewPager banner = find(menu.getAdapter().getView(0, null, menu), ViewPager.class);
        TestServer.await(() -> banner.getAdapter() != null && banner.getAdapter().getCount() > 0);
        System.out.println("home banner: " + banner.getAdapter().getCount() + " promotions");
        StringBuilder shown = new StringBuilder();
        texts(root, shown);
        System.out.println("home screen shows: " + shown.toString().trim());
        StringBuilder rows = new StringBuilder();
        // Rows start at 1 because row 0 is the banner row already searched above. Each row view
        // comes straight from the adapter, so rows below the visible area are listed too.
        for (int i = 1; i < menu.getAdapter().getCount(); i++) {
            texts(menu.getAdapter().getView(i, null, menu), rows);
        }
        System.out.println("home menu: " + rows.toString().trim());

        // The bitmap takes the decor view's laid-out size. The class's NATIVE graphics mode lets
        // draw produce real pixels for the PNG.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/screenshots/home.png").getAbsoluteFile();
        // mkdirs creates target/screenshots when it is missing. If the directory cannot be made,
        // the FileOutputStream below throws and the test fails.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    /**
     * Depth-first, pre-order search that returns the first view of the given type, the root
     * included, or null when there is none.
     */
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts on screen, in layout order, with " | " between them. */
    private static void texts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with all its children, so hidden
        // sub-trees add no text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. Every kept text, the last included, is followed by the
        // separator, and the caller's trim only removes its final space, so the output ends in
        // "|".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
