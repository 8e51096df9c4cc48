/*
 * Runs a countdown on a button: start() disables it and shows the remaining seconds on each tick,
 * and when time runs out the button is re-enabled, gets its label back and the optional listener
 * is told.
 */
package com.valderel.asthma.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 倒计时按钮
 */
public class CountDownButton {
    private Button button;
    private CountDownTimer timer;
    private OnFinishListener listener;

    public interface OnFinishListener{
        void onCountDownFinished();
    }

    public CountDownButton(final Button button, final String text, int totalSecond, int intervalSecond){
        this.button = button;
        timer = new CountDownTimer(totalSecond * 1000, intervalSecond * 1000 - 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 15 ms before the integer division keeps a tick that arrives a little
                // early on the expected second: 58990 ms gives 59005 / 1000 = 59, not 58.
                long second = (millisUntilFinished + 15)/1000;
                button.setText(second + " s");
            }

            @Override
            public void onFinish() {
                button.setEnabled(true);
                button.setText(text);
                if(listener != null){
                    listener.onCountDownFinished();
                }
            }
        };
    }

    public void start(){
        button.setEnabled(false);
        timer.start();
    }

    public void setOnFinishListener(OnFinishListener listener){
        this.listener = listener;
    }
}
