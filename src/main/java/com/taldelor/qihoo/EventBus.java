package com.taldelor.qihoo;

import android.os.Handler;
import android.os.Looper;

/** Runs the tasks posted to it on the main thread, in order. */
public class EventBus {
    
    private static EventBus instance;
    
    /**
     * Synchronized, so concurrent first calls make a single instance.
     */
    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }
    
    public void post(Runnable task) {
        // Every task goes on the main looper's queue, which keeps posting order.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
