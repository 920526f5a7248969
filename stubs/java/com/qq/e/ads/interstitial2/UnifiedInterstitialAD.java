// Stand-in for the Tencent ad SDK's UnifiedInterstitialAD, used by this project.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile UnifiedInterstitialMediaListener mediaListener;
    private volatile boolean destroyed;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /** Answers onNoAD for a refused position, else onADReceive. */
    public void loadFullScreenAD() {
        if (standin.Refusals.gdt.contains(posId)) {
            answer(() -> listener.onNoAD(new AdError(5004, "no ad")));
            return;
        }
        answer(() -> listener.onADReceive());
    }

    /** Answers onADOpened, onADExposure, then onADClosed. */
    public void showFullScreenAD(Activity activity) {
        // Nothing is shown here and onADClosed follows at once; the SDK displays the ad and sends
        // onADClosed only when the user closes it.
        answer(() -> listener.onADOpened());
        answer(() -> listener.onADExposure());
        answer(() -> listener.onADClosed());
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void destroy() {
        destroyed = true;
        mediaListener = null;
    }

    private void answer(Runnable callback) {
        main.post(() -> {
            if (!destroyed && listener != null) {
                callback.run();
            }
        });
    }
}
