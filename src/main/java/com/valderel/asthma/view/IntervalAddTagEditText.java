/*
 * Shows typed text in groups split by a separator, four characters per group with a space between
 * groups, so "12345678" is displayed as "1234 5678"; toString returns the text with the separators
 * removed. A TextWatcher added by each constructor records the length before each change. After a
 * change that grows or shrinks the text, it strips and re-inserts every separator through setText
 * and then moves the cursor past or before a separator as needed. A selfChange flag keeps the
 * watcher's own setText from being formatted again.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 在输入框里边不断地增加标志。例如每输入4个字符之后就增加一个标志
 */
public class IntervalAddTagEditText extends EditText {
    public IntervalAddTagEditText(Context context) {
        super(context);
        addTagWatcher();
    }

    public IntervalAddTagEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTagWatcher();
    }

    /**
     * Field initialisers run after the superclass constructor and before addTagWatcher, so both
     * values are set before any watched change.
     */
    private int groupSize = 4; // group size
    private String separator = " "; // 分隔符

    // 输入前不断的清除分隔符，输入后不断的增加分隔符
    public String removeSeparator(String phoneNumber) {
        // The input must not be null. Example: "1234 5678" becomes "12345678"; text with no
        // separator is returned unchanged.
        if (phoneNumber.indexOf(this.separator) != -1) {
            return phoneNumber.replace(separator, "");
        }
        return phoneNumber;
    }

    // 文本变化的时候监控多少字符添加一个分隔符
    void addTagWatcher() {
        addTextChangedListener(new TagTextWatcher());
    }

    // output
    @Override
    public String toString() {
        // Callers reading this view as a string get the raw characters without grouping.
        return removeSeparator(getText().toString());
    }

    class TagTextWatcher implements TextWatcher {
        int prevLength = 0;
        int curLength = 0;
        int cursorPos = 0;
        boolean selfChange = false;

        /**
         * By the time this runs, the nested afterTextChanged triggered by setText has already
         * stored the reformatted length in curLength, because that assignment happens before its
         * selfChange check.
         */
        private int clampCursor(int value) {
            if (value < 0)
                return 0;
            else if (value > curLength)
                return curLength;
            else
                return value;
        }

        /**
         * While selfChange is true, the afterTextChanged fired by this setText only updates
         * curLength and does no formatting, which prevents endless recursion.
         */
        private void applyFormatting(String s) {
            selfChange = true;
            setText(insertSeparators(s));
            selfChange = false;
        }

        /**
         * Separators are first stripped, then re-added every groupSize characters but not after
         * the last group. Trace for "123456789": i=0 appends "1234 ", i=4 appends "5678 ", i=8
         * clamps t to 9 and appends "9", giving "1234 5678 9". An empty string gives "".
         */
        private String insertSeparators(String phoneNumber) {
            phoneNumber = removeSeparator(phoneNumber);
            StringBuilder sb = new StringBuilder();
            int t = 0;
            int count = phoneNumber.length();
            for (int i = 0; i < count; i = t) {
                t = i + groupSize;
                if (t > count) {
                    t = count;
                }
                sb.append(phoneNumber.subSequence(i, t));
                if (t < count)
                    sb.append(separator);
            }
            return sb.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            prevLength = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            curLength = s.length();
            // Edits that leave the length unchanged, such as replacing one character with another,
            // are not reformatted.
            if (!selfChange) {
                if (prevLength < curLength) { // 表示在输入

                    // The cursor position is taken in the edited text before reformatting.
                    // Example: "1234" plus a typed "5" leaves the cursor at 5. The text is
                    // formatted to "1234 5", and because 5 % 5 == 0 the cursor moves to 6, after
                    // the new character.
                    cursorPos = getSelectionEnd();
                    String formatting = s.toString();
                    applyFormatting(formatting);

                    if ((cursorPos % (groupSize + 1)) == 0) {
                        setSelection(clampCursor(cursorPos + 1));
                    } else {
                        setSelection(clampCursor(cursorPos));
                    }

                } else if (prevLength > curLength) { // 表示在退格

                    // Example: deleting the last character of "1234 5" leaves "1234 " with the
                    // cursor at 5. The text is formatted to "1234", and because 5 % 5 == 0 the
                    // cursor becomes 4; the clamp also bounds it by the new length.
                    cursorPos = getSelectionEnd();
                    String formatting = s.toString();
                    applyFormatting(formatting);

                    if ((cursorPos % (groupSize + 1)) == 0) {
                        setSelection(clampCursor(cursorPos - 1));
                    } else {
                        setSelection(clampCursor(cursorPos));
                    }

                }
            }
        }
    }
}
