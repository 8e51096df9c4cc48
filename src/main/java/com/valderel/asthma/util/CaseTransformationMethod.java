/*
 * Maps each ASCII lowercase letter to its capital at display time through the framework's
 * replacement transformation; all other characters, accented letters included, pass through
 * unchanged.
 */
package com.valderel.asthma.util;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows typed letters in upper case (device codes are upper case); the text itself is kept as
 * typed.
 */
public class CaseTransformationMethod extends ReplacementTransformationMethod {

    /**
     * The arrays pair by index, LOWER[i] showing as UPPER[i], so both must keep the same length
     * and order.
     */
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
