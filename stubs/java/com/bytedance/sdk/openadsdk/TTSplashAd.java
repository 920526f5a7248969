package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Pangle ad SDK's TTSplashAd used by this project: a loaded splash ad. Setting
 * an interaction listener "displays" it: onAdShow, then onAdTimeOver after 2000 ms.
 */
public final class TTSplashAd {
    static final long DISPLAY_MS = 2000;

    private final Context context;
    private View splashView;
    private AdInteractionListener listener;
    private TTAppDownloadListener downloadListener;
    private boolean shown;

    TTSplashAd(Context context) {
        this.context = context;
    }

    public View getSplashView() {
        if (splashView == null) {
            splashView = new View(context);
        }
        return splashView;
    }

    /**
     * Setting the listener counts as displaying, unlike Pangle, where the splash view must be
     * shown. onAdShow is posted at once and onAdTimeOver after 2000 ms, and later listener changes
     * never post again.
     */
    public void setSplashInteractionListener(AdInteractionListener interactionListener) {
        this.listener = interactionListener;
        if (interactionListener == null || shown) {
            return;
        }
        shown = true;
        final View view = getSplashView();
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow(view, getInteractionType());
                }
            }
        }, 0);
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdTimeOver();
                }
            }
        }, DISPLAY_MS);
    }

    public int getInteractionType() {
        return 2;
    }

    public void setDownloadListener(TTAppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onAdSkip();
        void onAdTimeOver();
    }
}
