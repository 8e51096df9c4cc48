/*
 * URL is the only kind; AutoLinkTextView marks matches once this mode is added.
 */
package com.valderel.asthma.view.autolinkview;

/**
 * 文本中可点击的链接种类
 */
public enum AutoLinkMode {
    MODE_URL
}
