/*
 * Helpers the screen tests use to set up server state before a screen opens and to read what a
 * screen shows. They reach the app's singleton API client and the test server, walk the newest
 * dialog's view tree to drive a number picker, and round-trip an intent through a parcel so a
 * screen gets it the way a real start would deliver it.
 */
package com.valderel.asthma.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.api.ApiClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import retrofit2.Callback;

/** API calls a test makes before a screen opens (what earlier screens did), and what screens show. */
final class ScreenCalls {

    private ScreenCalls() {
    }

    static ApiClient api() {
        return ApiClient.getInstance(RuntimeEnvironment.getApplication());
    }

    /** One call, waiting for its reply. */
    static <T> T call(Consumer<Callback<T>> request) {
        return TestServer.call(request);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Turns the wheels of the picker on screen to the values, in order, and taps its OK. */
    static void pick(int... values) {
        // Uses the newest dialog Robolectric recorded, so the picker must be the last dialog
        // shown.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = new ArrayList<>();
        List<TextView> texts = new ArrayList<>();
        // Wheels are collected in depth-first view order, so values[0] sets the first wheel in the
        // layout; passing more values than there are wheels throws IndexOutOfBoundsException.
        collect(root, wheels, texts);
        for (int i = 0; i < values.length; i++) {
            wheels.get(i).setValue(values[i]);
        }
        for (TextView text : texts) {
            // Any text view counts, buttons included, since Button extends TextView; the first one
            // with this label is clicked.
            if ("确定".contentEquals(text.getText())) {
                text.performClick();
                return;
            }
        }
        throw new AssertionError("the picker has no OK button");
    }

    private static void collect(View view, List<NumberPicker> wheels, List<TextView> texts) {
        // NumberPicker is itself a ViewGroup, so it is matched first and its inner text field is
        // never collected or searched.
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof TextView) {
            texts.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels, texts);
            }
        }
    }

    /** The intent as the started screen receives it: written to a parcel and read back. */
    static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start; without it the read would begin after the written data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** The user's stored records of a kind whose field has the value. */
    static JsonObject record(String phone, String kind, String field, String value) {
        List<JsonObject> records = TestServer.get().records(phone, kind);
        for (JsonObject r : records) {
            // Only the first match is returned; a record without the field is skipped, and null
            // comes back when none matches.
            if (r.has(field) && value.equals(r.get(field).getAsString())) {
                return r;
            }
        }
        return null;
    }
}
