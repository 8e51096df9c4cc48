/*
 * Builds a playback control strip: it inflates a layout holding a play button, a MySeekBar, a time
 * label and a full-screen toggle, and routes their touches to one SeekBarListener. The host sets
 * that listener first, then pushes state in through setProgress, setTimeText or setLiveTime,
 * setPlayRes and setFullScreen. User drags and both button clicks go back out through the
 * listener. Progress set from code does not go back out. The full-screen flag is shared by the
 * toggle click and setFullScreen, so both keep it and, when both icons are given, the icon in
 * step.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.callback.SeekBarListener;

public class MyMediaController extends RelativeLayout {

    private ImageView playButton, fullScreenButton;
    private TextView timeText;
    private MySeekBar progressBar;
    private Context context;

    /**
     * Every forwarded event calls this without a null check, so it must be set before the user
     * touches any control.
     */
    private SeekBarListener mediaControlListener;
    /**
     * Icon resource ids read from XML. 0 means the attribute was not given, and then the toggle
     * icon is never swapped.
     */
    private int normalRes = 0, fullScreenRes = 0;
    private boolean fullScreen = false;

    /**
     * The bar runs from 0 to 1000, so setProgress takes parts per thousand: 250 puts the thumb a
     * quarter of the way along.
     */
    private final int maxProgress = 1000;

    //进度变化监听
    private SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mediaControlListener.onStopTrackingTouch(seekBar);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mediaControlListener.onStartTrackingTouch(seekBar);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic setProgress calls also land here. Dropping them keeps the listener from
            // hearing its own updates as seeks.
            if (!fromUser) {
                return;
            }
            mediaControlListener.onProgressChanged(seekBar, progress, fromUser);
        }
    };

    /**
     * Skips readAttributes, so both icon ids stay 0 and the full-screen icon never changes.
     */
    public MyMediaController(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public MyMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        // Inflated without a parent, so the XML root's layout_ attributes are not applied when it
        // is added below.
        View view= LayoutInflater.from(context).inflate(R.layout.media_controll_view,null);
        playButton = view.findViewById(R.id.media_control_play_btn);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaControlListener.onReset();
            }
        });
        progressBar = view.findViewById(R.id.media_control_progress);
        progressBar.setOnSeekBarChangeListener(progressListener);
        progressBar.setMax(maxProgress);
        timeText = view.findViewById(R.id.media_control_time);
        fullScreenButton = view.findViewById(R.id.media_control_fullScreen);
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the shared flag first so the icon and the listener both see the new state.
                fullScreen = !fullScreen;
                if (normalRes > 0 && fullScreenRes > 0) {
                    fullScreenButton.setImageResource(fullScreen ? fullScreenRes : normalRes);
                }
                mediaControlListener.onEnabledChanged(fullScreen);
            }
        });
        addView(view);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray tpyed = context.obtainStyledAttributes(attributeSet, R.styleable.MediaControl);

        // Both icons default to 0 when missing.
        normalRes = tpyed.getResourceId(R.styleable.MediaControl_mcNormalIcon, 0);
        fullScreenRes = tpyed.getResourceId(R.styleable.MediaControl_mcFullScreenIcon, 0);
    }

    /**
     * 设置Time文字
     *
     * @param currenTime 当前Time
     * @param totalTime  一共Time
     */
    public void setTimeText(String currenTime, String totalTime) {
        // For example, "01:05" and "03:20" show as 01:05/03:20.
        timeText.setText(currenTime + "/" + totalTime);
    }

    /**
     * Unlike a tap on the toggle, this only syncs the flag and icon and does not notify the
     * listener.
     */
    public void setFullScreen(boolean isFullScreen) {
        fullScreen = isFullScreen;
        if (normalRes > 0 && fullScreenRes > 0) {
            fullScreenButton.setImageResource(isFullScreen ? fullScreenRes : normalRes);
        }
    }

    public void setIsSeek(boolean s) {
        // Passed on to MySeekBar, which ignores touches until this is true.
        progressBar.setIsSeek(s);
    }

    /**
     * 设置直播的Time文字
     */
    public void setLiveTime(String totalTime) {
        // For example, "12:30" shows as 12:30/00:00.
        timeText.setText(totalTime + "/00:00");
    }

    public void setOnMediaControlListener(SeekBarListener listener) {
        this.mediaControlListener = listener;
    }

    public void setPlayRes(int playRes) {
        playButton.setImageResource(playRes);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

}
