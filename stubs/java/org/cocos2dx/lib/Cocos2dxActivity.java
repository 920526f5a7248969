package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Stand-in for the Cocos engine's activity, which the SDK reaches through reflection: the running
 * activity in sContext, and the engine's GL thread that runOnGLThread hands tasks to.
 */
public class Cocos2dxActivity extends Activity {
    private static Activity sContext;
    private static Handler glThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public void runOnGLThread(Runnable task) {
        synchronized (Cocos2dxActivity.class) {
            // A plain HandlerThread here; Cocos queues the task on its GL render thread.
            if (glThread == null) {
                HandlerThread thread = new HandlerThread("GLThread");
                thread.start();
                glThread = new Handler(thread.getLooper());
            }
        }
        glThread.post(task);
    }
}
