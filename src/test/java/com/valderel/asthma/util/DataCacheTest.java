/*
 * Checks DataCache string entries. A value prefixed with its save time and a lifetime expires once
 * that lifetime has passed, while a value without the prefix is kept. A key rewritten several
 * times in a small cache still reads back, and an unknown key reads as null.
 */
package com.valderel.asthma.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DataCacheTest {

    @Test
    public void dropsAValueOnceItsLifetimeHasPassed() {
        DataCache cache = DataCache.getNamedCache(RuntimeEnvironment.getApplication(), "test");
        long now = System.currentTimeMillis();
        // Saved 120000 ms ago with a lifetime of 60, the old entry is past its lifetime; the new
        // one, saved now, is still within it.
        cache.putString("old", (now - 120000) + "-60 stale");
        cache.putString("new", now + "-60 fresh");
        cache.putString("plain", "kept");

        // An expired entry reads as null, and a live entry comes back with its time prefix
        // removed.
        assertNull(cache.getString("old"));
        assertEquals("fresh", cache.getString("new"));
        assertEquals("kept", cache.getString("plain"));
    }

    @Test
    public void aValueStoredAgainUnderItsKeyStaysReadable() {
        // The cache is opened with limits of 10 and Integer.MAX_VALUE; storing the same
        // 5-character value under one key four times must not evict that key.
        DataCache cache = DataCache.openCache(new File(RuntimeEnvironment.getApplication().getCacheDir(), "small"), 10, Integer.MAX_VALUE);
        for (int i = 0; i < 4; i++) {
            cache.putString("k", "12345");
        }

        assertEquals("12345", cache.getString("k"));
    }

    @Test
    public void aKeyNeverStoredReadsAsNothing() {
        DataCache cache = DataCache.getNamedCache(RuntimeEnvironment.getApplication(), "test");

        assertNull(cache.getString("never"));
    }
}
