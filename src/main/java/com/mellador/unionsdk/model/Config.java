/*
 * Holds plain public fields filled from the game's JSON config: the app id, integer flags, one
 * section per network with its slots by ad type, and optional feed and banner sizes.
 */
package com.mellador.unionsdk.model;

import java.util.List;

/**
 * The SDK config that the game hands to UnionSdkUtils.init as JSON; keys are the field names.
 */
public class Config {
    public String unionSdkAppId;
    public int autoPrivacy;
    public int autoRequestPermission;
    public int logEnable;
    public int debug;
    public Gdt gdt;
    public Csj csj;
    public Mtg mtg;
    public CustomSize feedConfig;
    public CustomSize bannerSize;

    public static class Gdt {
        public String appId;
        /**
         * PosInfo here is the model package's slot class, not Game.PosInfo.
         */
        public List<PosInfo> banner;
        public List<PosInfo> splash;
        public List<PosInfo> interstitial;
        public List<PosInfo> rewardVideo;
    }

    /**
     * Only csj has an app name and feed slots; gdt has no feed list, and mtg has neither a splash
     * nor a feed list.
     */
    public static class Csj {
        public String appId;
        public String appName;
        public List<PosInfo> banner;
        public List<PosInfo> interstitial;
        public List<PosInfo> rewardVideo;
        public List<PosInfo> splash;
        public List<PosInfo> feed;
    }

    public static class Mtg {
        public String appId;
        public String appKey;
        public List<PosInfo> banner;
        public List<PosInfo> interstitial;
        public List<PosInfo> rewardVideo;
    }

    /**
     * A size in design pixels, scaled to the screen by width (mode 1) or by height (mode 2).
     */
    public static class CustomSize {
        public int mode;
        public int width;
        public int height;
        public int designResolutionWidth;
        public int designResolutionHeight;
    }
}
