package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import standin.Refusals;

/**
 * Stand-in for the Pangle ad SDK's TTRewardVideoAd used by this project: a loaded reward video.
 * Showing it answers onAdShow, onVideoComplete, onRewardVerify, onAdClose on the main thread,
 * or only onVideoError when its code id is in standin.Refusals.csj at show time.
 */
public final class TTRewardVideoAd {
    private final String codeId;
    private final int rewardAmount;
    private final String rewardName;
    private RewardAdInteractionListener listener;
    private TTAppDownloadListener downloadListener;

    TTRewardVideoAd(AdSlot adSlot) {
        this.codeId = adSlot.getCodeId();
        this.rewardAmount = adSlot.rewardAmount;
        this.rewardName = adSlot.rewardName;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener interactionListener) {
        this.listener = interactionListener;
    }

    public void setDownloadListener(TTAppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Opens no player, unlike Pangle. The refusal is read at show time, so a code id refused after
     * loading gets one onVideoError; otherwise onRewardVerify always reports true with the slot's
     * amount and name.
     */
    public void showRewardVideoAd(Activity activity) {
        final boolean refused = Refusals.csj.contains(codeId);
        for (int i = 0; i < (refused ? 1 : 4); i++) {
            final int step = i;
            TTAdSdk.post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    if (refused) {
                        listener.onVideoError();
                    } else if (step == 0) {
                        listener.onAdShow();
                    } else if (step == 1) {
                        listener.onVideoComplete();
                    } else if (step == 2) {
                        listener.onRewardVerify(true, rewardAmount, rewardName);
                    } else {
                        listener.onAdClose();
                    }
                }
            }, 0);
        }
    }

    public interface RewardAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onVideoError();
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
        void onSkippedVideo();
    }
}
