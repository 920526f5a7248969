package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * Stand-in for the Pangle ad SDK's TTFullScreenVideoAd used by this project: a loaded
 * full-screen video. Showing it posts onAdShow, onVideoComplete, onAdClose to the main thread.
 */
public final class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener interactionListener) {
        this.listener = interactionListener;
    }

    /**
     * Opens no player, unlike Pangle, and ignores the activity: it only posts onAdShow,
     * onVideoComplete and onAdClose, each dropped if no listener is set when it runs.
     */
    public void showFullScreenVideoAd(Activity activity) {
        for (int i = 0; i < 3; i++) {
            final int step = i;
            TTAdSdk.post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    if (step == 0) {
                        listener.onAdShow();
                    } else if (step == 1) {
                        listener.onVideoComplete();
                    } else {
                        listener.onAdClose();
                    }
                }
            }, 0);
        }
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onSkippedVideo();
    }
}
