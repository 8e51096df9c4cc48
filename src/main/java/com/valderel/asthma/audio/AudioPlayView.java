/*
 * A compound view that plays one voice clip from a URL through the shared AudioPlayer singleton
 * and keeps every attached instance in step through events on the shared bus. Tapping the play
 * area toggles playback: starting prepares the clip, claims the player with this view's random
 * owner id and posts type 1, while stopping releases the player and posts type 0. Each attached
 * view handles these in videoEvent: type 1 leaves only the owner in the playing state, type 2
 * (sent once preparation finishes) starts the owner's playback, and type 0 resets to stopped.
 * While playing, a one-second timer counts elapsed seconds up to audioTime. The speaker or
 * earpiece choice is kept in preferences and reapplied on each tap.
 */
package com.valderel.asthma.audio;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.valderel.asthma.R;
import com.valderel.asthma.ottomodel.VideoEventOtto;
import com.valderel.asthma.util.PrefsUtil;
import com.valderel.asthma.util.SharedHolder;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 音频播放器控件
 * 重复利用，保证只有一个在播放
 */

public class AudioPlayView extends RelativeLayout {
    /**
     * Cast to Activity in setSpeakerphoneOn, so the view must be created with an Activity context.
     */
    private Context context;
    private RelativeLayout startLayout;
    private ImageView startIcon;
    private ImageView stopIcon;
    private TextView durationText;
    private ImageView stateIcon;
    private TextView switchText;
    private AnimationDrawable playAnimation;
    private String audioUrl;
    private boolean playing = false;
    /**
     * audioTime is the clip length in seconds from setAudio; elapsedSeconds counts timer ticks and
     * is reset to 0 by setAudio and stopTimer.
     */
    private int audioTime = 0, elapsedSeconds = 0;
    private boolean speakerPhone;
    /**
     * Random per instance and compared with AudioPlayer.currentOwner to decide which view owns the
     * shared player.
     */
    private String ownerId;
    /**
     * Recreated by startTimer after stopTimer cancels and nulls them.
     */
    private Timer timer;
    private TimerTask timerTask;
    private AudioManager audioManager;

    public AudioPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        ownerId = UUID.randomUUID().toString();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        timer = null;
        timerTask = null;
        initView(context);
    }

    public AudioPlayView(Context context) {
        super(context);
        ownerId = UUID.randomUUID().toString();
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        timer = new Timer();
        initView(context);
    }

    /**
     * Releases the shared player, clears the owner and broadcasts type 0, so every attached view
     * shows stopped and abandons focus.
     */
    public static void stopAudio(){
        AudioPlayer.getInstance().release();
        AudioPlayer.getInstance().setOwner("");
        AudioPlayer.getInstance().setOwner("");
        VideoEventOtto videoEventOtto = new VideoEventOtto();
        videoEventOtto.setSetType(0);
        SharedHolder.getSharedInstance().post(videoEventOtto);
    }

    private void initView(Context context) {
        // Inflated without a parent and attached with addView at the end of this method.
        View playView = LayoutInflater.from(context).inflate(R.layout.view_audio_play, null);
        startLayout = (RelativeLayout) playView.findViewById(R.id.audio_play_start_rl);
        startIcon = (ImageView) playView.findViewById(R.id.audio_play_start_iv);
        stopIcon = (ImageView) playView.findViewById(R.id.audio_play_stop_iv);
        durationText = (TextView) playView.findViewById(R.id.audio_play);
        stateIcon = (ImageView) playView.findViewById(R.id.audio_play_state);
        switchText = (TextView) playView.findViewById(R.id.audio_play_switch_status);
        switchText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Persisted under "speakerPhone" because the play tap reads the setting back from
                // preferences.
                speakerPhone = !speakerPhone;
                PrefsUtil.put(context, "speakerPhone", speakerPhone);
                setSpeakerphoneOn(speakerPhone);
            }
        });
        startLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped first, so true here means this tap starts playback; the UI
                // change itself arrives through the event posted below.
                playing = !playing;
                speakerPhone = (boolean) PrefsUtil.get(context, "speakerPhone", false);
                setSpeakerphoneOn(speakerPhone);
                VideoEventOtto videoEventOtto ;
                if(playing) {
                	// The focus result is only logged; playback goes ahead whether or not focus
                	// was granted.
                	com.orhanobut.logger.Logger.d("focus is " + AudioPlayView.this.requestAudioFocus());
                	playAnimation.start();
                    durationText.setText(0 + "''");
                    // Preparation is asynchronous; sound only starts when AudioPlayer posts type 2
                    // and this view, as owner, calls start.
                    AudioPlayer.getInstance().prepare(AudioPlayView.this.getContext(), audioUrl);
                    // The owner is set before the type 1 post so that the owner check in
                    // videoEvent matches this view and not others.
                    AudioPlayer.getInstance().setOwner(ownerId);

                    videoEventOtto = new VideoEventOtto();
                    videoEventOtto.setSetType(1);
                }else{
                    // The type 0 post below resets every view, including this one, to the stopped
                    // state.
                    AudioPlayer.getInstance().release();
                    videoEventOtto = new VideoEventOtto();
                    videoEventOtto.setSetType(0);
                }
                SharedHolder.getSharedInstance().post(videoEventOtto);
            }
        });

        // The start icon's background must be an AnimationDrawable for this cast to succeed.
        playAnimation = (AnimationDrawable) startIcon.getBackground();
        // playing is still false here, so the switch text and state icon start hidden.
        setSwitchVisible(playing);
        addView(playView);
    }


    /**
     * The first tick comes after one second and then every second; ticks go through tickHandler
     * because the Timer thread must not touch views.
     */
    private void startTimer() {
        if (timerTask == null) {
            if (timer == null) {
                timer = new Timer();
            }
            if (timerTask == null) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        tickHandler.sendEmptyMessage(0);
                    }
                };
            }
        }
        if (timer != null && timerTask != null) {
            timer.schedule(timerTask, 1000, 1000);
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so both objects are dropped and startTimer
     * builds new ones.
     */
    private void stopTimer() {
        elapsedSeconds = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * With audioTime 3 the ticks show 1'', 2'', 3''; the fourth tick finds elapsedSeconds equal to
     * audioTime and calls setState(false), which shows 3'' again.
     */
    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (elapsedSeconds < audioTime) {
                    elapsedSeconds++;
                    durationText.setText(elapsedSeconds + "''");
                } else {
                    setState(false);
                }
            }
        }
    };

    /**
     * Speaker mode routes volume keys to the system stream and uses ringtone mode; earpiece mode
     * uses in-communication mode with volume keys on the call stream.
     */
    private void setSpeakerphoneOn(boolean on) {
        if (on) {
            stateIcon.setImageResource(R.mipmap.audio_big);
            switchText.setText("切换至听筒");
            ((Activity) context).setVolumeControlStream(AudioManager.STREAM_SYSTEM);
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_RINGTONE);
            // In silent or vibrate ringer mode the music stream is set to half its maximum by
            // integer division, for example 7 when the maximum is 15.
            if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, AudioManager.FLAG_VIBRATE);
            }
        } else {
            stateIcon.setImageResource(R.mipmap.audio_small);
            switchText.setText("切换至扬声器");
            audioManager.setSpeakerphoneOn(false);
            ((Activity) context).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL); //语音模式，只有一个小外放的声音
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    /**
     * Keeps the playing flag and the icons, switch and timer in step.
     */
    private void setState(boolean playing) {
        this.playing = playing;
        if (playing) {
            playAnimation.start();
            // With no URL the animation still starts, but the icons, switch and timer are left
            // unchanged.
            if (TextUtils.isEmpty(audioUrl)) {
                return;
            }
            setSwitchVisible(this.playing);
            startIcon.setVisibility(VISIBLE);
            stopIcon.setVisibility(INVISIBLE);
            startTimer();
        } else {
            // Stops the animation only when it is running.
            if(playAnimation.isRunning()){
                playAnimation.stop();
            }
            setSwitchVisible(this.playing);
            // Replaces the running count with the total length.
            durationText.setText(audioTime + "''");
            startIcon.setVisibility(INVISIBLE);
            stopIcon.setVisibility(VISIBLE);
            stopTimer();
        }
    }

    private void setSwitchVisible(boolean visible) {
        switchText.setVisibility(visible ? VISIBLE : INVISIBLE);
        stateIcon.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * Rebinds the view to another clip, for example when the view is reused, and always leaves it
     * in the stopped state.
     */
    public void setAudio(String audioUrl, int audioTime) {
        this.audioUrl = audioUrl;
        this.elapsedSeconds = 0;
        setAudioTime(audioTime);
        // Only the owner releases, so rebinding one view does not stop another view's playback.
        if (ownerId.equals(AudioPlayer.getInstance().currentOwner))
            AudioPlayer.getInstance().release();    //切换音频时停掉原来的资源
        setState(false);
    }

    /**
     * Requests transient focus on the music stream and returns true only when it is granted.
     */
    public boolean requestAudioFocus(){
        if(focusListener != null &&
            AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(
                    focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)){
            return true;
        }
        return false;
    }

    public boolean abandonFocus(){
        if(focusListener != null &&
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(
                        focusListener)){
            return true;
        }
        return false;
    }

    /**
     * On permanent loss it only abandons focus; gain and all other changes are ignored.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
        	switch(focusChange){
        	case AudioManager.AUDIOFOCUS_GAIN:
        		break;
        	case AudioManager.AUDIOFOCUS_LOSS:
        		AudioPlayView.this.abandonFocus();
        		break;
        	}
        }
	};

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so detached views receive no bus events.
        SharedHolder.getSharedInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // A detached owner releases the player and broadcasts type 0; this view still receives it
        // because it unregisters afterwards.
        if (ownerId.equals(AudioPlayer.getInstance().currentOwner)) {
            AudioPlayer.getInstance().release();

            VideoEventOtto videoEventOtto = new VideoEventOtto();
            videoEventOtto.setSetType(0);
            SharedHolder.getSharedInstance().post(videoEventOtto);
        }
        SharedHolder.getSharedInstance().unregister(this);
    }

    /**
     * Shows the total as seconds followed by two quotes, for example 12''.
     */
    public void setAudioTime(int audioTime) {
        this.audioTime = audioTime;
        this.durationText.setText(audioTime + "''");
    }

    /**
     * Only stores the flag; a tap on the play area reloads the value from preferences.
     */
    public void setSpeakerphone(boolean speakerPhone) {
        this.speakerPhone = speakerPhone;
    }

    @Subscribe
    public void videoEvent(VideoEventOtto videoEventOtto) {
        // Type 0 means stop, type 1 means playback was claimed, and type 2 means the player
        // finished preparing.
        switch (videoEventOtto.getSetType()) {
            case 0:
                setState(false);
                abandonFocus();
                break;
            case 1:
                // Non-owners drop to stopped, so only one view shows the playing state.
                if (ownerId.equals(AudioPlayer.getInstance().currentOwner))
                    setState(true);
                else
                    setState(false);
                break;
            case 2:
                // Only the view that claimed the player starts it.
                if (ownerId.equals(AudioPlayer.getInstance().currentOwner))
                    AudioPlayer.getInstance().start();
                break;
            default:
        }
    }
}
