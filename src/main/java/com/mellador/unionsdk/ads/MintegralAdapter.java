/*
 * Connects the Mintegral SDK to the manager's base class for banners, reward videos and
 * interstitial videos. Each load method creates an SDK object and wires a listener that turns SDK
 * callbacks into dispatchShow, dispatchHide and dispatchClose calls and analytics events. The
 * ready object is queued with enqueueObject, and the show methods take it back with fetchObject or
 * pollObject. Banner state lives in single fields: the current view, its pos ID, the request start
 * time and the pending timeout. Showing a banner starts the load and a 3-second timeout that
 * removes the view unless the first impression or a load failure cancels it first.
 */
package com.mellador.unionsdk.ads;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.BannerAdListener;
import com.mintegral.msdk.out.BannerSize;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGBannerView;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.adlistener.LoadListener;
import com.mellador.unionsdk.adlistener.ShowListener;
import com.mellador.unionsdk.ads.AdManager.AdType;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.stats.CallbackNames;
import com.mellador.unionsdk.stats.EngineBridge;
import com.mellador.unionsdk.stats.EventReporter.EventBuilder;

public class MintegralAdapter extends BaseAdManager {
    /**
     * Uptime in ms when showBanner started the banner load. dispatchShow and dispatchHide subtract
     * it to report ad_click_request_time.
     */
    private long requestStartTime;
    /**
     * Pending banner timeout on handler. It is removed on impression, on load failure and at the
     * start of each showBanner, so an old timeout cannot release a newer banner.
     */
    private Runnable timeoutTask;
    /**
     * Banner currently placed in the container. null means showBanner must fetch a queued view and
     * load it, while non-null means it only re-shows.
     */
    private MTGBannerView bannerView;
    /**
     * Pos ID from the last showBanner call. While it is null or empty, reportBannerStatus reports
     * nothing.
     */
    private String bannerPosId;
    
    public MintegralAdapter(Context context, String appId, String appKey,
                            AdManager2.BannerListener settings) {
        super(context);
        // Used by the banner close callback to send onShowChanged(false).
        this.adSettings = settings;

        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        sdk.init(sdk.getMTGConfigurationMap(appId, appKey), context);
        // The preload is requested only when the manager asks for one. The SDK is
        // initialised either way.
        if (shouldPreload()) requestRefresh();
    }
    
    @Override
    protected void onMessage(Message msg) {
        // Only the preload message is handled, and it calls the empty onReady hook; other messages
        // are ignored.
        if (msg.what == preloadMessage) onReady();
    }
    
    protected void onReady() {
    }
    
    @Override
    protected void dispatchClose(AdType type, String ID, String placement) {
        if (type == AdType.interstitial) {
            if (interstitialAd != null) interstitialAd.onClosed(ID, placement);
        } else if (type == AdType.rewardVideo) {
            if (rewardVideoAd != null) rewardVideoAd.onClosed(ID, placement);
        }
    }
    
    @Override
    protected void dispatchShow(AdType type, String ID, String placement) {
        // Defaults showResult to true, so SDK impression callbacks report the request-to-show
        // time.
        dispatchShow(type, ID, placement, true);
    }
    
    protected void dispatchShow(AdType type, String ID, String placement, boolean showResult) {
        // The base dispatchShow runs first for every type. For a banner, bannerAd is then cleared,
        // so only the first impression after showBanner reports a time and later impressions
        // report nothing.
        super.dispatchShow(type, ID, placement);

        if (type == AdType.banner) {
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
            }

            if (bannerAd != null) {
                if (showResult) {
                    new EventBuilder("ad_click_request_time")
                            .addParam("ID", placement)
                            .setValue(SystemClock.uptimeMillis() - requestStartTime)
                            .build()
                            .report();
                }
            }

            bannerAd = null;
        }
    }
    
    @Override
    protected void dispatchHide(AdType type, String ID, String placement) {
        // For a banner, reports the time since requestStartTime before the base hide runs. If no
        // banner load was ever started, requestStartTime is still 0 and the value is the whole
        // uptime.
        if (type == AdType.banner) {
            new EventBuilder("ad_click_request_time")
                    .addParam("ID", placement)
                    .setValue(SystemClock.uptimeMillis() - requestStartTime)
                    .build()
                    .report();
        }

        super.dispatchHide(type, ID, placement);
    }
    
    /**
     * ready true reports a fill and false an impression. Both use bannerPosId rather than the
     * placement name.
     */
    protected void reportBannerStatus(boolean ready) {
        if (TextUtils.isEmpty(bannerPosId)) return;
        
        if (ready) {
            new EventBuilder("mtg_ad_fill")
                    .addParam("ID", bannerPosId)
                    .build()
                    .report();
            
        } else {
            new EventBuilder("mtg_ad_impression")
                    .addParam("ID", bannerPosId)
                    .build()
                    .report();
        }
    }
    
    /**
     * Builds and configures a banner view without loading it, then queues it under the position
     * ID. The network load starts later in showBanner. onPlatformLoaded is called only when the
     * listener is an AdLoadAdapter that reports itself active.
     */
    public void loadBanner(final Platform platform, final LoadListener listener) {
        final String ID = platform.posId, placement = platform.posName;
        
        MTGBannerView bv = new MTGBannerView(context);
        // The banner size is used only when both width and height are positive. It is truncated
        // to int and applied to both the view and its container. Otherwise the banner is full
        // width and 180 px high.
        if (AdManager2.getInstance().getBannerWidth() > 0 && AdManager2.getInstance().getBannerHeight() > 0) {
            // For example, a width of 320.7 and a height of 50.9 give a 320 by 50 layout.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)AdManager2.getInstance().getBannerWidth(), (int)AdManager2.getInstance().getBannerHeight());
            bv.setLayoutParams(lp);
            bannerContainer.getLayoutParams().width = (int)AdManager2.getInstance().getBannerWidth();
            bannerContainer.getLayoutParams().height = (int)AdManager2.getInstance().getBannerHeight();
        } else {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 180);
            bv.setLayoutParams(lp);
        }
        bv.init(new BannerSize(3, 0, 0), ID);
        bv.setAllowShowCloseBtn(true);
        bv.setRefreshTime(15);
        bv.setBannerAdListener(new BannerAdListener() {
            @Override
            public void onLoadFailed(String msg) {
                // The null check turns a failure into a no-op once the timeout or a close has
                // already released the view and set it to null.
                if (MintegralAdapter.this.bannerView != null) {
                    if (timeoutTask != null) {
                        handler.removeCallbacks(timeoutTask);
                    }

                    reportError(placement, msg);
                    MintegralAdapter.this.bannerView.release();
                    MintegralAdapter.this.bannerView = null;
                    MintegralAdapter.this.bannerContainer.removeAllViews();
                    dispatchHide(AdType.banner, ID, placement);
                }
            }

            @Override
            public void onLoadSuccessed() {
                reportBannerStatus(true);
            }

            @Override
            public void onClick() {
                // Clicks go through reportOnce with the banner type; showBanner clears
                // bannerReported before each show.
                reportOnce(AdType.banner, "mtg_ad_click", placement);
            }

            @Override
            public void onLogImpression() {
                // Goes through dispatchShow, so the first impression reports request-to-show time and
                // clears the banner listener.
                dispatchShow(AdType.banner, ID, placement);
                reportBannerStatus(false);
            }

            @Override
            public void onCloseBanner() {
                // adSettings is whatever the constructor received and may be null.
                if(MintegralAdapter.this.adSettings != null) {
                    MintegralAdapter.this.adSettings.onShowChanged(false);
                }
                new EventBuilder("ad_banner_close")
                        .addParam("ID", placement)
                        .build()
                        .report();
                // Closing with close=true dequeues and releases the view, so the next showBanner
                // fetches and loads a fresh one. The load listener's onComplete runs only after
                // that teardown.
                hideBanner(ID, placement, true);
                listener.onComplete();
            }

            @Override
            public void closeFullScreen() {

            }

            @Override
            public void showFullScreen() {

            }

            @Override
            public void onLeaveApp() {

            }
        });

        enqueueObject(ID, bv);
        if (listener instanceof AdLoadAdapter && ((AdLoadAdapter)listener).isActive()) listener.onPlatformLoaded(platform);
    }
    
    @Override
    public void showBanner(ShowListener listener, final String placement, final String ID) {
        // Cancelled first so that a timeout left from an earlier show cannot release the view this
        // call is about to use.
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        
    
        this.bannerAd = listener;
        this.bannerReported = false;
        // Needed because hideBanner with close=false leaves the container GONE.
        this.bannerContainer.setVisibility(View.VISIBLE);
        this.bannerPosId = ID;
        
        if (bannerView == null) {
            bannerView = (MTGBannerView) fetchObject(placement, false);
            // If nothing is queued under this key, the container stays empty, no timeout is set
            // and the stored listener is never called.
            if (bannerView != null) {
                bannerContainer.removeAllViews();
                bannerContainer.addView(bannerView);

                // Taken just before load so that dispatchShow and dispatchHide measure from this
                // request.
                requestStartTime = SystemClock.uptimeMillis();
                new EventBuilder("mtg_ad_request")
                        .addParam("ID", ID)
                        .build()
                        .report();
                
                bannerView.load();

                // The timeout runs on handler but does its work through a post to the main
                // handler. The null check skips it when a load failure or a close has already torn
                // the banner down.
                timeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (MintegralAdapter.this.bannerView != null) {
                                    MintegralAdapter.this.bannerView.release();
                                    MintegralAdapter.this.bannerView = null;
                                    MintegralAdapter.this.bannerContainer.removeAllViews();
                                    dispatchHide(AdType.banner, placement, ID);
                                }
                            }
                        });
                    }
                };
                // 3000 ms after the load starts, the view is released and a hide is dispatched,
                // unless an impression or a load failure has removed this task first.
                handler.postDelayed(timeoutTask, 3000);
            }
        } else {
            // showResult false cancels the timeout and clears bannerAd without reporting a request
            // time for a view that is already loaded.
            dispatchShow(AdType.banner, placement, ID, false);
            reportBannerStatus(false);
        }
    }
    
    @Override
    public void hideBanner(String ID, String placement, boolean close) {
        // close=true destroys the view and removes it from the queue. close=false only hides the
        // container and keeps bannerView, so the next showBanner takes the re-show branch.
        if (close) {
            if (bannerView != null) {
                removeObject(ID, bannerView);
                bannerView.release();
                bannerView = null;
            }
            bannerContainer.removeAllViews();

        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a new handler for each load, reports mtg_ad_request, then starts the load.
     * requestTime is captured here so that both success and failure report the elapsed load time.
     * The handler is queued under placement only on video load success.
     */
    public void loadRewardVideo(final String placement, final String ID, final LoadListener listener) {
        final long requestTime = SystemClock.uptimeMillis();

        final MTGRewardVideoHandler rvHandler = new MTGRewardVideoHandler(context, placement);
        rvHandler.playVideoMute(1);
        rvHandler.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onLoadSuccess(String placementId) {
            }
            
            public void onVideoLoadSuccess(String placementId) {
                new EventBuilder("ad_click_request_time")
                        .addParam("ID", ID)
                        .setValue(SystemClock.uptimeMillis() - requestTime)
                        .build()
                        .report();
                new EventBuilder("mtg_ad_fill")
                        .addParam("ID", ID)
                        .build()
                        .report();
                
                // Queued only after the video has loaded, so showRewardVideo never polls a handler
                // whose load failed.
                enqueueObject(placement, rvHandler);
                if(listener != null) {
                    listener.onLoaded(placement, ID);
                }
            }
    
            public void onVideoLoadFail(String errorMsg) {
                reportError(ID, errorMsg);
                new EventBuilder("ad_click_request_time")
                        .addParam("ID", ID)
                        .setValue(SystemClock.uptimeMillis() - requestTime)
                        .build()
                        .report();
                
                if(listener != null) {
                    listener.onLoadFailed(placement, ID);
                }
            }
    
            public void onShowFail(String errorMsg) {
                reportError(ID, errorMsg);
                // A failed show reports the error and is then dispatched as a hide, the same path
                // as a handler that is not ready.
                dispatchHide(AdType.rewardVideo, placement, ID);
            }
    
            public void onAdShow() {
                dispatchShow(AdType.rewardVideo, placement, ID);
                new EventBuilder("mtg_ad_impression")
                        .addParam("ID", ID)
                        .build()
                        .report();
            }
    
            public void onAdClose(boolean rewardOk, String userId, float rewardAmount) {
                // Passes through dispatchClose, which calls onClosed on the current reward video show
                // listener.
                dispatchClose(AdType.rewardVideo, placement, ID);
                EngineBridge.sendCallback(CallbackNames.rewardVideoClose);
                if(listener != null) {
                    listener.onComplete();
                }
            }
    
            public void onVideoAdClicked(String placementId) {
                reportOnce(AdType.rewardVideo, "mtg_ad_click", ID);
            }
    
            public void onVideoComplete(String placementId) {
                // Completion is reported here separately from the close, and it also sends the
                // rewardVideoComplete engine callback.
                new EventBuilder("mtg_ad_reward_done")
                        .addParam("ID", ID)
                        .build()
                        .report();
                EngineBridge.sendCallback(CallbackNames.rewardVideoComplete);
            }
    
            public void onEndcardShow(String placementId) {
            }
        });
        new EventBuilder("mtg_ad_request")
                .addParam("ID", ID)
                .build()
                .report();
        
        rvHandler.load();
    }

    @Override
    public void showRewardVideo(ShowListener showListener, String placement, String ID) {
        this.rewardVideoAd = showListener;
        this.rewardVideoReported = false;

        MTGRewardVideoHandler rvHandler = (MTGRewardVideoHandler) pollObject(placement);
        if (rvHandler != null) {
            if (rvHandler.isReady()) { // 判断广告是否已经OK
                new EventBuilder("mtg_ad_show")
                        .addParam("ID", ID)
                        .build()
                        .report();
                
                rvHandler.show("1");
            } else dispatchHide(AdType.rewardVideo, placement, ID);
        }
    }
    
    /**
     * Same flow as loadRewardVideo but with an interstitial handler. On failure, the load listener
     * is called before the elapsed time is reported, and a show also sends the interstitialShow
     * engine callback.
     */
    public void loadInterstitialVideo(final String placement, final String ID, final LoadListener listener) {
        final long requestTime = SystemClock.uptimeMillis();

        final MTGInterstitialVideoHandler ivHandler = new MTGInterstitialVideoHandler(context, placement);
        ivHandler.playVideoMute(1);
        ivHandler.setInterstitialVideoListener(new InterstitialVideoListener() {
            @Override
            public void onLoadSuccess(String placementId) {
            }

            //广告素材加载成功
            public void onVideoLoadSuccess(String placementId) {
                new EventBuilder("ad_click_request_time")
                        .addParam("ID", ID)
                        .setValue(SystemClock.uptimeMillis() - requestTime)
                        .build()
                        .report();
                new EventBuilder("mtg_ad_fill")
                        .addParam("ID", ID)
                        .build()
                        .report();
                
                // Queued under placement, the key showInterstitial later polls with.
                enqueueObject(placement, ivHandler);
                if(listener != null) {
                    listener.onLoaded(placement, ID);
                }
            }
    
            //广告素材加载失败
            public void onVideoLoadFail(String errorMsg) {
                reportError(ID, errorMsg);
                if(listener != null) {
                    listener.onLoadFailed(placement, ID);
                }
                new EventBuilder("ad_click_request_time")
                        .addParam("ID", ID)
                        .setValue(SystemClock.uptimeMillis() - requestTime)
                        .build()
                        .report();
            }
            
            @Override
            public void onShowFail(String s) {
                reportError(ID, s);
                dispatchHide(AdType.interstitial, placement, ID);
            }
    
            //广告显示
            public void onAdShow() {
                dispatchShow(AdType.interstitial, placement, ID);
                new EventBuilder("mtg_ad_impression")
                        .addParam("ID", ID)
                        .build()
                        .report();
                EngineBridge.sendCallback(CallbackNames.interstitialShow);
            }
            
            public void onAdClose(boolean b) {
                // Closes through dispatchClose to the stored interstitial listener, then notifies
                // the engine and finally the load listener's onComplete.
                dispatchClose(AdType.interstitial, placement, ID);
                EngineBridge.sendCallback(CallbackNames.interstitialClose);
                if(listener != null) {
                    listener.onComplete();
                }
            }
            
            public void onVideoComplete(String placementId) {
            }

            @Override
            public void onEndcardShow(String s) {

            }
            
            public void onVideoAdClicked(String placementId) {
                reportOnce(AdType.interstitial, "mtg_ad_click", ID);
            }
        });
        new EventBuilder("mtg_ad_request")
                .addParam("ID", ID)
                .build()
                .report();
    
        ivHandler.load();
    }

    @Override
    public void showInterstitial(final ShowListener showListener, final String placement, final String ID) {
        this.interstitialAd = showListener;
        this.interstitialReported = false;
        
        MTGInterstitialVideoHandler ivHandler = (MTGInterstitialVideoHandler) pollObject(placement);
        if (ivHandler != null) {
            if (ivHandler.isReady()) {
                new EventBuilder("mtg_ad_show")
                        .addParam("ID", ID)
                        .build()
                        .report();
                
                ivHandler.show();
            } else dispatchHide(AdType.interstitial, placement, ID);
        }
    }

    /**
     * Joins ID and message with an underscore into one ID parameter. For example, ID pos1 and
     * message no fill are reported as pos1_no fill.
     */
    private void reportError(String ID, String s) {
        new EventBuilder("mtg_ad_error")
                .addParam("ID", ID + "_" + s)
                .build()
                .report();
    }
}
