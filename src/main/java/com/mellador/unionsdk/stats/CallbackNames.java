/*
 * Holds the callback names that EngineBridge.sendCallback delivers to the game engine. Unity
 * receives each name as a method on the unionSdkCallback object, and Cocos evaluates
 * unionSdkCallback.<name>().
 */
package com.mellador.unionsdk.stats;

/**
 * 回调事件名
 */
public class CallbackNames {
    /**
     * These are mutable statics, not constants. sendCallback compares interstitialClose and
     * rewardVideoClose by value, so reassigning either one changes which callbacks get the Cocos
     * delay.
     */
    public static String rewardVideoComplete = "onRewardVideoComplete";
    public static String rewardVideoClose = "onRewardVideoClose";
    public static String rewardVideoFail = "onRewardVideoFail";
    public static String rewardVideoSkip = "onRewardVideoSkip";
    public static String interstitialShow = "onInterstitialShow";
    public static String interstitialClose = "onInterstitialClose";
    public static String interstitialShowFail = "onInterstitialShowFail";
    public static String feedRenderFail = "onFeedRenderFail";
    public static String feedRenderSuccess = "onFeedRenderSuccess";
    public static String splashShow = "onSplashShow";
    public static String splashClose = "onSplashClose";
    public static String requestPermissionsSuccess = "onRequestPermissionsSuccess";
    public static String requestPermissionsFail = "onRequestPermissionsFail";
    public static String requestFailAndNeverAsk = "onRequestFailAndNeverAsk";
    public static String privacyAccept = "onPrivacyAccept";
    public static String unionSdkInitSuccess = "onUnionSdkInitSuccess";
}
