/*
 * Shows a queue panel whose mm:ss countdown starts as soon as it is built. The cancel button
 * removes the panel without calling the listener. Only the countdown's end both removes it and
 * calls onTimeout. When the view leaves the window the timer is cancelled, which stops further
 * ticks.
 */
package com.sylavik.games.sdk.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class QueueDialog extends FrameLayout {

    /**
     * expireTime is a remaining duration in milliseconds, not a clock time; 90000 starts the
     * display at 01:30.
     */
    public QueueDialog(Context context, long expireTime, OnTimeoutListener listener) {
        super(context);
        this.listener = listener;
        LayoutInflater.from(context).inflate(R.layout.ujoy_dialog_queue, this);
        findViewById(R.id.ujoy_queue_cancel).setOnClickListener(this::onCancelClick);
        // This must be assigned before startCountdown, because the ticks write into this view.
        timeText = findViewById(R.id.ujoy_queue_time);
        startCountdown(expireTime);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
        }
    }

    private void onCancelClick(View v) {
        dismissQueue();
    }

    private void dismissQueue() {
        CommonUtil.removeFromParent(this);
    }


    /**
     * 倒计时
     */
    private void startCountdown(long expireTime) {
        // Cancelling the earlier timer keeps only one countdown writing to timeText.
        if (timer != null) {
            timer.cancel();
        }
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        // Remaining time is a duration, so format it without the local zone offset
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The timer ticks every second with the remaining milliseconds. 65000 ms formats as 01:05.
        // The minutes field wraps past an hour, so 3700000 ms shows 01:40.
        timer = new CountDownTimer(expireTime, TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long millisUntilFinished) {
                Date date = new Date(millisUntilFinished);
                String time = formatter.format(date);
                timeText.setText(time);
            }

            @Override
            public void onFinish() {
                // Removal comes before the callback, and if the view was attached it also cancels
                // the timer through onDetachedFromWindow.
                dismissQueue();
                if (listener != null) {
                    listener.onTimeout();
                }
            }
        };
        timer.start();
    }

    public interface OnTimeoutListener {
        void onTimeout();
    }

    private final OnTimeoutListener listener;
    private CountDownTimer timer;
    private final TextView timeText;
}
