/*
 * Filters each edit to an EditText before it is applied, accepting only digits and dots. It blocks
 * a second dot, more than four integer digits, input past two places after the dot counted from
 * the edit end, and any result above 9999.99.
 */
package com.valderel.asthma.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数字键盘输入过滤器
 */
public class DecimalInputFilter implements InputFilter {
    private Pattern numberPattern = Pattern.compile("([0-9]|\\.)*");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String sourceText = source.toString();
        String destText = dest.toString();
        if (TextUtils.isEmpty(sourceText)) {
            // A deletion starting at position 0 of text like 5.25 puts 0 in place of the removed
            // range, giving 0.25 instead of a leading dot.
            if(dstart == 0 && destText.matches("^[0-9]\\.[0-9]{0,2}")){
               return "0";
            }
            return "";
        }
        Matcher m = numberPattern.matcher(source);
        if (destText.contains(".")) {
            if (!m.matches()) {
                return "";
            } else {
                if (".".equals(source)) {
                    return "";
                }
                int index = destText.indexOf(".");
                // Counts positions from the dot to the edit end: with 12.34 and the caret at the
                // end, 5 - 2 = 3 exceeds 2, so the replaced slice is returned and nothing changes.
                int length = dend - index;
                if (length > 2) {
                    CharSequence newText = dest.subSequence(dstart, dend);
                    return newText;
                }
                // With four integer digits before the dot, insertions at or before the dot are
                // refused.
                if (index >= 4) {
                    if (dstart <= index) return "";
                }
            }
        } else {
            if (!m.matches()) {
                return "";
            } else {
                if (TextUtils.isEmpty(destText)) {
                    if (".".equals(source)) {
                        // A dot typed into empty text becomes 0.
                        return "0.";
                    }
                } else {
                    if (sourceText.equals(".") && dstart == 0) {
                        return "";
                    }
                    if (!sourceText.equals(".") && !destText.contains(".")) {
                        if (destText.length() >= 4) return "";
                    }
                }

            }
        }
        StringBuilder newNumber = new StringBuilder(destText);
        newNumber.replace(dstart, dend, sourceText);
        try {
            // Final check on the resulting text: a value above 9999.99, or text that does not
            // parse, keeps the replaced range as it was.
            if (Double.parseDouble(newNumber.toString()) > 9999.99) {
                return dest.subSequence(dstart, dend);
            }
        } catch (NumberFormatException e) {
            return dest.subSequence(dstart, dend);
        }
        return sourceText;
    }
}
