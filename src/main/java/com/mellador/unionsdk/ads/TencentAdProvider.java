package com.mellador.unionsdk.ads;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.splash.SplashAD;
import com.mellador.unionsdk.adlistener.ShowListener;
import com.mellador.unionsdk.ads.AdManager.AdType;
import com.mellador.unionsdk.stats.EngineBridge;
import com.mellador.unionsdk.stats.EventReporter;

/**
 * 腾讯广告
 */
public class TencentAdProvider extends AdProvider {

    /**
     * The position arrays and the recorder are null. Because isEnabled returns false, the base
     * constructor never calls requestRefresh. adSettings is assigned only after the base
     * constructor has returned.
     */
    public TencentAdProvider(Context context, String appId, AdManager2.BannerListener adSettings) {
        super(context, appId, null, null, null, null, null);
        this.adSettings = adSettings;
    }

    @Override
    public void loadRewardVideo(ShowListener adShowListener, String id, String adId) {
        // bannerAd must be set before loadAD, because closeAd only reports banner timing while
        // bannerAd is non-null.
        bannerAd = adShowListener;
        bannerReported = false;
        this.adId = adId;
        bannerContainer.setVisibility(View.VISIBLE);
        if (bannerView == null) {
            bannerView = (UnifiedBannerView) fetchObject(id, false);
            if (bannerView != null) {
                bannerContainer.removeAllViews();
                bannerContainer.addView(bannerView, createBannerLayoutParams());
                // The request time is recorded just before loadAD, so the timing events measure
                // from the start of the load.
                requestTime = SystemClock.uptimeMillis();
                new EventReporter.EventBuilder("tsa_ad_request").addParam("ID", adId)
                        .build().report();
                bannerView.loadAD();// 加载广告
            }
        } else {
            // A banner already held is re-dispatched with post false, so no timing event is sent,
            // and it is counted as an impression.
            closeAd(AdType.banner, id, adId, false);
            reportAdEvent(false);
        }
    }

    @Override
    public void showAd(String id, String adId, boolean removeView) {
        if (removeView) {
            if (bannerView != null) {
                removeObject(id, bannerView);
                bannerView.destroy();
                bannerView = null;
            }
            bannerContainer.removeAllViews();
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void onEvent(AdType type, String adId, String url) {
        if (type == AdType.interstitial) {
            if (interstitialAd != null) {
                interstitialAd.onClicked(adId, url);
            }
        } else if (type == AdType.rewardVideo) {
            if (rewardVideoAd != null) {
                rewardVideoAd.onClicked(adId, url);
            }
        }
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    public void loadInterstitial(ShowListener adShowListener, String id, String adId) {
        this.splashAd = adShowListener;
        splashReported = false;
        SplashAD ad = (SplashAD) pollObject(id);
        if (ad != null) {
            // Removing first prevents addView from failing when the overlay is still attached from
            // an earlier splash, and puts it on top.
            contentView.removeView(overlayLayout);
            contentView.addView(overlayLayout);
            ad.showAd(overlayLayout);
        }
    }

    @Override
    public void loadFullScreen(ShowListener adShowListener, String id, String adId) {
        this.interstitialAd = adShowListener;
        interstitialReported = false;
        // The instance is kept in interstitialAd2 so that onADClosed can destroy it. If nothing is
        // queued, no dispatch reaches the listener.
        interstitialAd2 = (UnifiedInterstitialAD) pollObject(id);
        if (interstitialAd2 != null) {
            new EventReporter.EventBuilder("tsa_ad_show").addParam("ID", adId).build().report();
            interstitialAd2.showFullScreenAD(EngineBridge.peekActivity());
        }
    }

    @Override
    public void loadSplash(ShowListener adShowListener, String id, String adId) {
        this.rewardVideoAd = adShowListener;
        rewardVideoReported = false;
        showRewardVideoAd(id, adId);
    }
}
