/*
 * Holds the fixed event-name strings an analytics event can be reported under. Timing events come
 * first, then per-network request, fill, impression, click, throttling, cache-expiry, reward and
 * error events. The union, tsa and mtg groups repeat the same suffixes, so a caller can choose the
 * matching string for each network by prefix.
 */
package com.mellador.unionsdk.stats;

/**
 * 广告埋点事件名
 */
public class AdEventNames {
    /**
     * 耗时事件
     */
    public static final String adClickRequestTime = "ad_click_request_time";
    /**
     * The string value, not the constant name, is what a report carries when the constant is used
     * as an EventBuilder event name. Renaming a constant changes nothing that is reported, but
     * editing its string changes the reported key.
     */
    public static final String adTime = "ad_time";
    public static final String adShowTime = "ad_show_time";
    public static final String unionAdShow = "union_ad_show";
    public static final String tsaAdShow = "tsa_ad_show";
    public static final String mtgAdShow = "mtg_ad_show";
    /**
     * This is a count event, although it sits among the timing events.
     */
    public static final String adCacheNumber = "ad_cache_number";
    public static final String adBannerShow = "ad_banner_show"; //banner展示
    public static final String adBannerClose = "ad_banner_close"; //banner关闭
    /**
     * 其他事件
     */
    public static final String adImpressionFail = "ad_impression_fail"; //广告展示失败
    public static final String adFail = "ad_fail"; //广告失败
    public static final String unionAdRequest = "union_ad_request"; //union广告请求
    public static final String unionAdFill = "union_ad_fill"; //union广告填充
    public static final String unionAdImpression = "union_ad_impression"; //union广告展示
    public static final String unionAdClick = "union_ad_click"; //union广告点击
    public static final String unionAdRequestFrequently = "union_ad_request_frequently"; //union广告频繁请求
    public static final String unionAdCacheExpired = "union_ad_cache_expired";
    public static final String unionAdRewardDone = "union_ad_reward_done";
    public static final String unionAdError = "union_ad_error"; //union广告错误
    /**
     * These are the tsa counterparts of the union events above, with identical suffixes.
     */
    public static final String tsaAdRequest = "tsa_ad_request";
    public static final String tsaAdFill = "tsa_ad_fill";
    public static final String tsaAdImpression = "tsa_ad_impression";
    public static final String tsaAdClick = "tsa_ad_click";
    public static final String tsaAdRequestFrequently = "tsa_ad_request_frequently";
    public static final String tsaAdCacheExpired = "tsa_ad_cache_expired";
    public static final String tsaAdRewardDone = "tsa_ad_reward_done";
    public static final String tsaAdError = "tsa_ad_error";
    /**
     * These are the mtg counterparts, again with the same suffixes as the union and tsa groups.
     */
    public static final String mtgAdRequest = "mtg_ad_request";
    public static final String mtgAdFill = "mtg_ad_fill";
    public static final String mtgAdImpression = "mtg_ad_impression";
    public static final String mtgAdClick = "mtg_ad_click";
    public static final String mtgAdRequestFrequently = "mtg_ad_request_frequently";
    public static final String mtgAdCacheExpired = "mtg_ad_cache_expired";
    public static final String mtgAdRewardDone = "mtg_ad_reward_done";
    public static final String mtgAdError = "mtg_ad_error";
    /**
     * These two events carry no network prefix and are not tied to a single platform.
     */
    public static final String adRequestAll = "ad_request_all"; //请求所有广告平台
    public static final String adCacheCheck = "ad_cache_check"; //是否有缓存
}
