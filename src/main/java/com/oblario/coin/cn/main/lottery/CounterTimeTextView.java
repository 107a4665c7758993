/*
 * Shows a countdown as HH:MM:SS, driven by a CountDownTimer that ticks once a second.
 * startCountdown cancels any running timer, shows the full time at once and updates the text on
 * each tick; when the timer finishes it calls the stored TimeEndListener, sets remainingTime to
 * zero and clears the text. Detaching from the window cancels the timer and drops the listener.
 */
package com.oblario.coin.cn.main.lottery;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CounterTimeTextView extends AppCompatTextView {
    public long remainingTime;
    private CountDownTimer timer;
    private TimeEndListener endListener;

    public CounterTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CounterTimeTextView(Context context) {
        super(context);
    }

    public CounterTimeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Example: 3,725,999 ms gives 3725 s, which is 1 h, 2 min and 5 s, so "01:02:05"; leftover
     * milliseconds are dropped, and hours do not wrap past 99.
     */
    private String formatTime(long millisTime) {
        long seconds = millisTime / 1000;
        long sec = seconds % 60;
        long min = seconds % 3600 / 60;
        long hour = seconds / 3600;
        return String.format("%02d:%02d:%02d", hour, min, sec);
    }

    /**
     * The listener and remainingTime are reset only when a timer existed.
     */
    void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            endListener = null;
            remainingTime = 0;
        }
    }

    public void startCountdown(long time, TimeEndListener listener) {
        // Cancelling first stops an older timer's ticks from overwriting the new text.
        cancelTimer();

        this.endListener = listener;
        setTimeText(time);
        timer = new CountDownTimer(time, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                setTimeText(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // The listener runs before the text is cleared.
                if (endListener != null) {
                    endListener.timeEnd();
                }
                remainingTime = 0;
                setText("");
            }
        };
        timer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimer();
    }

    public void setTimeText(long remainingTime) {
        this.remainingTime = remainingTime;
        setText(formatTime(remainingTime));
    }


    interface TimeEndListener {
        void timeEnd();
    }
}
