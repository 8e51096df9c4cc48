/*
 * Stand-in for the platform interface com.android.internal.util.Predicate, which Fresco 1.5.0's
 * image pipeline uses and which later Android versions (such as the SDK 35 host) no longer ship.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
