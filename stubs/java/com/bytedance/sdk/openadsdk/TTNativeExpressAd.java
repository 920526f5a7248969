package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Pangle ad SDK's TTNativeExpressAd used by this project: a loaded banner or
 * feed express ad. render() answers onRenderSuccess, then onAdShow, on the main thread.
 */
public final class TTNativeExpressAd {
    static final float DEFAULT_WIDTH_DP = 300;
    static final float DEFAULT_HEIGHT_DP = 50;

    private final Context context;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private TTAppDownloadListener downloadListener;
    private int slideIntervalTime;
    private volatile boolean destroyed;

    TTNativeExpressAd(Context context, AdSlot adSlot) {
        this.context = context;
        this.width = adSlot.expressViewWidth > 0 ? adSlot.expressViewWidth : DEFAULT_WIDTH_DP;
        this.height = adSlot.expressViewHeight > 0 ? adSlot.expressViewHeight : DEFAULT_HEIGHT_DP;
    }

    /**
     * Renders a blank View instead of the ad creative, reporting the slot's express size, or 300
     * by 50 dp when unset; destroy only drops callbacks that have not yet run.
     */
    public void render() {
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                final View view = new View(context);
                listener.onRenderSuccess(view, width, height);
                TTAdSdk.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed && listener != null) {
                            listener.onAdShow(view, getInteractionType());
                        }
                    }
                }, 0);
            }
        }, 0);
    }

    public void destroy() {
        destroyed = true;
    }

    /**
     * Stored only: unlike Pangle, the banner never refreshes.
     */
    public void setSlideIntervalTime(int intervalMs) {
        this.slideIntervalTime = intervalMs;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener interactionListener) {
        this.listener = interactionListener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    public int getInteractionType() {
        return 2;
    }

    public void setDownloadListener(TTAppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String msg, int code);
        void onRenderSuccess(View view, float width, float height);
    }
}
