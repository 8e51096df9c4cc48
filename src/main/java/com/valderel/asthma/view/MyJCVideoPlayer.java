/*
 * Adds no behaviour. Both constructors pass straight to the standard player: the one-argument
 * constructor serves code, and the attribute one serves layout inflation, so the player can stand
 * in layouts under the app's own package.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.util.AttributeSet;

import healthcareinc.mjcvideoplayer.JCVideoPlayerStandard;

/**
 * The app's video player view, placed in the video screens' layouts. Everything the screens call
 * (setUp, setJcBuriedPointStandard, startWindowFullscreen, thumbImageView, backButton,
 * startButton) comes from the standard player.
 */
public class MyJCVideoPlayer extends JCVideoPlayerStandard {

    public MyJCVideoPlayer(Context context) {
        super(context);
    }

    public MyJCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
