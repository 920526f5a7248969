package com.mellador.unionsdk.adlistener;

/**
 * 广告加载控制
 */
public interface AdController {
    /**
     * 添加广告加载监听器
     */
    void addListener(ShowListener listener);

    /**
     * 移除广告加载监听器
     */
    void removeListener(ShowListener listener);

    /**
     * 同时设置并清除ShowListener
     */
    void setListener(ShowListener listener);

    /**
     * 设置广告尺寸，需在展示广告之前调用该方法
     */
    void setBannerSize(ShowListener listener,int width, int height);

    /**
     * 加载初始化完成广告
     */
    void start();

    /**
     * Counterpart to start(). pause() and resume() below are separate calls, and resume() also
     * shows ads.
     */
    void stop();

    /**
     * 暂停
     */
    void pause();

    /**
     * 恢复，显示广告
     */
    void resume();

    /**
     * 获取失败次数
     */
    int getFailCount(String posId);

    /**
     * 预加载Banner广告，广告尺寸和位置会在调用showAd时设置
     * @param listener
     * @param posId 广告位ID
     * @param pdtId 广告商标识
     * @param adId 广告ID
     */
    void loadBanner(ShowListener listener,String posId, int pdtId, int adId,String posName);

    /**
     * 预加载插屏广告
     * @param listener
     * @param posId 广告位ID
     * @param posName 广告位名称
     */
    void loadInterstitial(ShowListener listener,String posId,String posName);

    /**
     * 预加载spalsh广告
     * @param listener
     */
    void loadSplash(ShowListener listener,String posId, String posName);

    /**
     * 预加载全屏广告
     * @param listener
     * @param posId
     * @param posName
     */
    void loadFullScreen(ShowListener listener,String posId, String posName);

    /**
     * 加载激励视频
     * @param listenr
     * @param posId
     * @param posName
     */
    void loadRewardVideo(ShowListener listenr,String posId, String posName);

    /**
     * 展示广告
     * @param posId
     */
    void showAd(String posId,String posName,boolean isTest);

    /**
     * 隐藏广告
     * @param posId
     */
    void hideAd(String posId,String posName,boolean isTest);

    /**
     * 移除特定广告位的加载监听器
     * @param listener
     */
    void clearListener(ShowListener listener);
}
