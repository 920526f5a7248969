// Stand-in for the Tencent ad SDK's SplashAD, used by this project.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private static final long VALID_MILLIS = 30 * 60 * 1000L;
    private static final long DISPLAY_MILLIS = 2000L;

    private final String posId;
    private final SplashADListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public SplashAD(Activity activity, View skipContainer, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this.posId = posId;
        this.listener = listener;
    }

    /** Answers onNoAD for a refused position, else onADLoaded(expireTimestamp). */
    public void fetchAdOnly() {
        if (standin.Refusals.gdt.contains(posId)) {
            main.post(() -> listener.onNoAD(new AdError(5004, "no ad")));
            return;
        }
        long expireTimestamp = SystemClock.elapsedRealtime() + VALID_MILLIS;
        main.post(() -> listener.onADLoaded(expireTimestamp));
    }

    /**
     * Adds the splash view to the container, then answers onADPresent, onADExposure and, after
     * the display time, onADDismissed.
     */
    public void showAd(ViewGroup container) {
        Runnable addSplash = () -> container.addView(new View(container.getContext()),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (Looper.myLooper() == Looper.getMainLooper()) {
            addSplash.run();
        } else {
            main.post(addSplash);
        }
        // onADTick is never sent here and dismissal comes after a fixed two seconds; the SDK
        // counts down with onADTick and dismisses when the countdown ends or the user skips.
        main.post(() -> listener.onADPresent());
        main.post(() -> {
            listener.onADExposure();
            main.postDelayed(() -> listener.onADDismissed(), DISPLAY_MILLIS);
        });
    }
}
