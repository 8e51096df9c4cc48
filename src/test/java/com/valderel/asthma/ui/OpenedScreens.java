/*
 * A JUnit rule that builds each requested activity with Robolectric, runs it through setup() to
 * the resumed state, and keeps its controller. After the test it destroys every opened screen in
 * the order they were opened. JUnit builds a new test instance, and so a new rule and list, for
 * each test.
 */
package com.valderel.asthma.ui;

import android.app.Activity;
import android.content.Intent;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens screens as Android does and destroys them after the test, so the ones that listen on the
 * app's event bus stop listening before the next test.
 */
public class OpenedScreens extends ExternalResource {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    public <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @Override
    protected void after() {
        for (ActivityController<?> controller : opened) {
            controller.destroy();
        }
    }
}
