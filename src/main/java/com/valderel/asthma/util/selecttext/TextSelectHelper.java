/*
 * Installs a long-click listener on a TextView when built. Each long press clamps the stored start
 * and end to the current text and highlights that range with a background and a foreground colour
 * span. It then copies the range to the clipboard with a toast when copyable, and last reports it
 * to the listener. The helper owns one pair of spans and replaces it on every press, so only the
 * latest selection stays marked. The Builder reads the view's current text colour when
 * constructed, as the default selection text colour.
 */
package com.valderel.asthma.util.selecttext;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 长按选中文字: a long press marks the text between the start and end given by setStart/setEnd
 * (the whole text when they mark nothing) in the select colours, reports it to the listener and,
 * when copyable, copies it to the clipboard.
 */
public class TextSelectHelper {

    private final TextView textView;
    private final int selectTextColor;
    private final int selectColor;
    private final boolean copyable;
    private SelectListener selectListener;
    /**
     * Character offsets into the text; both stay 0 until set, which selects the whole text.
     */
    private int start;
    private int end;
    /**
     * The spans from the previous press, kept so the next press can remove them before adding new
     * ones.
     */
    private BackgroundColorSpan backgroundSpan;
    private ForegroundColorSpan foregroundSpan;

    private TextSelectHelper(Builder builder) {
        textView = builder.textView;
        selectTextColor = builder.selectTextColor;
        selectColor = builder.selectColor;
        copyable = builder.copyable;
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                select();
                // Returning true consumes the long press, so the view's own long-click handling
                // does not run as well.
                return true;
            }
        });
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    private void select() {
        CharSequence text = textView.getText();
        // Both ends are clamped to [0, length]; e.g. "abcdef" with start 2 and end 10 gives from
        // 2, to 6, marking "cdef".
        int from = Math.max(0, Math.min(start, text.length()));
        int to = Math.max(0, Math.min(end, text.length()));
        // An empty or reversed range, e.g. start 4 and end 4, falls back to the whole text.
        if (from >= to) {
            from = 0;
            to = text.length();
        }
        Spannable spannable;
        if (text instanceof Spannable) {
            spannable = (Spannable) text;
        } else {
            // Plain text cannot hold spans, so the view is given a spannable copy and the spans go
            // on the text the view now shows.
            textView.setText(new SpannableString(text), TextView.BufferType.SPANNABLE);
            spannable = (Spannable) textView.getText();
        }
        // Both spans are always set together, so a non-null background span means the foreground
        // span exists too.
        if (backgroundSpan != null) {
            spannable.removeSpan(backgroundSpan);
            spannable.removeSpan(foregroundSpan);
        }
        backgroundSpan = new BackgroundColorSpan(selectColor);
        foregroundSpan = new ForegroundColorSpan(selectTextColor);
        spannable.setSpan(backgroundSpan, from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(foregroundSpan, from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Read from the text captured before any conversion; the characters are the same, so the
        // span range and this substring agree.
        CharSequence selected = text.subSequence(from, to);
        if (copyable) {
            Context context = textView.getContext();
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies plain characters only; the colour spans are not carried to the clipboard.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, selected.toString()));
            Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
        }
        if (selectListener != null) {
            selectListener.onTextSelected(selected);
        }
    }

    public static class Builder {
        private final TextView textView;
        private int selectTextColor;
        private int selectColor;
        /**
         * Copying is on unless the caller turns it off.
         */
        private boolean copyable = true;

        public Builder(TextView textView) {
            this.textView = textView;
            // Defaults the selection text colour to the view's current colour; selectColor has no
            // default and stays 0 unless set.
            this.selectTextColor = textView.getCurrentTextColor();
        }

        public Builder selectTextColor(int color) {
            selectTextColor = color;
            return this;
        }

        /**
         * Size (sp) callers give for the selection; the selection keeps the view's own text size.
         */
        public Builder textSize(int size) {
            return this;
        }

        public Builder copyable(boolean copyable) {
            this.copyable = copyable;
            return this;
        }

        public Builder selectColor(int color) {
            selectColor = color;
            return this;
        }

        public TextSelectHelper build() {
            return new TextSelectHelper(this);
        }
    }
}
