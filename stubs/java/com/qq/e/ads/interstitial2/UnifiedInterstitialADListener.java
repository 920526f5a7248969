// Stand-in for the Tencent ad SDK's UnifiedInterstitialADListener, used by this project.
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

public interface UnifiedInterstitialADListener {
    void onADReceive();

    void onNoAD(AdError adError);

    void onADExposure();

    void onADClicked();

    void onADClosed();

    void onADOpened();

    void onVideoCached();

    void onADLeftApplication();
}
