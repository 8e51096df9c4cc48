/*
 * A text span that draws and measures text with a given Typeface object rather than a family name.
 * When the paint's previous style asks for bold or italic and the new typeface lacks it, the span
 * fakes that style.
 */
package com.valderel.asthma.util;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

@SuppressLint("ParcelCreator")
public class CustomTypefaceSpan extends TypefaceSpan {
  private final Typeface typeface;

  public CustomTypefaceSpan(String family, Typeface type) {
    super(family);
    typeface = type;
  }

  private static void applyTypeface(Paint paint, Typeface tf) {
    int oldStyle;

    Typeface old = paint.getTypeface();
    if (old == null) {
      oldStyle = 0;
    } else {
      oldStyle = old.getStyle();
    }

    // Example: an old BOLD_ITALIC style with a plain tf gets both fake bold and a -0.25 skew,
    // while a BOLD tf only gets the skew.
    int fake = oldStyle & ~tf.getStyle();
    if ((fake & Typeface.BOLD) != 0) {
      paint.setFakeBoldText(true);
    }

    if ((fake & Typeface.ITALIC) != 0) {
      paint.setTextSkewX(-0.25f);
    }

    paint.setTypeface(tf);
  }

  @Override
  public void updateDrawState(TextPaint ds) {
    applyTypeface(ds, typeface);
  }

  @Override
  public void updateMeasureState(TextPaint paint) {
    applyTypeface(paint, typeface);
  }
}
