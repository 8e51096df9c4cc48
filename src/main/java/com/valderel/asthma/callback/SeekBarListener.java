package com.valderel.asthma.callback;

import android.widget.SeekBar;

/**
 * The last three callbacks match the signatures of Android's SeekBar change listener; onReset and
 * onEnabledChanged are extra.
 */
public interface SeekBarListener {

    /**
     * 重置
     */
    void onReset();

    /**
     * 进度改变
     *
     * @param seekBar 进度条
     * @param i       进度
     * @param b       是否由用户触发
     */
    void onProgressChanged(SeekBar seekBar, int i, boolean b);

    /**
     * 开始拖动
     *
     * @param seekBar 进度条
     */
    void onStartTrackingTouch(SeekBar seekBar);

    /**
     * 停止拖动
     *
     * @param seekBar 进度条
     */
    void onStopTrackingTouch(SeekBar seekBar);

    /**
     * 是否可用
     *
     * @param enabled 是否可用
     */
    void onEnabledChanged(boolean enabled);
}
