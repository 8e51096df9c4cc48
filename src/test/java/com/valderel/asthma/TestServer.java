package com.valderel.asthma;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.upload.ImageUploader;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The stand-in backend, started once for the test JVM; the app's settings point at it before
 * the app's API client is first made.
 */
public final class TestServer {

    private static StubServer server;

    public static synchronized StubServer get() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(ApiClient.BASE_URL_SETTING, server.url());
            System.setProperty(ImageUploader.UPLOAD_HOST_SETTING, "127.0.0.1:" + server.port());
        }
        return server;
    }

    /** Runs the main looper until the condition holds, as replies come back from the network. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
