/*
 * Pausable one-shot countdown that posts itself to a Handler and runs a callback when the
 * remaining time runs out. start schedules the remaining time, stop cancels the post and subtracts
 * the elapsed time, and run restores the full duration; reset works only while stopped. The
 * Handler binds to the constructing thread's Looper, so the timer must be created on a thread that
 * has one.
 */
package com.alviro.sdk;

import android.os.Handler;
import android.util.Log;

class Timer implements Runnable {
    private long millisToWait;
    private long currentMillisToWait;
    private Runnable callback;
    private Handler handler;
    private boolean running;
    private long startTime;

    public Timer(long millisToWait, Runnable callback) {
        this.millisToWait = millisToWait;
        this.callback = callback;
        currentMillisToWait = millisToWait;
        handler = new Handler();
    }

    public void start() {
        if (!running) {
            running = true;

            if(Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Start. currentMillisToWait: " + currentMillisToWait);
            }

            // With nothing left to wait, the callback runs synchronously inside start instead of
            // being posted.
            if (currentMillisToWait == 0) {
                run();
            } else {
                startTime = System.currentTimeMillis();
                handler.postDelayed(this, currentMillisToWait);
            }
        }
    }

    public void stop() {
        if (running) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Stop.");
            }

            handler.removeCallbacks(this);
            // Example: with 5000 ms remaining, stopping after 1200 ms leaves 3800, and the next
            // start waits only 3800. Math.max keeps the value from going negative when more time
            // passed than remained.
            long elapsedTime = System.currentTimeMillis() - startTime;
            currentMillisToWait = Math.max(0, currentMillisToWait - elapsedTime);
            running = false;
        }
    }

    public void reset() {
        reset(millisToWait);
    }

    /**
     * Ignored, with a warning, while running. A negative argument is clamped to 0, so the next
     * start fires at once. millisToWait is not changed, so after this countdown fires, the
     * original full duration applies again.
     */
    public void reset(long millisToWait) {
        if (!running) {
            currentMillisToWait = Math.max(0, millisToWait);
        } else if (Logger.isLoggable(Log.WARN)) {
            Logger.w(this, "Can't reset while running.");
        }
    }

    @Override
    public void run() {
        // running is cleared and the duration restored before the callback runs, so the callback
        // may call start again for a fresh full countdown.
        running = false;
        currentMillisToWait = millisToWait;

        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Finished.");
        }

        if (callback != null) {
            callback.run();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public long getMillisToWait() {
        return millisToWait;
    }

    /**
     * Affects reset() and the countdown that follows the next completion, not the remaining time
     * already counting down.
     */
    public void setMillisToWait(long millisToWait) {
        this.millisToWait = millisToWait;
    }
}
