/*
 * Keeps loaded ad objects in first-in-first-out lists keyed by a string, sends shown and failed
 * callbacks to the listener stored for each ad type, reports an event at most once per ad type,
 * and adds container views to the current activity. The constructor starts a dedicated
 * HandlerThread. requestRefresh and sendMessage post Messages to it, and MessageHandler hands each
 * one to onMessage, so onMessage overrides run on that thread rather than the main thread. The
 * show, hide and remove entry points are empty here and are filled in by subclasses. The container
 * hide methods do nothing until initContainers has created the containers.
 */
package com.mellador.unionsdk.ads;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mellador.unionsdk.adlistener.AdController;
import com.mellador.unionsdk.adlistener.ShowListener;
import com.mellador.unionsdk.stats.EngineBridge;
import com.mellador.unionsdk.stats.EventReporter;

import java.util.HashMap;
import java.util.LinkedList;

public class BaseAdManager implements AdController {
    /**
     * Returns true by default; a subclass changes the answer by overriding it.
     */
    protected boolean shouldPreload() {
        return true;
    }

    protected Context context;
    protected AdManager2.BannerListener adSettings;
    /**
     * dispatchShow and dispatchHide route callbacks to these per-type listeners and skip any
     * listener that is null.
     */
    protected ShowListener bannerAd;
    protected ShowListener feedAd;
    protected ShowListener interstitialAd;
    protected ShowListener rewardVideoAd;
    protected ShowListener splashAd;
    protected ViewGroup overlayLayout;
    /**
     * Set by initContainers to the activity's android.R.id.content view; both containers are added
     * to it as children.
     */
    protected ViewGroup contentView;
    protected ViewGroup bannerContainer;
    protected ViewGroup popupContainer;
    /**
     * The what value that requestRefresh posts, so an onMessage override can tell a refresh
     * request from other messages.
     */
    protected final int preloadMessage = 10001;
    protected MessageHandler handler;

    /**
     * Each entry is created on the first enqueue for its key and is never removed, so a key whose
     * list has been emptied keeps an empty list.
     */
    protected HashMap<String, LinkedList<Object>> objectQueues = new HashMap<>();

    public BaseAdManager(Context context) {
        this.context = context;
        // The thread is named after the runtime class, so each subclass gets a distinctly named
        // thread. It is started before getLooper, which returns null for a thread that has not
        // started.
        HandlerThread handlerThread = new HandlerThread(getClass().getName());
        handlerThread.start();
        this.handler = new MessageHandler(handlerThread.getLooper());
    }

    /**
     * Appends to the tail of the list. For a new key it creates a one-element list, where addFirst
     * and addLast give the same result. For example, enqueueObject("a", x) then enqueueObject("a",
     * y) gives [x, y], and pollObject("a") then returns x.
     */
    protected void enqueueObject(String str, Object obj) {
        if (this.objectQueues.containsKey(str)) {
            this.objectQueues.get(str).addLast(obj);
            return;
        }
        LinkedList linkedList = new LinkedList();
        linkedList.addFirst(obj);
        this.objectQueues.put(str, linkedList);
    }

    /**
     * Removes and returns the oldest object, or returns null when the key is unknown or its list
     * is empty.
     */
    protected Object pollObject(String str) {
        return fetchObject(str, true);
    }

    /**
     * With removeFirst set to false this only peeks at the head. A null that was queued cannot be
     * told apart from an empty list, because both return null.
     */
    protected Object fetchObject(String str, boolean removeFirst) {
        if (!this.objectQueues.containsKey(str) || this.objectQueues.get(str).size() <= 0) {
            return null;
        }
        Object first = this.objectQueues.get(str).getFirst();
        if (removeFirst) {
            this.objectQueues.get(str).removeFirst();
        }
        return first;
    }

    /**
     * LinkedList.remove(Object) uses equals and drops only the first match, so a duplicate stays
     * queued. Returns false when the key or the object is absent.
     */
    protected boolean removeObject(String str, Object obj) {
        if (!this.objectQueues.containsKey(str) || this.objectQueues.get(str).size() <= 0 || !this.objectQueues.get(str).contains(obj)) {
            return false;
        }
        this.objectQueues.get(str).remove(obj);
        return true;
    }

    /**
     * Only the listener for the given type is called, with both strings passed through unchanged.
     * A null listener or a type outside the five cases does nothing.
     */
    protected void dispatchShow(AdManager.AdType adType, String str, String str2) {
        switch (adType) {
            case banner:
                if (this.bannerAd != null) {
                    this.bannerAd.onShown(str, str2);
                    return;
                }
                return;
            case splash:
                if (this.splashAd != null) {
                    this.splashAd.onShown(str, str2);
                    return;
                }
                return;
            case rewardVideo:
                if (this.rewardVideoAd != null) {
                    this.rewardVideoAd.onShown(str, str2);
                    return;
                }
                return;
            case interstitial:
                if (this.interstitialAd != null) {
                    this.interstitialAd.onShown(str, str2);
                    return;
                }
                return;
            case feed:
                if (this.feedAd != null) {
                    this.feedAd.onShown(str, str2);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Left empty here, so close events reach no listener unless a subclass overrides this.
     */
    protected void dispatchClose(AdManager.AdType adType, String posId, String posName) {
    }

    /**
     * Same routing as dispatchShow, but calls onShowFailed instead of onShown.
     */
    protected void dispatchHide(AdManager.AdType adType, String str, String str2) {
        switch (adType) {
            case banner:
                if (this.bannerAd != null) {
                    this.bannerAd.onShowFailed(str, str2);
                    return;
                }
                return;
            case splash:
                if (this.splashAd != null) {
                    this.splashAd.onShowFailed(str, str2);
                    return;
                }
                return;
            case rewardVideo:
                if (this.rewardVideoAd != null) {
                    this.rewardVideoAd.onShowFailed(str, str2);
                    return;
                }
                return;
            case interstitial:
                if (this.interstitialAd != null) {
                    this.interstitialAd.onShowFailed(str, str2);
                    return;
                }
                return;
            case feed:
                if (this.feedAd != null) {
                    this.feedAd.onShowFailed(str, str2);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * One flag per ad type that lets reportOnce send at most one report per type over this
     * manager's lifetime. Nothing in this class resets the flags.
     */
    protected boolean bannerReported = false;
    protected boolean splashReported = false;
    protected boolean rewardVideoReported = false;
    protected boolean interstitialReported = false;
    protected boolean feedReported = false;

    @Override
    public void showFeed(ShowListener showListener, int x, int y) {

    }

    @Override
    public void showRewardVideo(ShowListener showListener) {

    }

    @Override
    public void showBanner(ShowListener showListener) {

    }

    @Override
    public void showInterstitial(ShowListener showListener) {

    }

    @Override
    public void showSplash(ShowListener showListener) {

    }

    // Reports the event only the first time for each ad type.
    protected void reportOnce(AdManager.AdType adType, String str, String str2) {

        // When a flag is still false it is set, and the break falls through to the report; later
        // calls for that type return early. For example, two calls to reportOnce(banner, "e", "1")
        // send one report. Types outside the five cases reach default and are reported on every
        // call.
        switch (adType) {
            case banner:
                if (!this.bannerReported) {
                    this.bannerReported = true;
                    break;
                } else {
                    return;
                }
            case splash:
                if (!this.splashReported) {
                    this.splashReported = true;
                    break;
                } else {
                    return;
                }
            case rewardVideo:
                if (!this.rewardVideoReported) {
                    this.rewardVideoReported = true;
                    break;
                } else {
                    return;
                }
            case interstitial:
                if (!this.interstitialReported) {
                    this.interstitialReported = true;
                    break;
                } else {
                    return;
                }
            case feed:
                if (!this.feedReported) {
                    this.feedReported = true;
                    break;
                } else {
                    return;
                }
            default:
                break;
        }
        // str is used as the event name and str2 is sent as the "ID" parameter.
        new EventReporter.EventBuilder(str).addParam("ID", str2).build().report();
    }

    /**
     * Removes every child of the activity content view, including both containers that
     * initContainers added.
     */
    public void clearContentView() {
        if (this.contentView != null) {
            this.contentView.removeAllViews();
        }
    }

    /**
     * Posts a message with no obj. It is delivered to onMessage on the background thread, in order
     * behind any messages already queued.
     */
    protected void requestRefresh() {
        if (this.handler != null) {
            Message message = new Message();
            message.what = preloadMessage;
            this.handler.sendMessage(message);
        }
    }

    protected void sendMessage(int i, Object obj) {
        if (this.handler != null) {
            Message message = new Message();
            message.what = i;
            message.obj = obj;
            this.handler.sendMessage(message);
        }
    }

    /**
     * Runs on the HandlerThread looper, so an override that touches views is working off the main
     * thread.
     */
    protected void onMessage(Message message) {
    }

    protected class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            BaseAdManager.this.onMessage(message);
        }
    }

    // Attaches a bottom-centred banner container and a floating container to the activity content view.
    public void initContainers() {
        // If there is no current activity, nothing is created and the containers stay null.
        // stop and pause then do nothing.
        if (EngineBridge.peekActivity() != null) {
            this.contentView = (ViewGroup) EngineBridge.peekActivity().findViewById(android.R.id.content);
            this.overlayLayout = new FrameLayout(EngineBridge.peekActivity());
            this.overlayLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            this.bannerContainer = new FrameLayout(EngineBridge.peekActivity());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Pins the full-width, wrap-height banner to the bottom centre.
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            this.bannerContainer.setLayoutParams(layoutParams);
            // In a ViewGroup, later children draw over earlier ones, so the popup container drawn
            // after this one sits above the banner. Calling initContainers again adds a second
            // pair of containers, and the fields then point to the new pair.
            this.contentView.addView(this.bannerContainer);
            this.popupContainer = new FrameLayout(EngineBridge.peekActivity());
            // The popup container is wrap-content with no gravity, so it sits in the top-left
            // corner unless a subclass changes its layout params.
            this.popupContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            this.contentView.addView(this.popupContainer);
        }
    }

    @Override
    public void hideBanner(String posId, String posName, boolean remove) {

    }

    @Override
    public void hideFeed(String posId, String posName, boolean remove) {

    }

    @Override
    public void removeBanner() {
    }

    /**
     * GONE frees the container's layout space as well as hiding it. Nothing in this class sets it
     * back to VISIBLE.
     */
    @Override
    public void hideBannerContainer() {
        if (this.bannerContainer != null) {
            this.bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideFeedContainer() {
        // Acts on popupContainer. It does nothing when initContainers found no activity.
        if (this.popupContainer != null) {
            this.popupContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void removeFeed() {
    }

    @Override
    public int getLoadedAdCount(String str) {
        // Returns the number of objects queued under the key, or 0 for a key that was never
        // enqueued.
        if (this.objectQueues != null && this.objectQueues.containsKey(str)) {
            return (this.objectQueues.get(str).size());
        }
        return 0;
    }

    /**
     * These position-aware overloads are also empty, so a subclass has to implement whichever form
     * its callers use.
     */
    @Override
    public void showRewardVideo(ShowListener showListener, String posId, String posName) {

    }

    @Override
    public void showFeed(ShowListener showListener, String posId, int x, int y, String posName) {

    }

    @Override
    public void showSplash(ShowListener showListener, String posId, String posName) {

    }

    @Override
    public void showBanner(ShowListener showListener, String posId, String posName) {

    }

    @Override
    public void showInterstitial(ShowListener showListener, String posId, String posName) {

    }
}
