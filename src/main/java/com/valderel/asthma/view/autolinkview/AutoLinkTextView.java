/*
 * Callers add modes, set the colour and listeners, and then call setAutoLinkText. That call scans
 * the text once and attaches one ClickableSpan per match, so a mode changed later affects only the
 * next setAutoLinkText. Touch handling has two layers: the position listener gets text offsets for
 * every event. The link layer remembers the span under the finger on down and fires it on up if
 * the finger is still on it and the press was short.
 */
package com.valderel.asthma.view.autolinkview;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自动识别链接的TextView: the text set with setAutoLinkText shows each match of the chosen modes
 * in the mode's colour, and a tap on one hands it to the click listener. Touches elsewhere are
 * left to the view and its parent (a list row keeps its own click).
 */
public class AutoLinkTextView extends AppCompatTextView {

    /**
     * Receives the text offsets where a touch went down and where it last was.
     */
    public interface TouchPositionListener {
        void onTouchPosition(int start, int end);
    }

    /**
     * A web address starts with a scheme or "www." and runs over the characters a URL may hold,
     * so Chinese text or full-width punctuation right after it is not part of it.
     */
    private static final Pattern URL_PATTERN = Pattern.compile(
            "(?<![A-Za-z0-9.@])(?:(?i:https?|ftp)://|(?i:www)\\.)[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");
    /**
     * Sentence punctuation that ends a sentence after an address rather than belonging to it.
     */
    private static final String TRAILING = ".,;:!?'\")]";

    /**
     * Kept free of duplicates by setAutoLinkMode and read only by setAutoLinkText.
     */
    private final List<AutoLinkMode> modes = new ArrayList<>();
    private int urlModeColor = Color.BLUE;
    private LinkClickListener linkClickListener;
    private TouchPositionListener touchPositionListener;
    /**
     * Text offset of the last down event, paired with every later offset for the position
     * listener.
     */
    private int touchStart;
    /**
     * The span that was under the finger at down; null when there was none or the gesture has
     * ended.
     */
    private ClickableSpan pressedLink;

    public AutoLinkTextView(Context context) {
        super(context);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUrlModeColor(int color) {
        urlModeColor = color;
    }

    /**
     * Clears the modes, so a recycled view starts again from plain text.
     */
    public void resetAutoLink() {
        modes.clear();
    }

    public void setAutoLinkMode(AutoLinkMode mode) {
        if (!modes.contains(mode)) {
            modes.add(mode);
        }
    }

    public void setAutoLinkOnClickListener(LinkClickListener listener) {
        linkClickListener = listener;
    }

    public void setAutoLinkonTouch(TouchPositionListener listener) {
        touchPositionListener = listener;
    }

    public void setAutoLinkText(String text) {
        SpannableString spannable = new SpannableString(text);
        if (modes.contains(AutoLinkMode.MODE_URL)) {
            Matcher matcher = URL_PATTERN.matcher(text);
            while (matcher.find()) {
                int end = matcher.end();
                // Example: a match ending in ")." has the '.' and then the ')' dropped one at a
                // time from the right, so neither is part of the link.
                while (end > matcher.start() && TRAILING.indexOf(text.charAt(end - 1)) >= 0) {
                    end--;
                }
                // Captured per span, so each click reports its own text cut at the trimmed end.
                final String matched = text.substring(matcher.start(), end);
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (linkClickListener != null) {
                            linkClickListener.onLinkClick(AutoLinkMode.MODE_URL, matched);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Runs at each draw, so a colour set after setAutoLinkText applies on the
                        // next redraw.
                        ds.setColor(urlModeColor);
                        ds.setUnderlineText(false);
                    }
                }, matcher.start(), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(spannable);
    }

    /**
     * The link under a point of the view, or null when the point is off the text of its line or
     * on no link.
     */
    private ClickableSpan linkAt(float x, float y) {
        Layout layout = getLayout();
        if (layout == null || !(getText() instanceof Spanned)) {
            return null;
        }
        // Turns view coordinates into layout coordinates by removing padding and adding scroll.
        int line = layout.getLineForVertical((int) y - getTotalPaddingTop() + getScrollY());
        float lineX = x - getTotalPaddingLeft() + getScrollX();
        // getOffsetForHorizontal returns the nearest offset even for points past the end of a
        // line, so without this check blank space beside a link would count as the link.
        if (lineX < layout.getLineLeft(line) || lineX > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, lineX);
        Spanned text = (Spanned) getText();
        // A zero-length query also returns spans that only touch the offset, such as one ending
        // there, so the half-open check keeps only the span that holds it.
        for (ClickableSpan link : text.getSpans(offset, offset, ClickableSpan.class)) {
            if (text.getSpanStart(link) <= offset && offset < text.getSpanEnd(link)) {
                return link;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The offsets are ordered, so a finger dragged backwards still reports start <= end.
        if (touchPositionListener != null) {
            int offset = getOffsetForPosition(event.getX(), event.getY());
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touchStart = offset;
            }
            touchPositionListener.onTouchPosition(Math.min(touchStart, offset), Math.max(touchStart, offset));
        }
        // The view's own handling always runs first; the link logic only adds to its result.
        boolean handled = super.onTouchEvent(event);
        if (linkClickListener == null) {
            return handled;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only remembered here; nothing fires until up.
                pressedLink = linkAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                ClickableSpan link = pressedLink;
                pressedLink = null;
                // A press held long enough to select text is not a tap on the link.
                if (link != null && link == linkAt(event.getX(), event.getY())
                        && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
                    // Fires only when down and up land on the same span, so sliding off a link
                    // cancels it.
                    link.onClick(this);
                }
                // When a link was pressed, the up counts as handled even if the view itself
                // ignored it.
                return handled || link != null;
            case MotionEvent.ACTION_CANCEL:
                pressedLink = null;
                break;
        }
        // Returning true on a down over a link claims the gesture, so the view keeps getting the
        // move and up events. Elsewhere the view's own result stands and the parent row can take
        // the tap.
        return handled || pressedLink != null;
    }
}
