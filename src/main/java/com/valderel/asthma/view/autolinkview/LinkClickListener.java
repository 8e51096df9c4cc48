/*
 * Called by AutoLinkTextView with the mode and the exact text of a tapped link.
 */
package com.valderel.asthma.view.autolinkview;

/**
 * 链接点击回调
 */
public interface LinkClickListener {
    void onLinkClick(AutoLinkMode autoLinkMode, String matchedText);
}
