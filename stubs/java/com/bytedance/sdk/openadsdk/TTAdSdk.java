package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Pangle ad SDK's TTAdSdk used by this project: keeps the config given to
 * init and hands out one TTAdManager. Also holds the main-thread poster the stand-in uses.
 */
public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    private static volatile TTAdConfig config;
    private static Handler mainHandler;

    private TTAdSdk() {
    }

    /**
     * Only stores the config, unlike Pangle's init, which sets the SDK up; the context is ignored.
     */
    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    /** Posts the task to the main thread after the given delay in milliseconds. */
    static synchronized void post(Runnable task, long delayMs) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(task, delayMs);
    }
}
