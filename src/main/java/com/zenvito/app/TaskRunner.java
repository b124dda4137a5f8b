/*
 * Helpers for delayed, background and handler-thread work. Each delay uses its own new
 * java.util.Timer, and with it its own background thread. Work meant for the activity goes through
 * BaseActivity.post, so it runs one task at a time, in posting order, on that class's handler.
 */
package com.zenvito.app;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

public class TaskRunner {
    private static LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    private static Handler handler = new UiHandler();
    public interface Action {
        void run();
    }
    public interface Supplier {
        Object get();
    }
    public interface Callback {
        void onResult(Object result);
    }
    /**
     * The action runs on the timer's thread, not the activity's; keep the returned Timer to stop
     * it with cancelTimer. A null action schedules nothing and returns null.
     */
    public Timer scheduleDelayed(int milliseconds, final Action action) {
        if (action != null) {
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    action.run();
                }
            };
            timer.schedule(task, milliseconds);
            return timer;
        }
        return null;
    }
    /**
     * Like scheduleDelayed, but when the delay ends the timer thread only posts the action, which
     * then runs through BaseActivity.post.
     */
    public Timer scheduleDelayedOnActivity(
            final BaseActivity activity, int milliseconds, final Action action) {
        if (action != null) {
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    runOnActivity(activity, new Action() {
                        @Override
                        public void run() {
                            action.run();
                        }
                    });
                }
            };
            timer.schedule(task, milliseconds);
            return timer;
        }
        return null;
    }
    public void runOnActivity(final BaseActivity activity, final Action action) {
        if (action != null) {
            // activity must be non-null here; a null action is dropped without posting anything.
            activity.post(new Runnable() {
                @Override
                public void run() {
                    action.run();
                }
            });
        }
    }
    public void runInBackground(final BaseActivity activity, final Supplier supplier, final Callback callback) {
        if (supplier == null) {
            // With no supplier, the callback runs at once on the calling thread with null, so
            // callback must be non-null in this case.
            callback.onResult(null);
            return;
        }
        // One new thread per call. If supplier.get throws, the thread ends and no result is
        // posted.
        Thread thread = new Thread() {
            @Override
            public void run() {
                final Object result = supplier.get();
                if (callback != null) {
                    activity.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }
        };
        thread.start();
    }
    public void cancelTimer(Timer timer) {
        if (timer != null) {
            timer.purge();
            // cancel discards the scheduled task unless it is already running, and ends the
            // timer's thread.
            timer.cancel();
        }
    }
    static class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    Runnable r = taskQueue.take();
                    r.run();
                } catch (InterruptedException e) {

                }
            }
            super.handleMessage(msg);
        }
    }
}
