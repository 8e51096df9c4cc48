/*
 * Stand-in for the unserved com.shared.client library: the app's Otto bus, an Otto Bus
 * subclass with the members the app calls beside register, unregister and post.
 */
package com.shared.client;

import android.app.Activity;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.List;

public class SharedClient extends Bus {

    private final List<Activity> activities = new ArrayList<>();

    public SharedClient() {
        super(ThreadEnforcer.ANY);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void setAllergyHistory(StringBuffer allergyHistory) {
        post(allergyHistory);
    }

    public void postAllergyHistory(StringBuffer allergyHistory) {
        post(allergyHistory);
    }
}
