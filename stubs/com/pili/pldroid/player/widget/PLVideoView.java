/*
 * Plain stand-in for the unserved PLDroidPlayer (com.pili.pldroid.player.widget.PLVideoView): no
 * renderer or stream is rebuilt here. It is an empty layout that keeps the path, whether it is
 * playing and the position; with no stream, the duration is 0.
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PLVideoView extends FrameLayout {

    private String videoPath;
    private boolean playing;
    private long position;

    public PLVideoView(Context context) {
        super(context);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        videoPath = path;
        playing = false;
        position = 0;
    }

    public void start() {
        if (videoPath != null) {
            playing = true;
        }
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stopPlayback() {
        playing = false;
        position = 0;
    }

    /**
     * PLDroidPlayer's PLVideoView reports the loaded stream's length here; this stub answers 0
     * even after setVideoPath and start.
     */
    public long getDuration() {
        return 0;
    }

    public long getCurrentPosition() {
        return position;
    }

    public void seekTo(long msec) {
        position = msec;
    }
}
