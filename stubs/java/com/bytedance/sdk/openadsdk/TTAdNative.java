/*
 * Loads make no network request, unlike Pangle: each answers on the main looper with a new ad, or
 * with onError(20001, "no fill") when standin.Refusals.csj holds the code id at the moment the
 * post runs. The splash timeout argument is ignored and onTimeout is never called.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import standin.Refusals;

/**
 * Stand-in for the Pangle ad SDK's TTAdNative used by this project: loads ads for an AdSlot.
 * Every load answers on the main thread; a code id in standin.Refusals.csj gets onError.
 */
public final class TTAdNative {
    static final int NO_FILL_CODE = 20001;
    static final String NO_FILL_MESSAGE = "no fill";

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        answer(adSlot, listener::onError, () -> listener.onSplashAdLoad(new TTSplashAd(context)));
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadNativeExpressAd(adSlot, listener);
    }

    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        answer(adSlot, listener::onError, () -> listener.onNativeExpressAdLoad(
                Collections.singletonList(new TTNativeExpressAd(context, adSlot))));
    }

    /** Answers onFullScreenVideoAdLoad, then onFullScreenVideoCached. */
    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        answer(adSlot, listener::onError, () -> {
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
            listener.onFullScreenVideoCached();
        });
    }

    /** Answers onRewardVideoAdLoad, then onRewardVideoCached. */
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        answer(adSlot, listener::onError, () -> {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot));
            listener.onRewardVideoCached();
        });
    }

    /** On the main thread: onError for a refused code id, else the load's answer. */
    private static void answer(AdSlot adSlot, BiConsumer<Integer, String> onError, Runnable loaded) {
        TTAdSdk.post(() -> {
            if (refused(adSlot)) {
                onError.accept(NO_FILL_CODE, NO_FILL_MESSAGE);
            } else {
                loaded.run();
            }
        }, 0);
    }

    /** Whether the slot's code id is refused; read on the main thread. */
    private static boolean refused(AdSlot adSlot) {
        return Refusals.csj.contains(adSlot.getCodeId());
    }

    public interface SplashAdListener {
        void onError(int code, String message);
        void onTimeout();
        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);
        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);
        void onRewardVideoCached();
        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }
}
