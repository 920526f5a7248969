/*
 * Mutable per-placement record holding its id, name, enabled flag, load and show counters, and one
 * slot for each Bytedance ad object type: splash, express with a backup, reward video and
 * full-screen video.
 */
package com.mellador.unionsdk.ads;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;

public class AdHolder {
    public boolean enabled;
    public String posId;
    public int loadCount;
    public TTSplashAd splashAd;
    public TTNativeExpressAd expressAd;
    public TTNativeExpressAd expressAdBackup;
    public int showCount;
    public TTRewardVideoAd rewardAd;
    public String posName;
    public TTFullScreenVideoAd fullScreenAd;

    public AdHolder(boolean enabled, String posId,String posName) {
        this.enabled = enabled;
        this.posId = posId;
        this.posName = posName;
    }

    /**
     * Leaves enabled false, both counts at zero and every ad slot null.
     */
    public AdHolder(String posId,String posName) {
        this.posId = posId;
        this.posName = posName;
    }
}
