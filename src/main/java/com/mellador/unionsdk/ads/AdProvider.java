/*
 * Loads and shows splash, interstitial, reward video, feed and banner ads through the com.qq.e ad
 * SDK, and reports request, fill, impression, click, error and timing events through
 * EventReporter. Each load method builds the SDK object and keeps splash, interstitial and reward
 * objects in adCache under posId while the request is in flight. On a load callback it moves the
 * object into the base class queue with enqueueObject and tells the LoadListener. The show methods
 * take a queued object and call the SDK's show. SDK callbacks then drive dispatchShow,
 * dispatchHide and dispatchClose and send engine callbacks through EngineBridge. Banner and feed
 * views stay in bannerView and feedView across shows, so a hide that keeps the view lets the next
 * show reuse it. The no-argument plan-mode methods use the first position of each array.
 */
package com.mellador.unionsdk.ads;

import android.content.Context;
import android.graphics.Point;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.mellador.unionsdk.adlistener.AdController;
import com.mellador.unionsdk.adlistener.LoadListener;
import com.mellador.unionsdk.adlistener.ShowListener;
import com.mellador.unionsdk.ads.AdManager.AdType;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.model.PosInfo;
import com.mellador.unionsdk.stats.CallbackNames;
import com.mellador.unionsdk.stats.EngineBridge;
import com.mellador.unionsdk.stats.EventReporter;

import java.util.HashMap;
import java.util.List;

/**
 * 广告控制管理类，提供基础的广告加载
 */
public class AdProvider extends BaseAdManager implements AdController {
    /**
     * App id passed to every SDK ad constructor in this class.
     */
    private String appId;
    /**
     * Position lists; onPrepare, the plan-mode show methods and removeBanner read only index 0, so
     * each array used must be non-null and non-empty.
     */
    private PosInfo[] splashPosInfos;
    private PosInfo[] bannerPosInfos;
    private PosInfo[] interstitialPosInfos;
    private PosInfo[] rewardPosInfos;
    /**
     * Receives recordShow after each plan-mode show.
     */
    private AdManager.ShowRecorder listener;
    /**
     * Feed offsets are stored by showFeed only when a new feed is fetched; showFeedAd applies them
     * after the feed renders.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Holds splash, interstitial and reward objects from load start until their load callback,
     * keyed by posId. A second load for the same posId overwrites the entry.
     */
    protected HashMap<String, Object> adCache = new HashMap<>();
    /**
     * Set only by showBanner; reportAdEvent reads it, so banner fill and impression events carry
     * the name of the last banner shown.
     */
    protected String adId;
    /**
     * Uptime taken just before a banner's loadAD; banner timing events in dispatchShow and
     * dispatchHide subtract it from the current uptime.
     */
    protected long requestTime;
    /**
     * Feed taken from the queue by showFeed. While it is non-null, showFeed re-shows it without
     * rendering again; hideFeed with removeView destroys it and sets it back to null.
     */
    protected NativeExpressADView feedView;
    /**
     * Banner taken from the queue by showBanner. While it is non-null, showBanner re-shows it
     * without loading; hideBanner with removeView destroys it and sets it back to null.
     */
    protected UnifiedBannerView bannerView;
    /**
     * Interstitial last taken by showInterstitial; onADClosed destroys this object.
     */
    protected UnifiedInterstitialAD interstitialAd2;

    public AdProvider(Context context, String appId, PosInfo[] splashPosInfos, PosInfo[] bannerPosInfos, PosInfo[] interstitialPosInfos, PosInfo[] rewardPosInfos, AdManager.ShowRecorder listener) {
        super(context);
        this.appId = appId;
        this.splashPosInfos = splashPosInfos;
        this.bannerPosInfos = bannerPosInfos;
        this.interstitialPosInfos = interstitialPosInfos;
        this.rewardPosInfos = rewardPosInfos;
        this.listener = listener;
        // shouldPreload is a virtual call made during construction, so a subclass override runs before
        // the subclass constructor body. An override must not depend on the subclass's own fields.
        if (shouldPreload()) {
            requestRefresh();
        }
    }

    @Override
    protected void onMessage(Message message) {
        // Any other message is ignored here.
        if (message.what == preloadMessage) {
            onPrepare();
        }
    }

    @Override
    protected void dispatchShow(AdManager.AdType type, String posId, String posName) {
        // Callbacks use post true, so a banner load is timed.
        dispatchShow(type, posId, posName, true);
    }

    /**
     * Forwards to the base show dispatch first. Only then does it handle the banner timing and
     * clear bannerAd. With post false (a re-show of a banner already loaded) no timing event is
     * sent. Because bannerAd is cleared, a second show for the same request is not timed either.
     */
    protected void dispatchShow(AdManager.AdType type, String posId, String posName, boolean post) {
        super.dispatchShow(type, posId, posName);
        if (type == AdManager.AdType.banner) {
            if (bannerAd != null && post) {
                new EventReporter.EventBuilder("ad_click_request_time").addParam("ID", posName)
                    .setValue(SystemClock.uptimeMillis() - requestTime).build().report();
            }
            bannerAd = null;
        }
    }

    @Override
    protected void dispatchHide(AdManager.AdType type, String posId, String posName) {
        dispatchHide(type, posId, posName, true);
    }

    /**
     * Unlike dispatchShow, the banner timing here neither checks nor clears bannerAd. With post
     * true, every banner hide reports the time since requestTime. For example, a hide 3000 ms
     * after loadAD reports 3000.
     */
    protected void dispatchHide(AdManager.AdType type, String posId, String posName, boolean post) {
        super.dispatchHide(type, posId, posName);
        if (type == AdManager.AdType.banner && post) {
            new EventReporter.EventBuilder("ad_click_request_time").addParam("ID", posName)
                .setValue(SystemClock.uptimeMillis() - requestTime).build().report();
        }
    }

    /**
     * true sends a fill event and false an impression event, both under the field adId.
     * TextUtils.isEmpty is true for null or empty text, so before any showBanner nothing is
     * reported.
     */
    protected void reportAdEvent(boolean fill) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        if (fill) {
            new EventReporter.EventBuilder("tsa_ad_fill").addParam("ID", adId)
                .build().report();
        } else {
            new EventReporter.EventBuilder("tsa_ad_impression").addParam("ID", adId)
                .build().report();
        }
    }

    /**
     * Only builds the banner view and queues it under posId; no load is started here. Loading
     * happens when the banner show (showBanner) takes the view from the queue and calls loadAD. The listener's
     * onPlatformLoaded fires only for an AdLoadAdapter that reports itself active.
     */
    public void loadBannerAd(final Platform pos, final LoadListener loadListener) {
        final String posId = pos.posId;
        final String posName = pos.posName;
        // The view is built on the current activity from EngineBridge.peekActivity, so an activity
        // must be available when a banner is loaded.
        UnifiedBannerView view = new UnifiedBannerView(EngineBridge.peekActivity(), appId, posId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                // Acts only while bannerView is set. It reports the error, destroys that view,
                // empties the container and dispatches a hide with timing.
                if (bannerView != null) {
                    reportAdError(adError.getErrorCode(), adError.getErrorMsg(), posName);
                    bannerView.destroy();
                    bannerView = null;
                    bannerContainer.removeAllViews();
                    dispatchHide(AdType.banner, posId, posName);
                }
            }

            @Override
            public void onADReceive() {
                // The fill event uses the field adId, set by showBanner, not this position's
                // posName.
                reportAdEvent(true);
                // With post true, dispatchShow reports the load time only if bannerAd is still
                // set, then clears bannerAd.
                dispatchShow(AdType.banner, posId, posName);
            }

            @Override
            public void onADExposure() {
                reportAdEvent(false);
            }

            @Override
            public void onADClosed() {
                // onShowChanged(false) marks a banner close; the feed close path passes true.
                if (adSettings != null) {
                    adSettings.onShowChanged(false);
                }
                // removeView true destroys the view, so the next showBanner has to fetch a fresh
                // one from the queue.
                hideBanner(posId, posName, true);
                if (loadListener != null) {
                    loadListener.onComplete();
                }
            }

            @Override
            public void onADClicked() {
                reportOnce(AdType.banner, "tsa_ad_click", posName);
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADOpenOverlay() {

            }

            @Override
            public void onADCloseOverlay() {

            }
        });
        // The view is queued at once, before any load; loadAD is called only when showBanner takes
        // it.
        enqueueObject(posId, view);
        // A null listener or a plain LoadListener is not told that the banner is ready.
        if (loadListener instanceof AdLoadAdapter) {
            if (((AdLoadAdapter) loadListener).isActive()) {
                loadListener.onPlatformLoaded(pos);
            }
        }
    }

    /**
     * If both banner sizes are positive, the container takes those sizes (truncated to int).
     * The ad gets a 6.4:1 box based on the height, e.g. height 100 gives a 640 x 100 box.
     * Otherwise the box spans the screen width with height width / 6.4, e.g. 1080 wide gives 1080
     * x 169.
     */
    protected FrameLayout.LayoutParams createBannerLayoutParams() {
        if (AdManager2.getInstance().getBannerWidth() > 0 && AdManager2.getInstance().getBannerHeight() > 0) {
            // The container itself is resized as well; this happens only when both configured
            // sizes are positive.
            bannerContainer.getLayoutParams().width = (int) AdManager2.getInstance().getBannerWidth();
            bannerContainer.getLayoutParams().height = (int) AdManager2.getInstance().getBannerHeight();
            return new FrameLayout.LayoutParams(Math.round(6.4f * AdManager2.getInstance().getBannerHeight()), (int) AdManager2.getInstance().getBannerHeight());
        }
        Point point = new Point();
        // getSize fills point with the display size in pixels, so the fallback box is in pixels
        // too.
        EngineBridge.peekActivity().getWindowManager().getDefaultDisplay().getSize(point);
        return new FrameLayout.LayoutParams(point.x, Math.round(point.x / 6.4f));
    }

    public void loadSplashAd(String splashId, String splashName, final LoadListener loadListener) {
        final String posId = splashId;
        final String posName = splashName;
        // The request event is sent before the SDK object is built; the interstitial and reward
        // loads send theirs after construction.
        new EventReporter.EventBuilder("tsa_ad_request").addParam("ID", posName).build().report();
        // Per-request start time; every timing event in this listener subtracts it.
        final long startTime = SystemClock.uptimeMillis();
        SplashAD spt = new SplashAD(EngineBridge.peekActivity(), null, this.appId, posId, new SplashADListener() {
            @Override
            public void onNoAD(AdError adError) {
                reportAdError(adError.getErrorCode(), adError.getErrorMsg(), posName);
                new EventReporter.EventBuilder("ad_click_request_time").addParam("ID", posName)
                        .setValue(SystemClock.uptimeMillis() - startTime).build().report();
                // Drops the in-flight entry, so the failed object is never queued.
                adCache.remove(posId);
                // A splash load failure also dispatches a hide; the interstitial load failure does
                // not.
                dispatchHide(AdType.splash, posId, posName);
                if (loadListener != null) {
                    loadListener.onLoadFailed(posId, posName);
                }
            }

            @Override
            public void onADLoaded(long l) {
                new EventReporter.EventBuilder("ad_click_request_time").addParam("ID", posName)
                        .setValue(SystemClock.uptimeMillis() - startTime).build().report();
                // Moves the object stored at the adCache.put call below into the show queue, then
                // drops the cache entry.
                enqueueObject(posId, adCache.get(posId));
                adCache.remove(posId);
                new EventReporter.EventBuilder("tsa_ad_fill").addParam("ID", posName)
                        .build().report();
                if (loadListener != null) {
                    loadListener.onLoaded(posId, posName);
                }
            }

            @Override
            public void onADPresent() {
                dispatchShow(AdType.splash, posId, posName);
                new EventReporter.EventBuilder("tsa_ad_impression").addParam("ID", posName)
                        .build().report();
                // Tells the engine the splash is on screen after the show dispatch and impression
                // event.
                EngineBridge.sendCallback(CallbackNames.splashShow);
            }

            @Override
            public void onADClicked() {
                reportOnce(AdType.splash, "tsa_ad_click", posName);
            }

            @Override
            public void onADDismissed() {
                EngineBridge.sendCallback(CallbackNames.splashClose);
                // The overlay is added only by showSplash, so both views are checked before it is
                // emptied and detached.
                if (contentView != null && overlayLayout != null) {
                    overlayLayout.removeAllViews();
                    contentView.removeView(overlayLayout);
                }
            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADTick(long l) {

            }
        }, 0);
        // Must come before fetchAdOnly, because onADLoaded and onNoAD read or remove the object
        // under posId.
        adCache.put(posId, spt);
        // Fetches without showing; showSplash later shows the queued ad inside overlayLayout.
        spt.fetchAdOnly();
    }

    public void loadInterstitialAd(String interstitialId, String interstitialName, final LoadListener loadListener) {
        final String posId = interstitialId;
        final String posName = interstitialName;
        final long startTime = SystemClock.uptimeMillis();
        final UnifiedInterstitialAD unifiedInterstitialAD = new UnifiedInterstitialAD(EngineBridge.peekActivity(), this.appId, posId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                new EventReporter.EventBuilder("ad_click_request_time").addParam("ID", posName)
                        .setValue(SystemClock.uptimeMillis() - startTime).build().report();
                // Reads the ad back from adCache rather than the captured local. It is the object
                // stored by the adCache.put call after construction, unless a later load for the
                // same posId replaced it.
                UnifiedInterstitialAD unifiedInterstitialAD = (UnifiedInterstitialAD) adCache.get(posId);
                // The media listener is attached before the ad is queued, so a video error during
                // a later show dispatches a hide.
                unifiedInterstitialAD.setMediaListener(new UnifiedInterstitialMediaListener() {

                    @Override
                    public void onVideoInit() {

                    }

                    @Override
                    public void onVideoLoading() {

                    }

                    @Override
                    public void onVideoReady(long l) {

                    }

                    @Override
                    public void onVideoStart() {

                    }

                    @Override
                    public void onVideoPause() {

                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onVideoError(AdError error) {
                        reportAdError(error.getErrorCode(), error.getErrorMsg(), posName);
                        dispatchHide(AdType.interstitial, posId, posName);
                    }

                    @Override
                    public void onVideoPageOpen() {

                    }

                    @Override
                    public void onVideoPageClose() {

                    }
                });// 设置广告的视频回调
                enqueueObject(posId, unifiedInterstitialAD);
                adCache.remove(posId);
                new EventReporter.EventBuilder("tsa_ad_fill").addParam("ID", posName)
                        .build().report();
                if (loadListener != null) {
                    loadListener.onLoaded(posId, posName);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                // Unlike a splash failure, no hide is dispatched here; the listener's onLoadFailed
                // is the only signal.
                reportAdError(adError.getErrorCode(), adError.getErrorMsg(), posName);
                new EventReporter.EventBuilder("ad_click_request_time").addParam("ID", posName)
                        .setValue(SystemClock.uptimeMillis() - startTime).build().report();
                adCache.remove(posId);
                if (loadListener != null) {
                    loadListener.onLoadFailed(posId, posName);
                }
            }

            // The show dispatch, impression event and engine callback for an interstitial come
            // from exposure, not from onADOpened.
            @Override
            public void onADExposure() {
                //插屏上报表现
                dispatchShow(AdType.interstitial, posId, posName);
                new EventReporter.EventBuilder("tsa_ad_impression").addParam("ID", posName)
                        .build().report();
                EngineBridge.sendCallback(CallbackNames.interstitialShow);
            }

            @Override
            public void onADClicked() {
                reportOnce(AdType.interstitial, "tsa_ad_click", posName);
            }

            @Override
            public void onADClosed() {
                // Destroys the interstitial last taken by showInterstitial, held in
                // interstitialAd2.
                if (interstitialAd2 != null) {
                    interstitialAd2.destroy();
                }
                // Notifies the interstitial ShowListener set by showInterstitial.
                dispatchClose(AdType.interstitial, posId, posName);
                EngineBridge.sendCallback(CallbackNames.interstitialClose);
                if (loadListener != null) {
                    loadListener.onComplete();
                }
            }

            @Override
            public void onADOpened() {

            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onADLeftApplication() {

            }
        });
        new EventReporter.EventBuilder("tsa_ad_request").addParam("ID", posName).build().report();
        // Stored before loadFullScreenAD because onADReceive reads the ad back from adCache.
        adCache.put(posId, unifiedInterstitialAD);
        unifiedInterstitialAD.loadFullScreenAD();
    }

    public void loadRewardVideoAd(String rewardId, String rewardName, final LoadListener loadListener) {
        final String posId = rewardId;
        final String posName = rewardName;
        final long startTime = SystemClock.uptimeMillis();
        RewardVideoAD rewardVideoAD = new RewardVideoAD(EngineBridge.peekActivity(), this.appId, posId, new RewardVideoADListener() {

            @Override
            public void onADLoad() {
                new EventReporter.EventBuilder("ad_click_request_time").addParam("ID", posName)
                        .setValue(SystemClock.uptimeMillis() - startTime).build().report();
                // Moves the object stored at the adCache.put call below into the show queue.
                enqueueObject(posId, adCache.get(posId));
                adCache.remove(posId);
                new EventReporter.EventBuilder("tsa_ad_fill").addParam("ID", posName)
                        .build().report();
                if (loadListener != null) {
                    loadListener.onLoaded(posId, posName);
                }
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onADShow() {
                dispatchShow(AdType.rewardVideo, posId, posName);
                new EventReporter.EventBuilder("tsa_ad_impression").addParam("ID", posName)
                        .build().report();
            }

            @Override
            public void onADExpose() {

            }

            @Override
            public void onReward() {
                // The engine's reward callback comes from onReward; onVideoComplete only sends the
                // reward-done event.
                EngineBridge.sendCallback(CallbackNames.rewardVideoComplete);
            }

            @Override
            public void onADClick() {
                reportOnce(AdType.rewardVideo, "tsa_ad_click", posName);
            }

            @Override
            public void onVideoComplete() {
                new EventReporter.EventBuilder("tsa_ad_reward_done").addParam("ID", posName)
                        .build().report();
            }

            @Override
            public void onADClose() {
                dispatchClose(AdType.rewardVideo, posId, posName);
                EngineBridge.sendCallback(CallbackNames.rewardVideoClose);
                if (loadListener != null) {
                    loadListener.onComplete();
                }
            }

            @Override
            public void onError(AdError adError) {
                reportAdError(adError.getErrorCode(), adError.getErrorMsg(), posName);
                new EventReporter.EventBuilder("ad_click_request_time").addParam("ID", posName)
                        .setValue(SystemClock.uptimeMillis() - startTime).build().report();
                // HashMap.remove on an absent key changes nothing, so this check changes no
                // result.
                if (adCache != null && adCache.containsKey(posId)) {
                    adCache.remove(posId);
                }
                if (loadListener != null) {
                    loadListener.onLoadFailed(posId, posName);
                }
            }
        }, false);
        new EventReporter.EventBuilder("tsa_ad_request").addParam("ID", posName).build().report();
        // Stored before loadAD because onADLoad reads the object back from adCache.
        adCache.put(posId, rewardVideoAD);
        rewardVideoAD.loadAD();
    }


    /**
     * Takes the queued reward ad and shows it only if it has not been shown and at least one
     * second remains before expiry, on the elapsedRealtime clock. For example, with expiry 50000,
     * a call at 48999 shows the ad; a call at 49000 reports error 5012, which reportAdError sends
     * as a cache-expired event.
     */
    protected void showRewardVideoAd(String id, String adId) {
        RewardVideoAD videoAD = (RewardVideoAD) pollObject(id);
        if (videoAD != null && !videoAD.hasShown()) {
            //临近过期1秒内不再展示
            if (SystemClock.elapsedRealtime() < videoAD.getExpireTimestamp() - 1000) {
                new EventReporter.EventBuilder("tsa_ad_show").addParam("ID", adId).build().report();
                videoAD.showAD();
                return;
            } else {
                reportAdError(5012, "激励视频缓存过期", adId);
            }
        }
        // Reached when no ad was queued, the ad was already shown or it was too close to expiry.
        dispatchHide(AdType.rewardVideo, id, adId);
    }

    /**
     * Called from onRenderSuccess once the rendered view is in popupContainer. The show is
     * dispatched before the container is positioned.
     */
    protected void showFeedAd(String id, String adId) {
        dispatchShow(AdType.feed, id, adId);
        if (popupContainer != null ) {
            // Only when both offsets are zero or negative is the container bottom-centred. If
            // either offset is positive, the container is pinned top-left and both values are
            // applied, including a zero or negative one.
            // Offsets count from the top-left, where gravity 0 lays the container out; setX and
            // setY would count from where an earlier feed was laid out.
            if(offsetX <= 0 && offsetY <= 0){
                //底部居中
                ((FrameLayout.LayoutParams)popupContainer.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                popupContainer.setTranslationX(0);
                popupContainer.setTranslationY(0);
            }else{
                ((FrameLayout.LayoutParams)popupContainer.getLayoutParams()).gravity = 0;//左上角定位
                popupContainer.setTranslationX(offsetX);
                popupContainer.setTranslationY(offsetY);
            }
        }
    }

    protected void failFeedAd(String id, String adId) {
        dispatchHide(AdType.feed, id, adId);
    }

    /**
     * width and height are pixels, converted to dp for ADSize; if either is zero or negative, full
     * width with automatic height is requested.
     */
    public void loadFeedAd(String adId, String posName, float width, float height, final LoadListener loadListener) {
        final String posId = adId;
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        if (width > 0 && height > 0) {
            //px换算成dp
            DisplayMetrics metrics = EngineBridge.peekActivity().getResources().getDisplayMetrics();
            // Rounds to the nearest dp. For example, 1080 x 300 px at density 3 gives 360.5 and
            // 100.5, which truncate to 360 x 100.
            adSize = new ADSize((int) (width / metrics.density + 0.5f), (int) (height / metrics.density + 0.5f));
        }
        final long startTime = SystemClock.uptimeMillis();
        // Built on the base class context, not the current activity as the other loads are.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(context, adSize, appId, posId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError error) {
                reportAdError(error.getErrorCode(), error.getErrorMsg(), posName);
                new EventReporter.EventBuilder("ad_click_request_time").addParam("ID", posName)
                        .setValue(SystemClock.uptimeMillis() - startTime).build().report();
                if (loadListener != null) {
                    loadListener.onLoadFailed(posId, posName);
                }
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                // The timing event is sent before the list is checked.
                new EventReporter.EventBuilder("ad_click_request_time").addParam("ID", posName)
                        .setValue(SystemClock.uptimeMillis() - startTime).build().report();
                // A null or empty list still sends the timing event; no fill is reported and the
                // load fails.
                if (adList == null || adList.size() <= 0) {
                    if (loadListener != null) {
                        loadListener.onLoadFailed(posId, posName);
                    }
                    return;
                }
                new EventReporter.EventBuilder("tsa_ad_fill").addParam("ID", posName)
                        .build().report();
                // Only the first view of the list is used.
                NativeExpressADView adView = adList.get(0);
                // Queued unrendered; rendering starts only when showFeed takes it.
                enqueueObject(posId, adView);
                if (loadListener != null) {
                    loadListener.onLoaded(posId, posName);
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                // Dispatches a hide, then destroys feedView and empties the container, so the next
                // showFeed fetches a fresh feed.
                failFeedAd(posId, posName);
                hideFeed(posId, posName, true);
                EngineBridge.sendCallback(CallbackNames.feedRenderFail);
            }

            @Override
            public void onRenderSuccess(NativeExpressADView view) {
                // popupContainer was emptied by showFeed before render, so the new view is its
                // only child.
                popupContainer.addView(view);
                showFeedAd(posId, posName);
                EngineBridge.sendCallback(CallbackNames.feedRenderSuccess);
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                new EventReporter.EventBuilder("tsa_ad_impression").addParam("ID", posName)
                        .build().report();
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                reportOnce(AdType.feed, "tsa_ad_click", posName);
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                // removeView true destroys the feed; adSettings is then told with true, the feed's
                // value.
                hideFeed(posId, posName, true);
                if (adSettings != null) {
                    adSettings.onShowChanged(true);
                }
                if (loadListener != null) {
                    loadListener.onComplete();
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }
        });
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(1)
                .setAutoPlayMuted(true)
                .setDetailPageMuted(true)
                .build());
        nativeExpressAD.setVideoPlayPolicy(1);
        // Request event sent after the video options are set and just before loadAD.
        new EventReporter.EventBuilder("tsa_ad_request").addParam("ID", posName).build().report();
        nativeExpressAD.loadAD(1);
    }

    @Override
    public void showFeed(ShowListener adShowListener, String id, int offsetX, int offsetY, String adId) {
        // Made visible first, so a feed hidden by hideFeed with removeView false reappears.
        popupContainer.setVisibility(View.VISIBLE);
        // Resets the per-show flag for this feed and keeps the ShowListener for later callbacks.
        feedReported = false;
        feedAd = adShowListener;
        // Offsets are updated only on this path; a re-show keeps the current view where it was.
        if (feedView == null) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            feedView = (NativeExpressADView) fetchObject(id, false);
            if (feedView != null) {
                popupContainer.removeAllViews();
                // The outcome arrives through onRenderSuccess or onRenderFail in the loadFeedAd
                // listener.
                feedView.render();
            } else {
                // No queued feed for this id, so a hide is dispatched at once.
                failFeedAd(id, adId);
            }
        } else {
            // Re-show of the kept feed: it is not rendered again; the show dispatch and impression
            // event are sent directly.
            dispatchShow(AdType.feed, id, adId);
            new EventReporter.EventBuilder("tsa_ad_impression").addParam("ID", adId)
                    .build().report();
        }
    }

    @Override
    public void hideFeed(String id, String adId, boolean removeView) {
        // true destroys the feed and takes it out through removeObject; false only hides the
        // container and keeps feedView for a later showFeed.
        if (removeView) {
            if (feedView != null) {
                removeObject(id, feedView);
                feedView.destroy();
                feedView = null;
            }
            popupContainer.removeAllViews();
        } else {
            popupContainer.setVisibility(View.GONE);
        }
    }


    @Override
    public void showBanner(ShowListener adShowListener, String id, String adId) {
        // bannerAd must be set before loadAD, because dispatchShow only reports banner timing while
        // bannerAd is non-null.
        bannerAd = adShowListener;
        // Resets the per-show flag and stores the name used by reportAdEvent before anything else
        // runs.
        bannerReported = false;
        this.adId = adId;
        bannerContainer.setVisibility(View.VISIBLE);
        // Only a missing bannerView fetches and loads. If nothing is queued for id, nothing more
        // happens and no hide is dispatched.
        if (bannerView == null) {
            bannerView = (UnifiedBannerView) fetchObject(id, false);
            if (bannerView != null) {
                bannerContainer.removeAllViews();
                // The container is emptied first, so only this banner is in it, sized by
                // createBannerLayoutParams.
                bannerContainer.addView(bannerView, createBannerLayoutParams());
                // requestTime is set just before loadAD, so the timing in dispatchShow covers only
                // the load.
                requestTime = SystemClock.uptimeMillis();
                new EventReporter.EventBuilder("tsa_ad_request").addParam("ID", adId)
                        .build().report();
                bannerView.loadAD();// 加载广告
            }
        } else {
            // Re-show of the kept banner: post false skips timing, and an impression is reported
            // directly.
            dispatchShow(AdType.banner, id, adId, false);
            reportAdEvent(false);
        }
    }

    @Override
    public void hideBanner(String id, String adId, boolean removeView) {
        // true destroys the banner and takes it out through removeObject; false only hides the
        // container and keeps bannerView for a later showBanner.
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

    /**
     * Only interstitial and reward video closes are forwarded, to their stored ShowListeners;
     * other types do nothing, and the base method is not called.
     */
    @Override
    protected void dispatchClose(AdType type, String posId, String posName) {
        if (type == AdType.interstitial) {
            if (interstitialAd != null) {
                interstitialAd.onClosed(posId, posName);
            }
        } else if (type == AdType.rewardVideo) {
            if (rewardVideoAd != null) {
                rewardVideoAd.onClosed(posId, posName);
            }
        }
    }

    @Override
    public void showSplash(ShowListener adShowListener, String id, String adId) {
        // Keeps the listener and resets the per-show flag before the ad is taken.
        this.splashAd = adShowListener;
        splashReported = false;
        SplashAD ad = (SplashAD) pollObject(id);
        if (ad != null) {
            // Removing before adding puts the overlay into contentView once, as its last child,
            // even when it is already attached.
            contentView.removeView(overlayLayout);
            contentView.addView(overlayLayout);
            ad.showAd(overlayLayout);
        }
    }

    @Override
    public void showInterstitial(ShowListener adShowListener, String id, String adId) {
        this.interstitialAd = adShowListener;
        interstitialReported = false;
        // Kept in interstitialAd2 so onADClosed can destroy it; nothing further happens when no ad
        // is queued.
        interstitialAd2 = (UnifiedInterstitialAD) pollObject(id);
        if (interstitialAd2 != null) {
            new EventReporter.EventBuilder("tsa_ad_show").addParam("ID", adId).build().report();
            interstitialAd2.showFullScreenAD(EngineBridge.peekActivity());
        }
    }

    @Override
    public void showRewardVideo(ShowListener adShowListener, String id, String adId) {
        this.rewardVideoAd = adShowListener;
        rewardVideoReported = false;
        showRewardVideoAd(id, adId);
    }

    /**
     * Codes 5012 and 5013 map to their own events. Any other code goes into the error event's ID
     * as name, code and message joined by underscores, e.g. "home", 4001 and "x" give
     * "home_4001_x".
     */
    private void reportAdError(int error, String msg, String adId) {
        if (error == 5012) {
            new EventReporter.EventBuilder("tsa_ad_cache_expired").addParam("ID", adId)
                .build().report();
        } else if (error == 5013) {
            new EventReporter.EventBuilder("tsa_ad_request_frequently").addParam("ID", adId)
                .build().report();
        } else {
            new EventReporter.EventBuilder("tsa_ad_error").addParam("ID", adId + "_" + error + "_" + msg)
                .build().report();
        }
    }

    /**
     * Hook run when message 10001 arrives: plan mode's preload, from the first position of each
     * list.
     */
    protected void onPrepare() {
        // Preloads one ad of each type from index 0, so every position array must be non-null and
        // non-empty. The banner is only queued here, not loaded.
        loadSplashAd(splashPosInfos[0].posId, splashPosInfos[0].posName, null);
        loadInterstitialAd(interstitialPosInfos[0].posId, interstitialPosInfos[0].posName, null);
        loadRewardVideoAd(rewardPosInfos[0].posId, rewardPosInfos[0].posName, null);
        loadBannerAd(new Platform(AdManager.AdPlatform.gdt.getCode(), bannerPosInfos[0].posId, bannerPosInfos[0].posName), null);
    }

    // Plan mode's entry points, each for the first position of its list. A used ad is replaced by
    // a new load, so the next show of its type shows again.

    @Override
    public void showBanner(ShowListener showListener) {
        // No reload follows, since a banner stays in bannerView; removeBanner replaces it.
        showBanner(showListener, bannerPosInfos[0].posId, bannerPosInfos[0].posName);
        listener.recordShow(AdType.banner);
    }

    @Override
    public void showSplash(ShowListener showListener) {
        showSplash(showListener, splashPosInfos[0].posId, splashPosInfos[0].posName);
        listener.recordShow(AdType.splash);
        // The reload is started after the show, so the next showSplash finds a new ad in the queue
        // once it has loaded.
        loadSplashAd(splashPosInfos[0].posId, splashPosInfos[0].posName, null);
    }

    @Override
    public void showRewardVideo(ShowListener showListener) {
        showRewardVideo(showListener, rewardPosInfos[0].posId, rewardPosInfos[0].posName);
        listener.recordShow(AdType.rewardVideo);
        loadRewardVideoAd(rewardPosInfos[0].posId, rewardPosInfos[0].posName, null);
    }

    @Override
    public void showInterstitial(ShowListener showListener) {
        showInterstitial(showListener, interstitialPosInfos[0].posId, interstitialPosInfos[0].posName);
        listener.recordShow(AdType.interstitial);
        loadInterstitialAd(interstitialPosInfos[0].posId, interstitialPosInfos[0].posName, null);
    }

    /**
     * Removes the banner; only a banner that was shown is replaced.
     */
    @Override
    public void removeBanner() {
        // With no banner taken, nothing is removed and no new banner is queued.
        if (bannerView != null) {
            hideBanner(bannerPosInfos[0].posId, bannerPosInfos[0].posName, true);
            loadBannerAd(new Platform(AdManager.AdPlatform.gdt.getCode(), bannerPosInfos[0].posId, bannerPosInfos[0].posName), null);
        }
    }
}
