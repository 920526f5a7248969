// Stand-in for the Mintegral ad SDK's MTGInterstitialVideoHandler used by this project.
package com.mintegral.msdk.interstitialvideo.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

import standin.Refusals;

public class MTGInterstitialVideoHandler {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String unitId;
    private volatile InterstitialVideoListener listener;
    private volatile boolean ready;

    public MTGInterstitialVideoHandler(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void playVideoMute(int mute) {
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    /**
     * No network request, unlike Mintegral: a unit in standin.Refusals.mtg gets onVideoLoadFail;
     * otherwise onLoadSuccess, ready, then onVideoLoadSuccess run in that order on the main
     * looper.
     */
    public void load() {
        if (Refusals.mtg.contains(unitId)) {
            ready = false;
            final String msg = "no fill: unit " + unitId + " refused";
            post(l -> l.onVideoLoadFail(msg));
            return;
        }
        post(l -> l.onLoadSuccess(unitId));
        MAIN.post(() -> ready = true);
        post(l -> l.onVideoLoadSuccess(unitId));
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (Refusals.mtg.contains(unitId)) {
            final String msg = "show failed: unit " + unitId + " refused";
            post(l -> l.onShowFail(msg));
            return;
        }
        ready = false;
        post(l -> l.onAdShow());
        post(l -> l.onVideoComplete(unitId));
        post(l -> l.onAdClose(true));
    }

    private void post(final Consumer<InterstitialVideoListener> call) {
        MAIN.post(() -> {
            InterstitialVideoListener l = listener;
            if (l != null) call.accept(l);
        });
    }
}
