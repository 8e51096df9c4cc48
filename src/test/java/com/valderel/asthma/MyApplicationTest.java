/*
 * Checks under Robolectric that the application built from the manifest is a MyApplication, and
 * that its static getContext hands out that same instance.
 */
package com.valderel.asthma;

import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startsFromManifestAndHandsOutItsContext() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getContext());
    }
}
