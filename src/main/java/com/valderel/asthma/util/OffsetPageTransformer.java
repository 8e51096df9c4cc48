/*
 * Gives ViewPager pages a parallax effect by shifting each page against its distance from the
 * pager's center.
 */
package com.valderel.asthma.util;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * viewPager页移效果
 */
public class OffsetPageTransformer implements ViewPager.PageTransformer {

    private int offsetPx;
    private ViewPager viewPager;

    public OffsetPageTransformer(Context context) {
        offsetPx = dpToPx(context, 160);
    }

    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void transformPage(View view, float position) {
        if (viewPager == null) {
            viewPager = (ViewPager)view.getParent();
        }
        int leftInScreen = view.getLeft() - viewPager.getScrollX();
        int centerXInViewPager = leftInScreen + view.getMeasuredWidth()/2;
        int offsetX = centerXInViewPager - viewPager.getMeasuredWidth()/2;
        // The ratio is the page center's distance from the pager center, in pager widths; with
        // offsetPx 320 (160 dp at density 2), a page one full width to the right has ratio 1 and
        // moves 320 px left.
        float offsetRatio = offsetX / (float)viewPager.getMeasuredWidth();
        view.setTranslationX(-offsetPx * offsetRatio);
    }
}
