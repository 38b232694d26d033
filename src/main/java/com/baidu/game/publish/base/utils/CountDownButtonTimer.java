package com.baidu.game.publish.base.utils;

import android.os.CountDownTimer;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the seconds left on the send-code button and keeps it disabled until the time is up.
 */
public class CountDownButtonTimer extends CountDownTimer {

    private final TextView textView;
    private final LinearLayout layout;

    public CountDownButtonTimer(TextView textView, LinearLayout layout, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.layout = layout;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        layout.setEnabled(false);
        // Rounds up to whole seconds: 4500 ms left shows "5s", 200 ms shows "1s", so a tick never
        // shows "0s".
        textView.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        // The button becomes usable again only here.
        layout.setEnabled(true);
        textView.setText("获取验证码");
    }
}
