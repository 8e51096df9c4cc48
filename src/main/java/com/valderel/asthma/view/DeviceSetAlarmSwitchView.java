/*
 * Registers itself as its own click listener, so the flip-then-report in onClick is its only tap
 * handling. A caller who sets another OnClickListener replaces it, and the switch then stops
 * flipping.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.valderel.asthma.R;

/**
 * An on/off switch of the device and settings screens. Its state is the view's selected state, so
 * setSwitchOn and setSelected set the same thing, and its picture (a selector) follows it. A tap
 * flips it and tells the listener the new state. Without a src of its own it shows
 * device_switch_selector.
 */
public class DeviceSetAlarmSwitchView extends AppCompatImageView implements View.OnClickListener {

    public interface OnSwitchChangedListener {
        void onSwitchChanged(boolean on);
    }

    private OnSwitchChangedListener listener;

    public DeviceSetAlarmSwitchView(Context context) {
        this(context, null);
    }

    public DeviceSetAlarmSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Checked after super has read the layout attributes, so a src given in XML is kept.
        if (getDrawable() == null) {
            setImageResource(R.drawable.device_switch_selector);
        }
        setOnClickListener(this);
    }

    public void setSwitchOn(boolean on) {
        // Sets the state silently: the listener hears only of taps, not of this call.
        setSelected(on);
    }

    public void setOnSwitchViewClickListener(OnSwitchChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The flip comes first, so the listener gets the state after the tap.
        setSelected(!isSelected());
        if (listener != null) {
            listener.onSwitchChanged(isSelected());
        }
    }
}
