/*
 * Owns a single StubServer for the test JVM and the helpers that tests use to wait on the app's
 * asynchronous work. get starts the server lazily and writes its address into system properties,
 * so it has to run before ApiClient is first built. await pumps the main looper until a condition
 * holds or ten seconds pass. call hands a Retrofit callback to a request and awaits the reply
 * body, and signIn chains two such calls and then stores the user as the app would.
 */
package com.valderel.asthma;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.LoginNewData;
import com.valderel.asthma.dbmodel.UserDao;
import com.valderel.asthma.upload.ImageUploader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import stubserver.StubServer;

/**
 * The stand-in backend, started once for the test JVM; the app's settings point at it before
 * the app's API client is first made.
 */
public final class TestServer {

    /**
     * Null until the first get; after that, the same server serves every test class in the JVM.
     */
    private static StubServer server;

    public static synchronized StubServer get() {
        if (server == null) {
            try {
                // Started on port 0; the address actually used is read back through url() and
                // port().
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(ApiClient.BASE_URL_SETTING, server.url());
            // The upload host is given as host and port with no scheme, unlike the base URL above.
            System.setProperty(ImageUploader.UPLOAD_HOST_SETTING, "127.0.0.1:" + server.port());
        }
        return server;
    }

    /** Runs the main looper until the condition holds, as replies come back from the network. */
    public static void await(BooleanSupplier condition) {
        // The deadline is wall-clock time rather than Robolectric's clock, because runDueTasks may
        // move the looper clock forward.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any task runs, so a condition that already holds returns
        // at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            runDueTasks();
            try {
                // The short sleep gives network threads time to post their replies back to the
                // main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs what the main thread has due, as idle() does. A scroll that reposts itself until its
     * time is up (the feed's pull-to-refresh header) would keep idle() busy on a clock that stands
     * still, so after many tasks in a row the clock moves on by a frame, as it does on a device.
     */
    private static void runDueTasks() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // run counts the tasks in this pass, and every 1000th task moves the clock 16 ms. For
        // example, 3000 tasks in a row advance it by 48 ms, so a task that reposts itself for a
        // fixed time eventually sees that time pass.
        for (int run = 1; !main.isIdle(); run++) {
            main.runOneTask();
            if (run % 1000 == 0) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            }
        }
    }

    /**
     * Signs a user in as the login screen does: the SMS code the server sent, the login call, and
     * the user row the app keeps. Each test uses its own phone number.
     */
    public static LoginNewData signIn(String phone) {
        StubServer stub = get();
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        // The reply body is not used. The call only has to complete, so that the server holds a
        // code for this phone.
        TestServer.<CommonData>call(cb -> client.sendVerifyCode(phone, "3", cb));
        // lastSmsCode reads the code the server just issued for this phone. A fresh phone number
        // per test keeps codes from different tests apart.
        LoginNewData login = call(cb -> client.loginWithCode(phone, stub.lastSmsCode(phone), "43200", cb));
        // Stored locally so that screens opened afterwards find a signed-in user in the database.
        new UserDao(RuntimeEnvironment.getApplication()).insertUser(login);
        return login;
    }

    /** One API call, as a screen makes it, waiting for its reply. */
    public static <T> T call(Consumer<Callback<T>> request) {
        // reply stays null until onResponse sets it. A response whose body is null therefore never
        // ends the await, which then times out.
        AtomicReference<T> reply = new AtomicReference<>();
        request.accept(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                reply.set(response.body());
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Retrofit delivers callbacks on the main looper, which await runs, so this error
                // is raised from the test's own await.
                throw new AssertionError(t);
            }
        });
        await(() -> reply.get() != null);
        return reply.get();
    }
}
