package com.mellador.unionsdk.adlistener;

/**
 * 广告展示控制
 */
public interface AdController {
    /**
     * 显示开屏广告（方案模式，第一个广告位）
     */
    void showSplash(ShowListener listener);

    /**
     * 显示广告条（方案模式，第一个广告位）
     */
    void showBanner(ShowListener listener);

    /**
     * 显示激励视频（方案模式，第一个广告位）
     */
    void showRewardVideo(ShowListener listener);

    /**
     * 显示信息流广告（方案模式，第一个广告位），x和y为位置，0和0为底部居中
     */
    void showFeed(ShowListener listener, int x, int y);

    /**
     * 移除广告条（方案模式）
     */
    void removeBanner();

    /**
     * 隐藏广告条容器
     */
    void hideBannerContainer();

    /**
     * 隐藏信息流容器
     */
    void hideFeedContainer();

    /**
     * 移除信息流广告（方案模式）
     */
    void removeFeed();

    /**
     * 获取广告位已加载的广告数量
     */
    int getLoadedAdCount(String posId);

    /**
     * 显示信息流广告
     * @param listener
     * @param posId 广告位ID
     * @param x 横向位置
     * @param y 纵向位置
     */
    void showFeed(ShowListener listener, String posId, int x, int y, String posName);

    /**
     * 显示开屏广告
     * @param listener
     * @param posId 广告位ID
     * @param posName 广告位名称
     */
    void showSplash(ShowListener listener, String posId, String posName);

    /**
     * 显示激励视频
     * @param listener
     */
    void showRewardVideo(ShowListener listener, String posId, String posName);

    /**
     * 显示插屏广告
     * @param listener
     * @param posId
     * @param posName
     */
    void showInterstitial(ShowListener listener, String posId, String posName);

    /**
     * 显示广告条
     * @param listener
     * @param posId
     * @param posName
     */
    void showBanner(ShowListener listener, String posId, String posName);

    /**
     * 隐藏广告条，remove为true时销毁并移除
     * @param posId
     */
    void hideBanner(String posId, String posName, boolean remove);

    /**
     * 隐藏信息流广告，remove为true时销毁并移除
     * @param posId
     */
    void hideFeed(String posId, String posName, boolean remove);

    /**
     * 显示插屏广告（方案模式，第一个广告位）
     * @param listener
     */
    void showInterstitial(ShowListener listener);
}
