package com.mellador.unionsdk.adlistener;

/**
 * Display callbacks.
 */
public interface ShowListener {

    /**
     * 广告曝光
     */
    void onShown(String posId, String posName);

    /**
     * 广告曝光失败
     */
    void onShowFailed(String posId, String posName);

    /**
     * 广告关闭
     */
    void onClosed(String posId, String posName);
}
