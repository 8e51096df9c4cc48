/*
 * Size-change callback that takes height before width.
 */
package com.valderel.asthma.callback;

public interface SizeListener {

    /**
     * 尺寸改变
     */
    void onSizeChanged(int h, int w);

}
