package com.valderel.asthma.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataCacheTest {

    @Test
    public void dropsAValueOnceItsLifetimeHasPassed() {
        DataCache cache = DataCache.getNamedCache(RuntimeEnvironment.getApplication(), "test");
        long now = System.currentTimeMillis();
        cache.putString("old", (now - 120000) + "-60 stale");
        cache.putString("new", now + "-60 fresh");
        cache.putString("plain", "kept");

        assertNull(cache.getString("old"));
        assertEquals("fresh", cache.getString("new"));
        assertEquals("kept", cache.getString("plain"));
    }
}
