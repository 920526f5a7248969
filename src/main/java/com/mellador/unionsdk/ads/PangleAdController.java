package com.mellador.unionsdk.ads;

import android.content.Context;

/**
 * The Pangle controller that AdManager2 drives through the AdController entry points, showing ads
 * from the stored ones.
 */
public class PangleAdController extends PangleAdLoader {
    public PangleAdController(Context context, String appId, String appName, AdManager2.BannerListener bannerListener) {
        // All position arrays are null, so plan mode's entry points (showSplash(listener) and the others),
        // which read the first position of each, cannot be used on this class.
        super(context, appId, appName, null, null, null, null, null, null);
        this.adSettings = bannerListener;
    }

    @Override
    protected boolean shouldPreload() {
        // Returns a constant because the base constructor calls it before this class's fields
        // exist; this also stops the base constructor from calling requestRefresh.
        return false;
    }

    protected void preload() {}
}
