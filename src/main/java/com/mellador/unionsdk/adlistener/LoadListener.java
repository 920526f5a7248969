package com.mellador.unionsdk.adlistener;

import com.mellador.unionsdk.model.Platform;

/**
 * 事件
 */
public interface LoadListener {

    /**
     * 全部广告位加载完成
     */
    void onComplete();

    /**
     * 广告平台加载完成
     */
    void onPlatformLoaded(Platform platform);

    /**
     * 广告加载完成
     */
    void onLoaded(String posId, String posName);

    /**
     * 广告加载失败
     */
    void onLoadFailed(String posId, String posName);
}
