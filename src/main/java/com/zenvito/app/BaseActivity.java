/*
 * Base activity that lets any thread queue a Runnable for the handler's thread, and closes the
 * activity on Back. post pairs each queued task with one message, and the shared handler takes
 * exactly one task per message, so tasks run one at a time in the order they were posted.
 */
package com.zenvito.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import java.util.concurrent.LinkedBlockingQueue;

public class BaseActivity extends Activity {
    /**
     * Static, so every BaseActivity instance feeds this one queue and the one handler below.
     */
    private static LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /**
     * Created during class initialization, so it handles messages on the looper of the thread that
     * first loads this class.
     */
    private static Handler handler = new TaskHandler();
    protected BaseActivity activity;//oncreate bind this

    /**
     * post a task to the ui thread
     * */
    public void post(Runnable r) {
        taskQueue.add(r);
        handler.sendEmptyMessage(1);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the activity, and the event still goes on to the superclass
            // afterwards.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    //ui thread task
    static class TaskHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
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
