package com.mellador.unionsdk.ads;

import android.content.Context;

/**
 * 腾讯广告
 */
public class TencentAdProvider extends AdProvider {

    /**
     * The position arrays and the recorder are null. Because shouldPreload returns false, the base
     * constructor never calls requestRefresh. adSettings is assigned only after the base
     * constructor has returned.
     */
    public TencentAdProvider(Context context, String appId, AdManager2.BannerListener adSettings) {
        super(context, appId, null, null, null, null, null);
        this.adSettings = adSettings;
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected boolean shouldPreload() {
        return false;
    }
}
