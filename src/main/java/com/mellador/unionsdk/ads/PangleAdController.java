package com.mellador.unionsdk.ads;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.mellador.unionsdk.adlistener.ShowListener;
import com.mellador.unionsdk.ads.AdManager.AdType;
import com.mellador.unionsdk.stats.EngineBridge;
import com.mellador.unionsdk.stats.EventReporter;

/**
 * Drives the loaded Pangle ads through the AdController entry points, showing ads from the stored
 * ones.
 */
public class PangleAdController extends PangleAdLoader {
    // 信息流广告位置
    private int feedX, feedY;

    public PangleAdController(Context context, String appId, String appName, AdManager2.BannerListener bannerListener) {
        // All position arrays are null, so addListener, which reads splashPosInfos[0], cannot be
        // used on this class.
        super(context, appId, appName, null, null, null, null, null, null);
        this.adSettings = bannerListener;
    }

    @Override
    protected boolean isEnabled() {
        // Returns a constant because the base constructor calls it before this class's fields
        // exist; this also stops the base constructor from calling requestRefresh.
        return false;
    }

    protected void onRetry() {}

    @Override
    public void loadRewardVideo(ShowListener listener, String posId, String posName) {
        // Shows the banner. With no banner held, it takes one from the store and renders it, and
        // onRenderSuccess dispatches the show. With one held, the show is dispatched again without
        // rendering.
        bannerReported = false;
        bannerAd = listener;
        bannerContainer.setVisibility(View.VISIBLE);

        if(bannerAd2 == null) {
            bannerAd2 = (TTNativeExpressAd)fetchObject(posId, false);
            if(bannerAd2 != null) {
                bannerAd2.render();
            }
        } else {
            dispatchShow(AdType.banner, posId, posName);
        }
    }

    @Override
    public void showAd(String posId, String posName, boolean rebind) {
        // rebind destroys the held banner, drops it from the store and empties the container.
        // Otherwise the container is only hidden and the ad is kept for the next show.
        if(rebind) {
            if(bannerContainer != null) {
                if(bannerAd2 != null) {
                    removeObject(posId, bannerAd2);
                    bannerAd2.destroy();
                    bannerAd2 = null;
                }
                bannerContainer.removeAllViews();
            }
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadInterstitial(ShowListener listener, String posId, String posName) {
        // Shows the stored splash ad for this position.
        splashAd = listener;
        splashReported = false;

        showSplashAd(posId, posName);
    }

    @Override
    public void loadSplash(ShowListener listener, String posId, String posName) {
        // Shows the stored reward video. Nothing happens if none is stored; the show event is
        // reported only when one is.
        rewardVideoAd = listener;
        rewardVideoReported = false;

        TTRewardVideoAd ad = (TTRewardVideoAd)pollObject(posId);
        if(ad != null) {
            new EventReporter.EventBuilder("union_ad_show").addParam("ID", posName).build().report();
            ad.showRewardVideoAd(EngineBridge.peekActivity());
        }
    }

    @Override
    public void loadFullScreen(ShowListener listener, String posId, String posName) {
        interstitialAd = listener;
        interstitialReported = false;
        // Shows the stored full-screen video. Nothing happens if none is stored.
        TTFullScreenVideoAd ad = (TTFullScreenVideoAd)pollObject(posId);
        if(ad != null) {
            new EventReporter.EventBuilder("union_ad_show").addParam("ID", posName).build().report();
            ad.showFullScreenVideoAd(EngineBridge.peekActivity());
        }
    }

    @Override
    protected void onEvent(AdType type, String posId, String posName) {
        // Called from onAdClose. The close reaches the show listener as onClicked, and every other
        // ad type is ignored.
        if(type == AdType.interstitial) {
            if (interstitialAd != null) {
                interstitialAd.onClicked(posId, posName);
            }
        } else if(type == AdType.rewardVideo) {
            if (rewardVideoAd != null) {
                rewardVideoAd.onClicked(posId, posName);

            }
        }
    }

    @Override
    protected void placeFeedView(View feedView, int x, int y, float width, float height) {
        // Ignores the x and y passed in and uses the ones stored by loadBanner.
        super.placeFeedView(feedView, feedX, feedY, width, height);
    }

    @Override
    public void loadBanner(ShowListener listener, String posId, int x, int y, String posName) {
        // Shows the feed ad. The position is updated only while no feed is held, so a later call
        // with a new x and y keeps the old position.
        popupContainer.setVisibility(View.VISIBLE);
        feedReported = false;
        feedAd = listener;

        if(feedAd2 == null) {
            feedX = x;
            feedY = y;
            showFeedAd(posId, x, y);
        } else {
            dispatchShow(AdType.feed, posId, posName);
        }
    }

    @Override
    public void hideAd(final String posId, String posName, boolean rebind) {
        // rebind destroys the held feed ad, drops it from the store and empties the container.
        // Otherwise the container is only hidden.
        if(rebind) {
            if(feedAd2 != null) {
                removeObject(posId, feedAd2);
                feedAd2.destroy();
                feedAd2 = null;
            }

            if(popupContainer != null) {
                popupContainer.removeAllViews();
            }
        } else {
            popupContainer.setVisibility(View.GONE);
        }
    }
}
