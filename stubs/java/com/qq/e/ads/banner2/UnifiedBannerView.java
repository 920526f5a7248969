// Stand-in for the Tencent ad SDK's UnifiedBannerView, used by this project.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean destroyed;

    /**
     * No network request, unlike Tencent's banner: answers come only from standin.Refusals.gdt,
     * and appId is ignored.
     */
    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    /** Answers onNoAD for a refused position, else onADReceive then onADExposure. */
    public void loadAD() {
        if (standin.Refusals.gdt.contains(posId)) {
            answer(() -> listener.onNoAD(new AdError(5004, "no ad")));
            return;
        }
        answer(() -> listener.onADReceive());
        answer(() -> listener.onADExposure());
    }

    public void destroy() {
        destroyed = true;
        main.removeCallbacksAndMessages(null);
    }

    private void answer(Runnable callback) {
        main.post(() -> {
            if (!destroyed && listener != null) {
                callback.run();
            }
        });
    }
}
