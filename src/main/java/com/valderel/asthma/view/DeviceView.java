/*
 * Inflates the card layout and keeps its views; the host then supplies resource ids for the device
 * pictures, sync backgrounds and sync icons. The setters store those ids and re-apply the current
 * connect or sync state, so they can come in any order relative to the state calls. setSyncBtnBack
 * picks background, alpha, icon and icon rotation from one state number, and the blink animation
 * runs separately on the device picture. One click listener serves the picture, the sync button
 * and the report button, which the host tells apart by view id.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderel.asthma.R;

/**
 * The device card of a device tab: the device picture over its shadow (connected or not, blinking
 * while it syncs), the sync button with its icon and text, and the report button. The host gives
 * the pictures of its device and takes the clicks of the picture (record_dev_click), the sync
 * button (record_dev_sync_dev_btn) and the report button (record_dev_report).
 */
public class DeviceView extends RelativeLayout {

    private ImageView shadowImage;
    private ImageView deviceImage;
    private View syncButton;
    private ImageView syncIcon;
    private TextView syncText;
    private View reportButton;

    /**
     * Resource ids stay 0 until setConnectImageRes supplies them.
     */
    private int connectedRes;
    private int disconnectedRes;
    /**
     * Backgrounds of the sync button for the states of setSyncBtnBack: 0 syncing, 1 success,
     * 2 fail, 3 idle (state 4 uses the idle one).
     */
    private int[] syncGrounds = new int[4];
    private int syncIconRes;
    private int syncSuccessRes;
    private int syncFailRes;
    /**
     * Start as not connected (1) and idle (3), the states the resource setters re-apply.
     */
    private int connectState = 1;
    private int syncState = 3;

    private Animation blinkAnimation;
    private Animation rotateAnimation;

    public DeviceView(Context context) {
        this(context, null);
    }

    public DeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.device_view_layout, this, true);
        shadowImage = (ImageView) view.findViewById(R.id.record_dev_shadow);
        deviceImage = (ImageView) view.findViewById(R.id.record_dev_click);
        syncButton = view.findViewById(R.id.record_dev_sync_dev_btn);
        syncIcon = (ImageView) view.findViewById(R.id.record_dev_sync_icon);
        syncText = (TextView) view.findViewById(R.id.record_dev_sync_text);
        reportButton = view.findViewById(R.id.record_dev_report);

        // Fades the picture to 30% and back, 600 ms each way, until cleared.
        blinkAnimation = new AlphaAnimation(1f, 0.3f);
        blinkAnimation.setDuration(600);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        // A linear, endless turn about the icon's centre, once per second.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
    }

    /**
     * @param connectedRes    picture while connected (state 0)
     * @param disconnectedRes picture while not connected (state 1)
     */
    public void setConnectImageRes(int connectedRes, int disconnectedRes) {
        this.connectedRes = connectedRes;
        this.disconnectedRes = disconnectedRes;
        // Re-applies the current state, so new pictures show at once.
        setDevConnectState(connectState);
    }

    /**
     * 0 connected, 1 not connected.
     */
    public void setDevConnectState(int state) {
        connectState = state;
        // Any state other than 0 shows the not-connected picture.
        deviceImage.setImageResource(state == 0 ? connectedRes : disconnectedRes);
    }

    public void setSyncGroundRes(int syncingRes, int successRes, int failRes, int idleRes) {
        syncGrounds = new int[]{syncingRes, successRes, failRes, idleRes};
        // Re-applies the current state, so the new backgrounds show at once.
        setSyncBtnBack(syncState);
    }

    public void setSyncRotateRes(int syncRes, int successRes, int failRes) {
        syncIconRes = syncRes;
        syncSuccessRes = successRes;
        syncFailRes = failRes;
        setSyncBtnBack(syncState);
    }

    public void setBackShadowRes(int res) {
        shadowImage.setImageResource(res);
    }

    /**
     * 0 syncing (the icon turns), 1 synced, 2 failed, 3 idle, 4 another device is syncing (idle
     * look, dimmed).
     */
    public void setSyncBtnBack(int state) {
        syncState = state;
        // State must lie in 0 to 4; e.g. 4 picks the idle background at index 3 and half alpha,
        // and larger values index past the array.
        syncButton.setBackgroundResource(syncGrounds[state == 4 ? 3 : state]);
        syncButton.setAlpha(state == 4 ? 0.5f : 1f);
        // Success and failure each have their own icon; every other state, syncing included, shows
        // the sync icon.
        syncIcon.setImageResource(state == 1 ? syncSuccessRes : state == 2 ? syncFailRes : syncIconRes);
        if (state == 0) {
            // Starting the same animation again restarts the turn; any other state stops it.
            syncIcon.startAnimation(rotateAnimation);
        } else {
            syncIcon.clearAnimation();
        }
    }

    public void startBlinkAnimation() {
        deviceImage.startAnimation(blinkAnimation);
    }

    public void stopBlinkAnimation() {
        deviceImage.clearAnimation();
    }

    public void setSyncTextDisplay(int resId) {
        syncText.setText(resId);
    }

    public void setMyOnclick(OnClickListener listener) {
        // One listener for three views, so it must switch on the view id.
        deviceImage.setOnClickListener(listener);
        syncButton.setOnClickListener(listener);
        reportButton.setOnClickListener(listener);
    }
}
