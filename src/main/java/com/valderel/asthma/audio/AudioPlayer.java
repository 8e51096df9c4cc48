/*
 * A lazily created singleton that wraps one MediaPlayer shared by every AudioPlayView, records
 * which view owns it and reports playback through events on the shared bus. prepare releases the
 * current player, builds a fresh one and prepares it asynchronously. onPrepared then posts type 2,
 * on which the owning view calls start, and onCompletion posts type 0 so that every view shows
 * stopped. Views call prepare before start, because release leaves the current player released
 * until the next prepare replaces it.
 */
package com.valderel.asthma.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.valderel.asthma.ottomodel.VideoEventOtto;
import com.valderel.asthma.util.SharedHolder;

/**
 * AudioPlayView 音频管理类
 * MediaPlayer 播放音频
 */

public class AudioPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AudioPlayer audioPlayerManager;
    public MediaPlayer player;
    /**
     * An empty string means no view owns the player; views compare their ownerId with it.
     */
    public String currentOwner;
    private String dataSource;

    public AudioPlayer() {
        player = new MediaPlayer();
        currentOwner = "";
        dataSource = "";
    }

    public static AudioPlayer getInstance() {
        if (audioPlayerManager == null) {
            audioPlayerManager = new AudioPlayer();
        }
        return audioPlayerManager;
    }

    /**
     * 异步缓冲，缓冲完成回调
     */
    public void prepare(Context context, String url) {
        // An empty URL leaves the current player and the owner untouched.
        if(TextUtils.isEmpty(url)){
            return;
        }
        try {
            // Each prepare drops whatever was playing before building the new player.
            player.release();
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(context, Uri.parse(url));
            player.prepareAsync();
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnPreparedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //记录当前占用播放器的 AudioPlayView
    public void setOwner(String ownerId) {
        this.currentOwner = ownerId;
    }

    public void start() {
        player.start();
    }

    public void release() {
        player.release(); //When stop, dispose the media player object (recycle)
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        VideoEventOtto videoEventOtto = new VideoEventOtto();
        videoEventOtto.setSetType(0);
        SharedHolder.getSharedInstance().post(videoEventOtto);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false leaves the error unhandled, so onCompletion is called and sends the type 0
        // event.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        VideoEventOtto videoEventOtto = new VideoEventOtto();
        // Type 2 tells the views that the clip is ready; only the owning view starts it.
        videoEventOtto.setSetType(2);
        SharedHolder.getSharedInstance().post(videoEventOtto);
    }
}
