package com.elnovia.fly.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A one-second countdown on the main thread, shared by the screens that lock their "get code"
 * button. Starting a new countdown cancels the running one.
 */
public class CountdownHelper {
    private static final CountdownHelper instance = new CountdownHelper();

    private Handler handler;
    private Runnable task;

    private CountdownHelper() {
    }

    public static CountdownHelper getInstance() {
        return instance;
    }

    /**
     * Calls onTick(seconds) now and then once a second with the seconds left (down to 1), then
     * onFinish when they have run out.
     */
    public void start(final int seconds, final OnCountdownListener listener) {
        cancel();
        final Handler h = new Handler(Looper.getMainLooper());
        handler = h;
        task = new Runnable() {
            private int left = seconds;

            @Override
            public void run() {
                if (left <= 0) {
                    task = null;
                    listener.onFinish();
                    return;
                }
                listener.onTick(left);
                left--;
                h.postDelayed(this, 1000);
            }
        };
        task.run();
    }

    private void cancel() {
        if (handler != null && task != null) {
            handler.removeCallbacks(task);
        }
        task = null;
    }

    public interface OnCountdownListener {
        void onFinish();

        void onTick(int secondsLeft);
    }
}
