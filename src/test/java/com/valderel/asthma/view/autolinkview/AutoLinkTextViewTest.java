/*
 * Robolectric tests for which substrings of a message become ClickableSpans and how the view
 * answers touches. The links helper reads the spans back from the view's text, so a test sees
 * exactly the ranges that were marked. The tap helper sends a down and an up at one point and
 * returns whether the view claimed the down. The first test checks where URLs end next to Chinese
 * text and punctuation, that an e-mail host gives no link, and that a reset clears the mode. The
 * second test lays the view out at a fixed size and aims taps through the text layout.
 */
package com.valderel.asthma.view.autolinkview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Which parts of a consultation message become links, and what a tap on them does. Text is laid
 * out as Android does (native graphics) so a tap can be aimed at a character.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoLinkTextViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static List<String> links(AutoLinkTextView view) {
        // The cast needs setAutoLinkText to leave a Spanned in the view even when nothing matches,
        // as in the e-mail case that expects an empty list.
        Spanned text = (Spanned) view.getText();
        List<String> found = new ArrayList<>();
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            found.add(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        }
        return found;
    }

    @Test
    public void webAddressesAreFoundWithoutTheChineseTextAndPunctuationAroundThem() {
        AutoLinkTextView view = new AutoLinkTextView(activity);
        view.setAutoLinkMode(AutoLinkMode.MODE_URL);
        // Expected edges: the first link stops before the full-width comma with its query "?b=1"
        // kept, the second stops before the final period, and the third stops before the Chinese
        // characters that follow it.
        view.setAutoLinkText("请看http://example.com/a?b=1，谢谢。详见 https://api.example/x.html. 也可访问www.example.com了解");
        assertEquals("[http://example.com/a?b=1, https://api.example/x.html, www.example.com]", links(view).toString());

        // The www host inside an e-mail address must not be taken as a URL on its own.
        view.setAutoLinkText("写信到 help@www.example.com");
        assertEquals("[]", links(view).toString());

        // A recycled row is reset before its new text: without a mode nothing is a link.
        view.resetAutoLink();
        // The same text that gave a link before now gives none, so resetAutoLink must clear the
        // mode, not just the old spans.
        view.setAutoLinkText("请看http://example.com/a");
        assertEquals("[]", links(view).toString());
    }

    @Test
    public void aTapOnALinkOpensItAndATapOnTheOtherTextIsLeftToTheRow() {
        AutoLinkTextView view = new AutoLinkTextView(activity);
        final List<String> opened = new ArrayList<>();
        view.setAutoLinkMode(AutoLinkMode.MODE_URL);
        view.setAutoLinkOnClickListener(new LinkClickListener() {
            @Override
            public void onLinkClick(AutoLinkMode autoLinkMode, String matchedText) {
                opened.add(matchedText);
            }
        });
        String message = "说明见 http://example.com/help 谢谢";
        view.setAutoLinkText(message);
        FrameLayout row = new FrameLayout(activity);
        row.addView(view, new FrameLayout.LayoutParams(1000, 200));
        activity.setContentView(row);
        // Measuring and laying out by hand gives the view its 1000 by 200 size now, so getLayout
        // is not null and its offsets are real pixels.
        row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 1000, 200);
        Layout layout = view.getLayout();
        // y is the middle of the first line in view coordinates: the top padding plus the midpoint
        // of the line's top and bottom.
        float y = view.getTotalPaddingTop() + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f;

        // getPrimaryHorizontal gives the x of the left edge of the "e" in "example", which lies
        // inside the link; adding the left padding turns it into a view coordinate.
        tap(view, view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(message.indexOf("example")), y);
        assertEquals("[http://example.com/help]", opened.toString());

        // The words before the link, and the empty end of the line, are no link; the view takes
        // no part of such a touch, so a list row under it still gets its click.
        assertFalse(tap(view, view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(1), y));
        // x 990 lies past the end of the short text on the 1000-pixel-wide view, so no character,
        // and so no link, is under it.
        assertFalse(tap(view, 990, y));
        // Neither missed tap opened anything; the listener still holds only the first link.
        assertEquals(1, opened.size());
    }

    /** True when the view takes the touch. */
    private static boolean tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Both events share downTime t, and the up comes 20 ms later. Only the down's result is
        // returned, because that result decides whether the view receives the rest of the gesture.
        boolean taken = view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        return taken;
    }
}
