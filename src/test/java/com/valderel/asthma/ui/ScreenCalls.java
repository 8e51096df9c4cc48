package com.valderel.asthma.ui;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.api.ApiClient;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** API calls a test makes before a screen opens (what earlier screens did), and what screens show. */
final class ScreenCalls {

    private ScreenCalls() {
    }

    static ApiClient api() {
        return ApiClient.getInstance(RuntimeEnvironment.getApplication());
    }

    /** One call, waiting for its reply. */
    static <T> T call(Consumer<Callback<T>> request) {
        AtomicReference<T> reply = new AtomicReference<>();
        request.accept(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                reply.set(response.body());
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        TestServer.await(() -> reply.get() != null);
        return reply.get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user's stored records of a kind whose field has the value. */
    static JsonObject record(String phone, String kind, String field, String value) {
        List<JsonObject> records = TestServer.get().records(phone, kind);
        for (JsonObject r : records) {
            if (r.has(field) && value.equals(r.get(field).getAsString())) {
                return r;
            }
        }
        return null;
    }
}
