// Stand-in for the Mintegral ad SDK's MTGRewardVideoHandler used by this project.
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

import standin.Refusals;

public class MTGRewardVideoHandler {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String unitId;
    private volatile RewardVideoListener listener;
    private volatile boolean ready;

    public MTGRewardVideoHandler(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void playVideoMute(int mute) {
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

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

    /**
     * Plays nothing, unlike Mintegral: a refused unit gets onShowFail; otherwise onAdShow,
     * onVideoComplete and onAdClose follow, with reward ok, rewardId as the name and amount 1.
     */
    public void show(final String rewardId) {
        if (Refusals.mtg.contains(unitId)) {
            final String msg = "show failed: unit " + unitId + " refused";
            post(l -> l.onShowFail(msg));
            return;
        }
        ready = false;
        post(l -> l.onAdShow());
        post(l -> l.onVideoComplete(unitId));
        post(l -> l.onAdClose(true, rewardId, 1f));
    }

    private void post(final Consumer<RewardVideoListener> call) {
        MAIN.post(() -> {
            RewardVideoListener l = listener;
            if (l != null) call.accept(l);
        });
    }
}
