/*
 * Callback through which TextSelectHelper hands over the text a long press marked.
 */
package com.valderel.asthma.util.selecttext;

/**
 * 文字选中回调
 */
public interface SelectListener {
    void onTextSelected(CharSequence content);
}
