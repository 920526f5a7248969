/*
 * Loads Pangle splash, banner, feed, full-screen and reward ads through TTAdSdk, stores each
 * loaded ad under its position id with enqueueObject, and takes it back out when the matching show
 * method runs. Each load reports a request event, then on the SDK callback a timing event plus a
 * fill or error event, and passes success or failure to an optional LoadListener. Banner and feed
 * ads show in two steps: the show methods fetch the stored express ad into bannerAd2 or feedAd2
 * and call render, and the render callbacks set up at load time put the view into bannerContainer
 * or popupContainer. Splash, full-screen and reward ads are taken from the store and shown at
 * once, and their SDK callbacks drive the dispatch and engine callbacks. The plan-mode entry
 * points use the first entry of each position array, and reload splash, full-screen and reward ads
 * right after showing one.
 */
package com.mellador.unionsdk.ads;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.adlistener.AdController;
import com.mellador.unionsdk.adlistener.LoadListener;
import com.mellador.unionsdk.adlistener.ShowListener;
import com.mellador.unionsdk.ads.AdManager.AdType;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.model.PosInfo;
import com.mellador.unionsdk.stats.CallbackNames;
import com.mellador.unionsdk.stats.EngineBridge;
import com.mellador.unionsdk.stats.EventReporter;

import java.util.List;

/**
 * Pangle（穿山甲）广告管理类
 *
 * Wraps the Pangle SDK: it loads splash, banner, feed, full-screen and reward ads, stores each
 * loaded ad under its position id, and reports request, fill, impression, click and error events
 * for each position name.
 */
public class PangleAdLoader extends BaseAdManager implements AdController {
    /**
     * Passed only to the splash load as its timeout in milliseconds. The other loads rely on the
     * SDK's own timing.
     */
    private final int TIMEOUT = 3000;

    /**
     * Obtained once after TTAdSdk.init. Every load creates a fresh TTAdNative from it.
     */
    private TTAdManager adManager;
    /**
     * The banner currently fetched for display. While it is non-null, showBanner only dispatches
     * the show again instead of rendering again. Only hideBanner with rebind or a render failure
     * clears it.
     */
    protected TTNativeExpressAd bannerAd2;
    /**
     * The feed currently fetched for display. It is cleared only by hideFeed with rebind,
     * including the hideFeed call on render failure. Until then showFeed just dispatches the show.
     */
    protected TTNativeExpressAd feedAd2;
    /**
     * Shared by every ad that gets a download listener: splash, banner and feed ads of interaction
     * type 4, and every reward ad.
     */
    private AdDownloadListener downloadListener;
    /**
     * Banner positions. Only index 0 is read, by the plan-mode banner methods and by preload.
     */
    private PosInfo[] posInfos;
    /**
     * Splash positions. Only index 0 is read.
     */
    private PosInfo[] splashPosInfos;
    /**
     * Full-screen positions, used by the interstitial entry points. Only index 0 is read.
     */
    private PosInfo[] fullScreenPosInfos;
    /**
     * Reward positions. Only index 0 is read.
     */
    private PosInfo[] rewardPosInfos;
    /**
     * Feed positions. Only index 0 is read.
     */
    private PosInfo[] feedPosInfos;
    /**
     * Receives recordShow for each plan-mode show. With a null recorder, those entry points would
     * throw after the show has already started.
     */
    private AdManager.ShowRecorder sdkListener;
    // 信息流广告位置
    private int feedX, feedY;

    /**
     * The SDK is initialised before any field is stored. The preload request is the last step, so
     * the position arrays are set before the preload could read them.
     */
    public PangleAdLoader(Context context, String appId, String appName, PosInfo[] posInfos, PosInfo[] splashPosInfos, PosInfo[] fullScreenPosInfos, PosInfo[] rewardPosInfos, PosInfo[] feedPosInfos, AdManager.ShowRecorder sdkListener) {
        // shouldPreload() is called later in this constructor, before any subclass fields are set, so
        // an override must not depend on subclass state.
        super(context);
        // The debug flag is on only when a global config exists and its debug value is exactly 1.
        // A missing config counts as off.
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName(appName)
                .titleBarTheme(1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(UnionSdkUtils.getInstance().getConfig() != null && UnionSdkUtils.getInstance().getConfig().debug == 1) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程，true支持
                .build());

        this.posInfos = posInfos;
        this.splashPosInfos = splashPosInfos;
        this.fullScreenPosInfos = fullScreenPosInfos;
        this.rewardPosInfos = rewardPosInfos;
        this.feedPosInfos = feedPosInfos;
        this.sdkListener = sdkListener;
        // Read only after init above, so the manager comes from an initialised SDK.
        adManager = TTAdSdk.getAdManager();

        downloadListener = new AdDownloadListener();

        // Only requests the preload. The loads themselves run later from onMessage, so the
        // constructor returns before any network request starts.
        if(shouldPreload()) {
            requestRefresh();
        }
    }

    /**
     * Plan mode's preload, run when message 10001 arrives: the first position of each list.
     */
    protected void preload() {
        // Every load passes a null listener. Results go only to the store and the event reports,
        // and failures are not retried here.
        loadSplashAd(splashPosInfos[0].posId, splashPosInfos[0].posName, null);
        loadFullScreenVideoAd(fullScreenPosInfos[0].posId, fullScreenPosInfos[0].posName, null);
        loadRewardVideoAd(rewardPosInfos[0].posId, rewardPosInfos[0].posName, null);
        // The banner load takes a Platform, unlike the other loads, because a successful banner
        // load hands the whole Platform to onPlatformLoaded.
        loadBannerAd(new Platform(AdManager.AdPlatform.csj.getCode(), posInfos[0].posId, posInfos[0].posName), null);
        // Zero width and height make the feed ask for full screen width and no fixed height.
        loadFeedAd(feedPosInfos[0].posId, feedPosInfos[0].posName, 0, 0, 0, 0, null);
    }

    /**
     * Message-driven preload lets the constructor finish before loads start.
     */
    @Override
    protected void onMessage(Message msg) {
        // Only message 10001 leads to the preload; any other message is ignored.
        if(msg.what == preloadMessage) {
            preload();
        }
    }

    /**
     * Unlike the three-argument showSplash, this entry point does not reset splashReported before
     * showing.
     */
    @Override
    public void showSplash(ShowListener listener) {
        // The listener is stored before the show, so dispatches from showSplashAd reach this
        // listener.
        splashAd = listener;
        // If no splash is stored yet, showSplashAd does nothing visible. The recording and reload
        // below still happen.
        showSplashAd(splashPosInfos[0].posId, splashPosInfos[0].posName);
        sdkListener.recordShow(AdType.splash);
        // Loads a new splash right after the show, so the next showSplash has an ad to take.
        loadSplashAd(splashPosInfos[0].posId, splashPosInfos[0].posName, null);
    }

    // Plan mode's other entry points, each for the first position of its list. A used ad is
    // replaced by a new load, so the next show of its type shows again.

    @Override
    public void showBanner(ShowListener listener) {
        // The banner is not reloaded here. The held bannerAd2 stays in use until removeBanner or a
        // dislike replaces it.
        showBanner(listener, posInfos[0].posId, posInfos[0].posName);
        sdkListener.recordShow(AdType.banner);
    }

    @Override
    public void showRewardVideo(ShowListener listener) {
        // Runs even when no reward ad is stored. In that case nothing is shown, but the show is
        // still recorded and a new load starts.
        showRewardVideo(listener, rewardPosInfos[0].posId, rewardPosInfos[0].posName);
        sdkListener.recordShow(AdType.rewardVideo);
        loadRewardVideoAd(rewardPosInfos[0].posId, rewardPosInfos[0].posName, null);
    }

    @Override
    public void showInterstitial(ShowListener listener) {
        // As with reward, the full-screen ad taken from the store is replaced by a new load
        // straight after the show call.
        showInterstitial(listener, fullScreenPosInfos[0].posId, fullScreenPosInfos[0].posName);
        sdkListener.recordShow(AdType.interstitial);
        loadFullScreenVideoAd(fullScreenPosInfos[0].posId, fullScreenPosInfos[0].posName, null);
    }

    /**
     * Removes the banner; only a banner that was shown is replaced.
     */
    @Override
    public void removeBanner() {
        // Checking bannerAd2 first avoids a needless reload when nothing was fetched. A banner
        // that was stored but never shown stays in the store.
        if(bannerAd2 != null) {
            // Rebind set to true destroys the ad and clears the container. The visibility set by
            // showBanner is left as it was.
            hideBanner(posInfos[0].posId, posInfos[0].posName, true);
            // The new banner is only stored. It appears at the next showBanner call, which fetches
            // and renders it.
            loadBannerAd(new Platform(AdManager.AdPlatform.csj.getCode(), posInfos[0].posId, posInfos[0].posName), null);
        }
    }

    /**
     * Shows the feed at x and y, or bottom-centred for 0 and 0.
     */
    @Override
    public void showFeed(ShowListener listener, int x, int y) {
        // The feed is not reloaded on show. removeFeed or a dislike replaces it.
        showFeed(listener, feedPosInfos[0].posId, x, y, feedPosInfos[0].posName);
        sdkListener.recordShow(AdType.feed);
    }

    /**
     * Removes the feed; only a feed that was shown is replaced.
     */
    @Override
    public void removeFeed() {
        // Guards the reload the same way removeBanner does, so a feed never fetched is not
        // replaced.
        if(feedAd2 != null) {
            hideFeed(feedPosInfos[0].posId, feedPosInfos[0].posName, true);
            // Reloads with zero size and position. The stored feedX and feedY still decide where
            // the next render is placed.
            loadFeedAd(feedPosInfos[0].posId, feedPosInfos[0].posName, 0, 0, 0, 0, null);
        }
    }

    /**
     * Takes the stored splash out with pollObject and shows its view over the content. When no
     * splash is stored, nothing happens and no listener is called.
     */
    protected void showSplashAd(String posId, String posName) {
        TTSplashAd ad = (TTSplashAd)pollObject(posId);
        if(ad != null) {
            // A null view is handled like an immediate close: the engine gets splashClose and the
            // show listener gets the hide dispatch.
            View splashView = ad.getSplashView();
            if(splashView != null) {
                EngineBridge.sendCallback(CallbackNames.splashShow);
                // The views are attached only when both base containers exist. The show is
                // dispatched either way.
                if(contentView != null && overlayLayout != null) {
                    overlayLayout.addView(splashView);
                    contentView.addView(overlayLayout);
                }
                dispatchShow(AdType.splash, posId, posName);
            } else {
                EngineBridge.sendCallback(CallbackNames.splashClose);
                if(contentView != null && overlayLayout != null) {
                    overlayLayout.removeAllViews();
                    contentView.removeView(overlayLayout);
                }
                dispatchHide(AdType.splash, posId, posName);
            }
            // The listener is attached after the view is added. Skip and time-over both close the
            // overlay, but neither calls dispatchHide or dispatchClose.
            ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int i) {
                    // reportOnce takes the ad type, so repeated clicks can be collapsed per type.
                    // The per-show flags are reset by the show methods.
                    reportOnce(AdType.splash, "union_ad_click", posName);
                }

                @Override
                public void onAdShow(View view, int i) {
                    new EventReporter.EventBuilder("union_ad_impression").addParam("ID", posName).build().report();
                }

                @Override
                public void onAdSkip() {
                    EngineBridge.sendCallback(CallbackNames.splashClose);
                    if(contentView != null && overlayLayout != null) {
                        overlayLayout.removeAllViews();
                        contentView.removeView(overlayLayout);
                    }
                }

                @Override
                public void onAdTimeOver() {
                    EngineBridge.sendCallback(CallbackNames.splashClose);
                    if(contentView != null && overlayLayout != null) {
                        overlayLayout.removeAllViews();
                        contentView.removeView(overlayLayout);
                    }
                }
            });

            //广告类型
            int interactionType = ad.getInteractionType();
            // Only splash ads of interaction type 4 get the shared download listener.
            if(interactionType == 4){
                ad.setDownloadListener(downloadListener);
            }
        }
    }

    /**
     * Requests one splash for posId with the 3000 ms timeout. A successful result is stored, and
     * any listener hears onLoaded or onLoadFailed.
     */
    protected void loadSplashAd(final String posId, final String posName, LoadListener listener) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        // The request event is reported before the SDK call. Each load therefore produces one
        // request event even if it later times out.
        new EventReporter.EventBuilder("union_ad_request").addParam("ID", posName).build().report();
        // Uptime start for the timing event. Both error and success report the elapsed
        // milliseconds, for example 250 when the callback comes 250 ms later.
        long time = SystemClock.uptimeMillis();
        adManager.createAdNative(context).loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                // Error codes are mapped to events in reportError, for example -8 becomes a
                // request-frequently event.
                reportError(code, message, posName);
                new EventReporter.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - time).build().report();
                if(listener != null) {
                    listener.onLoadFailed(posId, posName);
                }
            }

            @Override
            public void onTimeout() {
                if(listener != null) {
                    listener.onLoadFailed(posId, posName);
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // A null ad is treated as a failure with no fill or timing event, and nothing is
                // stored.
                if(ad == null) {
                    if(listener != null) {
                        listener.onLoadFailed(posId, posName);
                    }
                    return;
                }
                new EventReporter.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - time).build().report();
                new EventReporter.EventBuilder("union_ad_fill").addParam("ID", posName).build().report();
                // Stored under posId for showSplashAd to take later.
                enqueueObject(posId, ad);
                if(listener != null) {
                    listener.onLoaded(posId, posName);
                }
            }
        }, TIMEOUT);
    }

    /**
     * Requests up to three banners for the platform's position, keeps the first and stores it
     * under posId. Rendering waits until showBanner fetches it.
     */
    protected void loadBannerAd(Platform platform, final LoadListener listener) {
        final String posId = platform.posId;
        final String posName = platform.posName;

        // Without a positive banner size, the banner asks for 600x60 dp. Otherwise the pixel
        // size is converted to dp and rounded: 1080 px at density 3.0 gives 1080/3 + 0.5 = 360.5,
        // which becomes 360 dp. The container itself is sized in pixels.
        float s = context.getResources().getDisplayMetrics().density;
        // Default expected size, in dp, when AdManager2 has no banner size.
        int height = 60;
        int width = 600;
        // Both sizes must be positive. With only one set, the 600x60 default is used and the
        // container's layout size is left unchanged.
        if(AdManager2.getInstance().getBannerWidth() > 0 && AdManager2.getInstance().getBannerHeight() > 0) {
            height = (int)(AdManager2.getInstance().getBannerHeight() / s + 0.5f);
            width = (int)(AdManager2.getInstance().getBannerWidth() / s + 0.5f);
            bannerContainer.getLayoutParams().width = (int) AdManager2.getInstance().getBannerWidth();
            bannerContainer.getLayoutParams().height = (int) AdManager2.getInstance().getBannerHeight();
        }
        // The image size mixes units: width 600 stays as is, while height is 60 dp in pixels, so
        // at density 3.0 it is 60*3 + 0.5 = 180.5, stored as 180.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(3) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(width, height) //期望模板广告view的size, 单位dp
                .setImageAcceptedSize(600, (int)(60 * s + 0.5f))
                .build();

        new EventReporter.EventBuilder("union_ad_request").addParam("ID", posName).build().report();
        long time = SystemClock.uptimeMillis();
        adManager.createAdNative(context).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                reportError(code, message, posName);
                new EventReporter.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - time).build().report();
                if(listener != null) {
                    listener.onLoadFailed(posId, posName);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // No ads counts as a failed load, and no fill is reported.
                if (ads == null || ads.size() == 0) {
                    if(listener != null) {
                        listener.onLoadFailed(posId, posName);
                    }
                    return;
                }

                new EventReporter.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - time).build().report();
                new EventReporter.EventBuilder("union_ad_fill").addParam("ID", posName).build().report();

                // Any banners after the first one are discarded.
                TTNativeExpressAd bannerAd = ads.get(0);
                // Sets the carousel interval to 30 seconds.
                bannerAd.setSlideIntervalTime(30 * 1000);
                bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        reportOnce(AdType.banner, "union_ad_click", posName);
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        new EventReporter.EventBuilder("union_ad_impression").addParam("ID", posName).build().report();
                    }

                    @Override
                    public void onRenderFail(View view, String s, int i) {
                        // Only acts when a banner is held. A render failure then destroys it and
                        // sends the hide dispatch, which lets the next showBanner fetch another.
                        if(bannerAd2 != null) {
                            bannerAd2.destroy();
                            bannerAd2 = null;
                            dispatchHide(AdType.banner, posId, posName);
                        }
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Replaces whatever view the container held, so the container holds one
                        // banner view.
                        bannerContainer.removeAllViews();
                        bannerContainer.addView(view);
                        dispatchShow(AdType.banner, posId, posName);
                    }
                });
                // show=true, so choosing a dislike option goes through hideBanner with rebind=true.
                bindDislikeCallback(bannerAd, false, true, posId, posName, listener);

                //广告类型
                int interactionType = bannerAd.getInteractionType();
                if(interactionType == 4){
                    bannerAd.setDownloadListener(downloadListener);
                }

                // Stored after the listeners are attached, so the ad fetched later carries its
                // callbacks.
                enqueueObject(posId, bannerAd);
                if(listener != null) {
                    // Success goes to onPlatformLoaded with the whole Platform, not to onLoaded
                    // like the other ad types.
                    listener.onPlatformLoaded(platform);
                }
            }
        });
    }

    /**
     * Does nothing when no activity is available, and then the ad has no dislike handling. On
     * selection, show picks hideBanner (adSettings gets false) or hideFeed (adSettings gets true), both
     * with rebind=true. In PangleAdController that destroys the held ad and clears its container.
     * onComplete comes last.
     */
    private void bindDislikeCallback(TTNativeExpressAd ad, final boolean first, final boolean show, final String posId, final String posName, final LoadListener listener) {
        // Checked once. The same peekActivity result is then read again for the callback.
        if(EngineBridge.peekActivity() == null) {
            return;
        }
        ad.setDislikeCallback(EngineBridge.peekActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                // The event name is ad_banner_close for feed dislikes too. Only the ID tells them
                // apart.
                new EventReporter.EventBuilder("ad_banner_close").addParam("ID", posName).build().report();
                if(show) {
                    if(adSettings != null) {
                        adSettings.onShowChanged(false);
                    }
                    // Removes the ad from the store and destroys it, so the next show needs a new
                    // load.
                    hideBanner(posId, posName, true);
                } else {
                    if(adSettings != null) {
                        adSettings.onShowChanged(true);
                    }
                    hideFeed(posId, posName, true);
                }
                if(listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Loads one full-screen video in portrait orientation (1) and stores it under posId. The
     * interstitial entry points use it.
     */
    public void loadFullScreenVideoAd(final String posId, final String posName, final LoadListener listener) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(1) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL或TTAdConstant.VERTICAL
                .build();

        new EventReporter.EventBuilder("union_ad_request").addParam("ID", posName).build().report();
        // A fresh TTAdNative per request, like the other loads.
        TTAdNative ttan = adManager.createAdNative(context);
        long time = SystemClock.uptimeMillis();
        ttan.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                reportError(code, message, posName);
                new EventReporter.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - time).build().report();
                if(listener != null) {
                    listener.onLoadFailed(posId, posName);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // The ad is used without a null check, unlike the splash and banner loads.
                new EventReporter.EventBuilder("union_ad_fill").addParam("ID", posName).build().report();
                new EventReporter.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - time).build().report();
                // The interaction listener order matters to callers: the show dispatch comes
                // before the impression event, and the close dispatch comes before onComplete.
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        dispatchShow(AdType.interstitial, posId, posName);
                        new EventReporter.EventBuilder("union_ad_impression").addParam("ID", posName).build().report();
                        EngineBridge.sendCallback(CallbackNames.interstitialShow);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        reportOnce(AdType.interstitial, "union_ad_click", posName);
                    }

                    @Override
                    public void onAdClose() {
                        // The show listener hears onClosed first, then the engine, and the load
                        // listener's onComplete comes last.
                        dispatchClose(AdType.interstitial, posId, posName);
                        EngineBridge.sendCallback(CallbackNames.interstitialClose);
                        if(listener != null) {
                            listener.onComplete();
                        }
                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
                // Stored for showInterstitial to take with pollObject.
                enqueueObject(posId, ad);
                if(listener != null) {
                    listener.onLoaded(posId, posName);
                }
            }

            @Override
            public void onFullScreenVideoCached() {

            }
        });
    }

    /**
     * Loads one portrait reward video and stores it under posId. The reward name, amount, user id
     * and extra are the same fixed values for every request.
     */
    public void loadRewardVideoAd(final String posId, final String posName, final LoadListener listener) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setUserID("123")//用户id,必传参数
                .setMediaExtra("media_extra") //附加参数，可选
                .setOrientation(1) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL或TTAdConstant.VERTICAL
                .build();

        new EventReporter.EventBuilder("union_ad_request").addParam("ID", posName).build().report();
        long time = SystemClock.uptimeMillis();

        //调用loadRewardVideoAd异步请求广告
        adManager.createAdNative(context).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                reportError(code, message, posName);
                new EventReporter.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - time).build().report();
                if(listener != null) {
                    listener.onLoadFailed(posId, posName);
                }
            }

            //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
            @Override
            public void onRewardVideoCached() {

            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // Fill is reported before timing here. Listeners see no difference.
                new EventReporter.EventBuilder("union_ad_fill").addParam("ID", posName).build().report();
                new EventReporter.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - time).build().report();
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onSkippedVideo() {
                        // A skip only informs the engine. The show listener hears nothing until
                        // onAdClose.
                        EngineBridge.sendCallback(CallbackNames.rewardVideoSkip);
                    }

                    @Override
                    public void onAdShow() {
                        dispatchShow(AdType.rewardVideo, posId, posName);
                        new EventReporter.EventBuilder("union_ad_impression").addParam("ID", posName).build().report();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        reportOnce(AdType.rewardVideo, "union_ad_click", posName);
                    }

                    @Override
                    public void onAdClose() {
                        // The close reaches the show listener as onClosed, then the engine.
                        // onComplete comes last, whether the video finished or was skipped.
                        dispatchClose(AdType.rewardVideo, posId, posName);
                        EngineBridge.sendCallback(CallbackNames.rewardVideoClose);
                        if(listener != null) {
                            listener.onComplete();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        // Completion of the video is what counts as the reward here.
                        // onRewardVerify below does nothing.
                        new EventReporter.EventBuilder("union_ad_reward_done").addParam("ID", posName).build().report();
                        EngineBridge.sendCallback(CallbackNames.rewardVideoComplete);
                    }

                    @Override
                    public void onVideoError() {
                        // The custom code matches neither special case in reportError, so it
                        // becomes union_ad_error with ID posName_10086_custom err, onVideoError.
                        reportError(10086, "custom err, onVideoError", posName);
                        // A video error hides rather than closes, so the show listener gets no
                        // onClosed for it.
                        dispatchHide(AdType.rewardVideo, posId, posName);
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

                    }
                });
                // Set for every reward ad, unlike the other types, which check the interaction
                // type first.
                ad.setDownloadListener(downloadListener);

                enqueueObject(posId, ad);
                if(listener != null) {
                    listener.onLoaded(posId, posName);
                }
            }
        });
    }

    /**
     * Requests one express feed ad sized from the given pixel size, or from the screen width when
     * no size is given, and stores it under posId. It is rendered and placed later, when showFeed
     * fetches it.
     */
    public void loadFeedAd(final String posId, final String posName, float width, float height, int x, int y, final LoadListener listener) {
        // Default width in dp, kept as a float. For example 1080 px at density 3.0 gives 360.5,
        // and the height of 0 leaves the height open.
        float widthDp = context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density + 0.5f;
        float heightDp = 0;
        // One positive side is enough to convert both. Width 0 with height 300 at density 3.0
        // gives 0.5 by 100.5 dp.
        if(width > 0 || height > 0) {
            // Here the density comes from the current activity, not from the context used for the
            // default width.
            float s = EngineBridge.peekActivity().getResources().getDisplayMetrics().density;
            heightDp = (float)(height / s + 0.5f);
            widthDp = (float)(width / s + 0.5f);
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId) //广告位id
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(widthDp, heightDp) //期望模板广告view的size,单位dp
                .setAdCount(1) //请求广告数量为1到3条
                .build();
        new EventReporter.EventBuilder("union_ad_request").addParam("ID", posName).build().report();
        long time = SystemClock.uptimeMillis();
        adManager.createAdNative(context).loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                reportError(i, s, posName);
                new EventReporter.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - time).build().report();
                if(listener != null) {
                    listener.onLoadFailed(posId, posName);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // An empty result fails the load, with no event.
                if (list == null || list.isEmpty()) {
                    if(listener != null) {
                        listener.onLoadFailed(posId, posName);
                    }
                    return;
                }
                // Timing and fill are reported only once the list has at least one ad.
                new EventReporter.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - time).build().report();
                new EventReporter.EventBuilder("union_ad_fill").addParam("ID", posName).build().report();
                // setAdCount(1) asks for a single ad, and only the first ad in the list is used.
                final TTNativeExpressAd ad = list.get(0);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        reportOnce(AdType.feed, "union_ad_click", posName);

                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        new EventReporter.EventBuilder("union_ad_impression").addParam("ID", posName).build().report();
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        // The engine hears of the failure first, then the show listener gets a
                        // hide. Then hideFeed with rebind destroys the held ad so a later show can
                        // fetch another.
                        EngineBridge.sendCallback(CallbackNames.feedRenderFail);
                        dispatchHide(AdType.feed, posId, posName);
                        hideFeed(posId, posName, true);
                    }

                    @Override
                    public void onRenderSuccess(View view, float renderWidth, float renderHeight) {
                        //返回view的宽高 单位 dp
                        EngineBridge.sendCallback(CallbackNames.feedRenderSuccess);
                        // The dislike is bound only after a successful render, with show set to
                        // false so a dislike goes to hideFeed.
                        bindDislikeCallback(ad, false, false, posId, posName, listener);
                        if (ad.getInteractionType() == 4) {
                            ad.setDownloadListener(downloadListener);
                        }
                        // Placed at the feedX and feedY stored by the feed show (showFeed), not at
                        // the x and y given here.
                        placeFeedView(view, feedX, feedY, renderWidth, renderHeight);
                        // The show is dispatched only after the view is placed.
                        dispatchShow(AdType.feed, posId, posName);
                    }
                });
                enqueueObject(posId, ad);

                if(listener != null) {
                    listener.onLoaded(posId, posName);
                }
            }
        });
    }

    /**
     * Adds the rendered feed view to popupContainer and sizes the container from the render size
     * in dp. For example 320 by 100 dp at density 3.0 gives 960 by 300 px. Without a container the
     * view is dropped.
     */
    protected void placeFeedView(View feedView, int x, int y, float width, float height) {
        if(popupContainer != null) {
            popupContainer.addView(feedView);
            // Offsets count from the top-left, where the cleared gravity lays the container out;
            // setX and setY would count from where an earlier feed was laid out.
            if(x > 0 || y > 0) {
                ((FrameLayout.LayoutParams) popupContainer.getLayoutParams()).gravity = Gravity.NO_GRAVITY;
                // A positive value on either axis switches to absolute placement. The other axis
                // may then be 0, meaning the top or left edge.
                popupContainer.setTranslationX(x);
                popupContainer.setTranslationY(y);
            } else {
                ((FrameLayout.LayoutParams) popupContainer.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                popupContainer.setTranslationX(0);
                popupContainer.setTranslationY(0);
            }
            // The density comes from the current activity, so a feed rendered while no activity is
            // present would fail here.
            float s = EngineBridge.peekActivity().getResources().getDisplayMetrics().density;
            popupContainer.getLayoutParams().width = (int) (width * s + 0.5f);
            popupContainer.getLayoutParams().height = (int) (height * s + 0.5f);
        }
    }

    /**
     * Clears the popup before fetching, so placeFeedView adds the new view to an empty container.
     * The render result arrives later in the render callbacks set up by loadFeedAd.
     */
    protected void showFeedAd(String posId, int x, int y) {
        if(popupContainer != null) {
            popupContainer.removeAllViews();
        }
        // Uses fetchObject with false, unlike the pollObject used for splash and videos. The ad is
        // removed explicitly through removeObject in hideFeed.
        feedAd2 = (TTNativeExpressAd)fetchObject(posId, false);
        if(feedAd2 != null) {
            // render is asynchronous. Placement and the show dispatch happen in onRenderSuccess or
            // onRenderFail.
            feedAd2.render();
        }
    }

    /**
     * Resets the per-show click flag and stores the listener. It then either renders a newly
     * fetched banner or re-dispatches the show for the one already held.
     */
    @Override
    public void showBanner(ShowListener listener, String posId, String posName) {
        bannerReported = false;
        bannerAd = listener;
        // Made visible before the fetch, undoing a hideBanner call without rebind.
        bannerContainer.setVisibility(View.VISIBLE);

        if(bannerAd2 == null) {
            // If nothing is stored, bannerAd2 stays null and no show or hide is dispatched.
            bannerAd2 = (TTNativeExpressAd)fetchObject(posId, false);
            if(bannerAd2 != null) {
                bannerAd2.render();
            }
        } else {
            // The held banner's view is still in the container, so only the dispatch is needed.
            dispatchShow(AdType.banner, posId, posName);
        }
    }

    @Override
    public void hideBanner(String posId, String posName, boolean rebind) {
        // With rebind, the ad is dropped and the container emptied, but visibility is not touched.
        // Without rebind, the container is only hidden and the ad kept for the next showBanner.
        if(rebind) {
            if(bannerContainer != null) {
                if(bannerAd2 != null) {
                    // Removed from the store before destroy, so a destroyed ad can't be fetched
                    // again.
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

    /**
     * Shows the stored splash without recording the show or loading a new splash. The caller must
     * load the next one.
     */
    @Override
    public void showSplash(ShowListener listener, String posId, String posName) {
        splashAd = listener;
        // Reset before the show, so a click on this splash is reported once.
        splashReported = false;

        showSplashAd(posId, posName);
    }

    @Override
    public void showRewardVideo(ShowListener listener, String posId, String posName) {
        rewardVideoAd = listener;
        rewardVideoReported = false;

        // Taken with pollObject. If nothing is stored, no show event, no dispatch and no listener
        // callback follow.
        TTRewardVideoAd ad = (TTRewardVideoAd)pollObject(posId);
        if(ad != null) {
            new EventReporter.EventBuilder("union_ad_show").addParam("ID", posName).build().report();
            // Played on the activity from peekActivity. The show dispatch itself comes later from
            // the ad's onAdShow.
            ad.showRewardVideoAd(EngineBridge.peekActivity());
        }
    }

    @Override
    public void showInterstitial(ShowListener listener, String posId, String posName) {
        interstitialAd = listener;
        interstitialReported = false;
        // Same flow as reward: with no stored ad nothing is shown, and the listener set above
        // hears nothing.
        TTFullScreenVideoAd ad = (TTFullScreenVideoAd)pollObject(posId);
        if(ad != null) {
            new EventReporter.EventBuilder("union_ad_show").addParam("ID", posName).build().report();
            ad.showFullScreenVideoAd(EngineBridge.peekActivity());
        }
    }

    @Override
    protected void dispatchClose(AdType type, String posId, String posName) {
        // Called from onAdClose. The close reaches the show listener as onClosed, and every other
        // ad type is ignored.
        if(type == AdType.interstitial) {
            if (interstitialAd != null) {
                interstitialAd.onClosed(posId, posName);
            }
        } else if(type == AdType.rewardVideo) {
            if (rewardVideoAd != null) {
                rewardVideoAd.onClosed(posId, posName);

            }
        }
    }

    /**
     * The position is stored only when no feed is held. A repeated show of a held feed keeps its
     * first placement.
     */
    @Override
    public void showFeed(ShowListener listener, String posId, int x, int y, String posName) {
        // Made visible first, undoing a hideFeed call without rebind.
        popupContainer.setVisibility(View.VISIBLE);
        feedReported = false;
        feedAd = listener;

        if(feedAd2 == null) {
            feedX = x;
            feedY = y;
            showFeedAd(posId, x, y);
            // If nothing could be fetched, the show listener gets a hide right away. Otherwise the
            // outcome comes from the render callbacks.
            if(feedAd2 == null) {
                dispatchHide(AdType.feed, posId, posName);
            }
        } else {
            // The held feed's view is still in the popup, so only the show is dispatched again.
            dispatchShow(AdType.feed, posId, posName);
        }
    }

    @Override
    public void hideFeed(final String posId, String posName, boolean rebind) {
        // With rebind, the held feed is destroyed and its view removed, so a reload and a new
        // showFeed are needed. Without rebind, the popup is only hidden and the feed kept.
        if(rebind) {
            if(feedAd2 != null) {
                // Removed from the store before destroy, as in hideBanner.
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

    /**
     * Turns an SDK error into one event per call: -8 and -11 get their own event names, and any
     * other code goes into the ID, for example code -5 with message "x" at position p gives ID
     * p_-5_x.
     */
    private void reportError(int error, String errMsg, String posName) {
        if(error == -8) {// 检测到开发者过于频繁的调用广告接口请求广告的广告
            new EventReporter.EventBuilder("union_ad_request_frequently").addParam("ID", posName).build().report();
        } else if(error == -11) {// 广告cache过期
            new EventReporter.EventBuilder("union_ad_cache_expired").addParam("ID", posName).build().report();
        } else {
            new EventReporter.EventBuilder("union_ad_error").addParam("ID", posName + "_" + error + "_" + errMsg).build().report();
        }
    }
}
