package com.mellador.unionsdk.adlistener;

/**
 * Display callbacks; onClicked passes an ad ID as its second argument, not a position name.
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
     * 广告点击
     */
    void onClicked(String posId, String adId);
}
