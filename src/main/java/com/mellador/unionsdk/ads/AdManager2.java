/*
 * Picks, loads and shows ads for game positions across the csj, gdt and mtg networks, each reached
 * through its own controller object. setupPlatforms creates the controllers from a builder, scales
 * the feed and banner sizes, and builds per-type fallback lists; init turns each position's plan
 * into ordered levels of candidate platforms and starts a background handler thread for timeouts.
 * Each load method registers one timeout task per position id, then asks pickPlatform for a
 * platform with a cached ad, or falls back to a round-robin pick, and either shows it at once or
 * loads it first and shows it once loaded. Show and failure callbacks update per-platform
 * counters, cancel the timeout and send engine callbacks, while hideBanner and hideFeed use the
 * accumulated show time to decide whether the ad is removed. init must run before any load, since
 * loads post to its handler; without setupPlatforms no controller exists and nothing is shown.
 */
package com.mellador.unionsdk.ads;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.adlistener.AdController;
import com.mellador.unionsdk.adlistener.LoadListener;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.Plan;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.model.PosInfo;
import com.mellador.unionsdk.stats.CallbackNames;
import com.mellador.unionsdk.stats.EngineBridge;
import com.mellador.unionsdk.stats.EventReporter;
import com.mellador.unionsdk.stats.LoadingDialog;
import com.mellador.unionsdk.stats.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A process-wide singleton reached through getInstance, so all state below is shared by every
 * position and ad type.
 */
public class AdManager2 {
    /**
     * Bound to the background HandlerThread that init creates; it is null until init runs, and
     * every load method posts its timeout task to it.
     */
    private AdHandler handler;
    /**
     * Each controller is created in setupPlatforms only when its app id (and, for mtg, its app
     * key) is set, and stays null otherwise; dispatching to a missing controller then does
     * nothing.
     */
    private AdController csjPlatform, gdtPlatform, mtgPlatform;
    /**
     * Plans that findPlan searches by id while init builds each position's levels.
     */
    private List<com.mellador.unionsdk.model.Plan> plans;
    /**
     * Timeout for splash, reward video, interstitial and feed requests.
     */
    public static final long SHORT_TIMEOUT_MS = 4000L;
    /**
     * Timeout for banner requests only.
     */
    public static final long LONG_TIMEOUT_MS = 10000L;

    /**
     * Only positions with at least one pos id and a plan whose multiHierarchy is 1 get levels and
     * enter posInfos. The rest still get a slot loader in buildSlots, but pickPlatform falls back
     * to nextPlatform for them.
     */
    public void init(final Context context, Game game, List<Plan> plans) {
        // The thread is named after the holder class. Calling init again starts another thread and
        // replaces handler, and timeouts already posted stay on the old thread.
        HandlerThread handlerThread = new HandlerThread(InstanceHolder.class.getName());
        handlerThread.start();
        handler = new AdHandler(handlerThread.getLooper());

        this.plans = plans;
        this.game = game;
        for (Game.PosInfo posInfo : game.posInfo) {
            if (posInfo.posIds == null || posInfo.posIds.size() <= 0) {
                continue;
            }
            Plan plan = findPlan(posInfo.planId);
            if (plan == null || plan.multiHierarchy != 1) {
                continue;
            }
            // One inner list per plan level, in the plan's level order; levels that end up empty
            // are dropped at the end of this loop.
            List<List<Platform>> hierarchies = new ArrayList<>();
            for (List<Platform> platforms : plan.hierarchies) {
                List<Platform> list = new ArrayList<>();
                for (Platform platform : platforms) {
                    String posId = "";
                    String posName = "";
                    Game.PosInfo.PosIdInfo posIdInfo = null;
                    // Matches the plan's platform to this position's id entry by idx, and the
                    // first match wins. Platforms with no match, or whose matched posId is empty,
                    // are left out of the level.
                    for (Game.PosInfo.PosIdInfo posIdInfo1 : posInfo.posIds) {
                        if (posIdInfo1.idx == platform.idx) {
                            posIdInfo = posIdInfo1;
                            break;
                        }
                    }
                    if (posIdInfo != null && !TextUtils.isEmpty(posIdInfo.posId)) {
                        posId = posIdInfo.posId;
                        posName = posIdInfo.posName;
                        // In plan type 1 the sort field holds comma-separated integers, and one
                        // copy of the platform is made per value, so a platform can appear several
                        // times in a level. For example, sort "3,1" gives two copies with sortInt
                        // 3 and 1. A value that is not a plain integer makes parseInt throw, and
                        // that exception ends init.
                        if (plan.planType == 1) {
                            String[] sort = platform.sort.split(",");
                            for (String s : sort) {
                                Platform p = new Platform(platform, posId, posName, Integer.parseInt(s));
                                list.add(p);
                            }
                        } else {
                            Platform p = new Platform(platform, posId, posName);
                            list.add(p);
                        }
                    }
                }
                // Sorted ascending by sortInt, so in the example above the copy with sortInt 1
                // comes before the one with 3. Collections.sort is stable, so equal values keep
                // their insertion order.
                if (plan.planType == 1) {
                    Collections.sort(list, new Comparator() {
                        @Override
                        public int compare(Object o, Object o2) {
                            return compareSort((Platform) o, (Platform) o2);
                        }

                        public int compareSort(Platform o1, Platform o2) {
                            if (o1.sortInt > o2.sortInt) {
                                return 1;
                            } else if (o1.sortInt < o2.sortInt) {
                                return -1;
                            }
                            return 0;
                        }
                    });
                }
                if (list.size() > 0) {
                    hierarchies.add(list);
                }
            }

            // planType is copied onto the position so that pickPlatform can choose its branch
            // without looking up the plan again.
            try {
                posInfo.hierarchies = hierarchies;
                posInfo.planType = plan.planType;
            } catch (Exception e) {
                posInfo.hierarchies = null;
            }
            // Keyed by position id, so a repeated id replaces the earlier entry.
            posInfos.put(posInfo.id, posInfo);
        }
        // Slots are built for every position in the game, including those skipped by the filters
        // above.
        this.buildSlots();
        // AdManager.logger is a static field that may be unset, hence the null check.
        if (AdManager.logger != null) {
            AdManager.logger.onPosInfo(game);
        }
        // Sent only after posInfos and slots are filled.
        EngineBridge.sendCallback(CallbackNames.unionSdkInitSuccess);
        Logger.logMessage(TAG, "初始化完成");
    }

    private UnionSdkUtils.Builder config;

    /**
     * Returns the builder stored by setupPlatforms, or null before that call; findPosInfo reads it
     * through getInstance.
     */
    public UnionSdkUtils.Builder getConfig() {
        return config;
    }

    private Game game;
    /**
     * One HierarchicalAdLoader per position id. The reward video and interstitial load listeners,
     * hideBanner and hideFeed call its onComplete.
     */
    private HashMap<Long, HierarchicalAdLoader> slots = new HashMap<>();

    /**
     * Reads game, so it only works after init has assigned that field.
     */
    private void buildSlots() {
        for (Game.PosInfo posInfo : game.posInfo) {
            HierarchicalAdLoader slot = new HierarchicalAdLoader(posInfo);
            slots.put(posInfo.id, slot);
        }
    }

    /**
     * Runs after setupPlatforms creates the controllers; controllers that were not created are
     * skipped.
     */
    private void initPlatformContainers() {
        if (csjPlatform != null) {
            ((BaseAdManager) csjPlatform).initContainers();
        }
        if (gdtPlatform != null) {
            ((BaseAdManager) gdtPlatform).initContainers();
        }
        if (mtgPlatform != null) {
            ((BaseAdManager) mtgPlatform).initContainers();
        }
    }

    /**
     * Sizes in screen pixels, scaled from a design resolution in setupPlatforms. They stay 0 when
     * the config is absent or its mode is neither 1 nor 2.
     */
    private float feedWidth = 0, feedHeight = 0, bannerWidth = 0, bannerHeight = 0;

    /**
     * Stores the builder first because fillPlatformLists reaches it through
     * getInstance().getConfig(). It also sets enabledNetworks before fillPlatformLists runs,
     * because that method filters by it.
     */
    public void setupPlatforms(Context context, UnionSdkUtils.Builder builder) {
        this.config = builder;

        if (!TextUtils.isEmpty(builder.gdtAppId)) {
            gdtPlatform = new TencentAdProvider(context, builder.gdtAppId, bannerListener);
        }
        if (builder.feedConfig != null) {
            float ratio;
            // Mode 1 scales by screen width over design width, and mode 2 by screen height over
            // design height. For example, a 1080 pixel wide screen, a design width of 720 and a
            // feed width of 600 give a ratio of 1.5 and a feedWidth of 900.
            if (builder.feedConfig.mode == 1) {
                ratio = (float) context.getResources().getDisplayMetrics().widthPixels / builder.feedConfig.designResolutionWidth;
            } else if (builder.feedConfig.mode == 2) {
                ratio = (float) context.getResources().getDisplayMetrics().heightPixels / builder.feedConfig.designResolutionHeight;
            } else {
                ratio = 0;
            }
            feedWidth = builder.feedConfig.width * ratio;
            feedHeight = builder.feedConfig.height * ratio;
        }
        // The same scaling as the feed size, applied to the banner size.
        if (builder.bannerSize != null) {
            float ratio;
            if (builder.bannerSize.mode == 1) {
                ratio = (float) context.getResources().getDisplayMetrics().widthPixels / builder.bannerSize.designResolutionWidth;
            } else if (builder.bannerSize.mode == 2) {
                ratio = (float) context.getResources().getDisplayMetrics().heightPixels / builder.bannerSize.designResolutionHeight;
            } else {
                ratio = 0;
            }
            bannerWidth = builder.bannerSize.width * ratio;
            bannerHeight = builder.bannerSize.height * ratio;
        }
        boolean hasCsj = !TextUtils.isEmpty(builder.csjAppId);
        if (hasCsj) {
            csjPlatform = new PangleAdController(context, builder.csjAppId, builder.csjAppName, bannerListener);
            // When feedConfig is absent, the first csj feed slot's size is used, if there is one.
            if (builder.feedConfig == null && builder.csjFeed != null && builder.csjFeed.length > 0
                    && builder.csjFeed[0].width > 0 && builder.csjFeed[0].height > 0) {
                float ratio = 0;
                if (builder.csjFeed[0].mode == 1) {
                    ratio = (float) context.getResources().getDisplayMetrics().widthPixels / builder.csjFeed[0].designResolutionWidth;
                } else if (builder.csjFeed[0].mode == 2) {
                    ratio = (float) context.getResources().getDisplayMetrics().heightPixels / builder.csjFeed[0].designResolutionHeight;
                }
                feedWidth = builder.csjFeed[0].width * ratio;
                feedHeight = builder.csjFeed[0].height * ratio;
            }
        }
        // The mtg controller needs both an app id and an app key; if either is missing, no
        // controller exists.
        boolean hasMtg = !TextUtils.isEmpty(builder.mtgAppId) && !TextUtils.isEmpty(builder.mtgAppKey);
        if (hasMtg) {
            mtgPlatform = new MintegralAdapter(context, builder.mtgAppId, builder.mtgAppKey, bannerListener);
        }
        // A network is enabled only if its app id is set and each slot array listed for it is
        // non-null. If the resulting list is empty, fillPlatformLists and nextPlatform apply no
        // network filter.
        List<AdManager.AdPlatform> list = new ArrayList<>();
        if (hasCsj &&
                builder.csjFeed != null && builder.csjInterstitial != null

                && builder.csjRewardVideo != null && builder.csjBanner != null

                && builder.csjSplash != null) {
            list.add(AdManager.AdPlatform.csj);
        }
        // gdt also requires gdtFeed, which findPosInfo reads as the gdt type 5 slot.
        if (!TextUtils.isEmpty(builder.gdtAppId) && builder.gdtBanner != null

                && builder.gdtInterstitial != null

                && builder.gdtSplash != null
                && builder.gdtRewardVideo != null

                && builder.gdtFeed != null) {
            list.add(AdManager.AdPlatform.gdt);
        }
        // mtg is enabled with only its banner, reward video and interstitial slots, because it has
        // no splash or feed entries.
        if (!TextUtils.isEmpty(builder.mtgAppId) && builder.mtgBanner != null && builder.mtgRewardVideo != null && builder.mtgInterstitial != null) {
            list.add(AdManager.AdPlatform.mtg);
        }
        // The order is csj, gdt, mtg. intersectPlatforms keeps that order, so it is also the order
        // of the fallback lists.
        enabledNetworks = list.toArray(new AdManager.AdPlatform[list.size()]);
        fillPlatformLists();
        initPlatformContainers();
    }

    /**
     * Calls clearContentView on each controller that exists; activeBanner and activeFeed are left
     * as they are.
     */
    public void clearPlatformViews() {
        if (csjPlatform != null) {
            ((BaseAdManager) csjPlatform).clearContentView();
        }
        if (gdtPlatform != null) {
            ((BaseAdManager) gdtPlatform).clearContentView();
        }
        if (mtgPlatform != null) {
            ((BaseAdManager) mtgPlatform).clearContentView();
        }
    }

    /**
     * Private, so the only instance is the one in InstanceHolder. That is why findPosInfo can read
     * the config through getInstance.
     */
    private AdManager2() {
    }

    /**
     * A plain Handler on the background looper from init; timeout tasks posted to it run on that
     * thread rather than on the caller's thread.
     */
    class AdHandler extends Handler {
        public AdHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * These size getters return the values computed in setupPlatforms, or 0 before it runs.
     */
    public float getBannerHeight() {
        return bannerHeight;
    }

    public float getBannerWidth() {
        return bannerWidth;
    }

    public float getFeedHeight() {
        return feedHeight;
    }

    public float getFeedWidth() {
        return feedWidth;
    }

    /**
     * Uses AdManager's class name, so log lines from this class carry that tag.
     */
    private static String TAG = AdManager.class.getName();

    /**
     * Passed to each controller in setupPlatforms. Both methods take true when the event concerns
     * the feed and false when it concerns the banner.
     */
    public interface BannerListener {
        void onShowChanged(boolean feed);

        void onBannerReset(boolean feed);
    }

    /**
     * The single banner that hideBanner acts on. doLoadBanner sets it before showing, so a new
     * banner request replaces it whatever the position id, and hideBanner clears it.
     */
    private Platform activeBanner;
    /**
     * The feed counterpart of activeBanner: doLoadInfoFlow sets it and hideFeed clears it.
     */
    private Platform activeFeed;

    /**
     * Networks that passed the configuration checks in setupPlatforms. It is null before then, and
     * a null value disables the network filter.
     */
    private AdManager.AdPlatform[] enabledNetworks;

    /**
     * Holds only the positions that passed the filters in init. pickPlatform reads their levels,
     * and the reward video and interstitial retries read and update their failCount.
     */
    private HashMap<Long, Game.PosInfo> posInfos = new HashMap<>();

    /**
     * At most one timeout task per position id, removed on show, timeout or hide, and when a
     * request ends in failure.
     */
    private Map<Long, AdTimeoutTask> pendingTasks = new ConcurrentHashMap<>();

    /**
     * The last round-robin index for each ad type; only nextPlatform reads or writes it.
     */
    private HashMap<Integer, Integer> platformIndexes = new HashMap<>();

    /**
     * Fallback platforms keyed by ad type code 1 to 5, filled once by fillPlatformLists.
     * nextPlatform returns these shared objects, so counters and flags set on them persist between
     * requests.
     */
    private HashMap<Integer, List<Platform>> platformsByLevel = new HashMap<>();

    /**
     * Zeroes the accumulated show time of the active banner or feed. This is a field
     * initializer, so it is set at construction, before setupPlatforms passes it to the
     * controllers.
     */
    private BannerListener bannerListener = new BannerListener() {
        @Override
        public void onShowChanged(boolean feed) {
            onBannerReset(feed);
        }

        @Override
        public void onBannerReset(boolean feed) {
            if (feed) {
                if (activeFeed != null) {
                    activeFeed.countAdShowTime = 0;
                }
            } else {
                if (activeBanner != null) {
                    activeBanner.countAdShowTime = 0;
                }
            }
        }
    };

    /**
     * For each ad type from 1 to 5, keeps the networks that may serve it, filters them by
     * enabledNetworks, and creates one Platform from the first configured slot of each. Splash (3)
     * and feed (5) consider only csj and gdt. For example, with csj and gdt enabled, types 1 and 3
     * both get [csj, gdt]; with only mtg enabled, type 3 gets an empty list.
     */
    private void fillPlatformLists() {
        AdManager.AdPlatform[] defaultPlatforms = new AdManager.AdPlatform[]{AdManager.AdPlatform.csj, AdManager.AdPlatform.gdt, AdManager.AdPlatform.mtg};
        for (int i = 1; i <= 5; i++) {
            AdManager.AdPlatform[] platforms = defaultPlatforms;
            if (i == 3) {
                platforms = new AdManager.AdPlatform[]{AdManager.AdPlatform.csj, AdManager.AdPlatform.gdt};
            } else if (i == 5) {
                platforms = new AdManager.AdPlatform[]{AdManager.AdPlatform.csj, AdManager.AdPlatform.gdt};
            }
            // A null or empty enabledNetworks keeps all the defaults, but a network is still
            // dropped when findPosInfo finds no slot for it.
            if (enabledNetworks != null && enabledNetworks.length > 0) {
                platforms = intersectPlatforms(platforms, enabledNetworks);
            }
            List<Platform> list = new ArrayList<>();
            for (AdManager.AdPlatform platform : platforms) {
                PosInfo posInfo = findPosInfo(i, platform);
                if (posInfo != null) {
                    list.add(new Platform(platform.getCode(), posInfo.posId, posInfo.posName));
                }
            }
            platformsByLevel.put(i, list);
        }
    }

    /**
     * Returns the first entry of the builder's slot array for the given network and ad type, or
     * null when that array is null or empty. mtg has no splash or feed case, and type codes
     * outside 1 to 5 fall to the default branch, so both give null.
     */
    private PosInfo findPosInfo(int type, AdManager.AdPlatform platform) {
        /**
         * 1-激励视频 <br>
         * 2-全屏视频 <br>
         * 3-开屏 <br>
         * 4-Banner <br>
         * 5-信息流 <br>
         */
        PosInfo info = null;
        // Reads the builder through getInstance(), which is this same object, so config must
        // already be set; setupPlatforms assigns it before calling fillPlatformLists.
        switch (platform) {
            case gdt:
                switch (type) {
                    case 1://激励视频
                        if (AdManager2.getInstance().getConfig().gdtRewardVideo != null && AdManager2.getInstance().getConfig().gdtRewardVideo.length > 0) {
                            info = AdManager2.getInstance().getConfig().gdtRewardVideo[0];
                        }
                        break;
                    case 2://全屏视屏
                        if (AdManager2.getInstance().getConfig().gdtInterstitial != null && AdManager2.getInstance().getConfig().gdtInterstitial.length > 0) {
                            info = AdManager2.getInstance().getConfig().gdtInterstitial[0];
                        }
                        break;
                    case 3:
                        if (AdManager2.getInstance().getConfig().gdtSplash != null && AdManager2.getInstance().getConfig().gdtSplash.length > 0) {
                            info = AdManager2.getInstance().getConfig().gdtSplash[0];
                        }
                        break;
                    case 4://banner
                        if (AdManager2.getInstance().getConfig().gdtBanner != null && AdManager2.getInstance().getConfig().gdtBanner.length > 0) {
                            info = AdManager2.getInstance().getConfig().gdtBanner[0];
                        }
                        break;
                    case 5://信息流
                        if (AdManager2.getInstance().getConfig().gdtFeed != null && AdManager2.getInstance().getConfig().gdtFeed.length > 0) {
                            info = AdManager2.getInstance().getConfig().gdtFeed[0];
                        }
                        break;
                    default:
                        break;
                }
                break;
            case csj:
                switch (type) {
                    case 1:
                        if (AdManager2.getInstance().getConfig().csjRewardVideo != null && AdManager2.getInstance().getConfig().csjRewardVideo.length > 0) {
                            info = AdManager2.getInstance().getConfig().csjRewardVideo[0];
                        }
                        break;
                    case 2:
                        if (AdManager2.getInstance().getConfig().csjInterstitial != null && AdManager2.getInstance().getConfig().csjInterstitial.length > 0) {
                            info = AdManager2.getInstance().getConfig().csjInterstitial[0];
                        }
                        break;
                    case 3:
                        if (AdManager2.getInstance().getConfig().csjSplash != null && AdManager2.getInstance().getConfig().csjSplash.length > 0) {
                            info = AdManager2.getInstance().getConfig().csjSplash[0];
                        }
                        break;
                    case 4:
                        if (AdManager2.getInstance().getConfig().csjBanner != null && AdManager2.getInstance().getConfig().csjBanner.length > 0) {
                            info = AdManager2.getInstance().getConfig().csjBanner[0];
                        }
                        break;
                    case 5:
                        if (AdManager2.getInstance().getConfig().csjFeed != null && AdManager2.getInstance().getConfig().csjFeed.length > 0) {
                            info = AdManager2.getInstance().getConfig().csjFeed[0];
                        }
                        break;
                    default:
                        break;
                }
                break;
            case mtg:
                switch (type) {
                    case 1://激励视频
                        if (AdManager2.getInstance().getConfig().mtgRewardVideo != null && AdManager2.getInstance().getConfig().mtgRewardVideo.length > 0) {
                            info = AdManager2.getInstance().getConfig().mtgRewardVideo[0];
                        }
                        break;
                    case 2://全屏视频
                        if (AdManager2.getInstance().getConfig().mtgInterstitial != null && AdManager2.getInstance().getConfig().mtgInterstitial.length > 0) {
                            info = AdManager2.getInstance().getConfig().mtgInterstitial[0];
                        }
                        break;
                    case 4://banner
                        if (AdManager2.getInstance().getConfig().mtgBanner != null && AdManager2.getInstance().getConfig().mtgBanner.length > 0) {
                            info = AdManager2.getInstance().getConfig().mtgBanner[0];
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return info;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class, and class
     * initialization runs only once even when several threads race.
     */
    private static final class InstanceHolder {
        private static final AdManager2 INSTANCE = new AdManager2();
    }

    public static AdManager2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller that changes it also changes
     * what nextPlatform picks from. An unknown type gets a new empty list.
     */
    public List<Platform> getPlatforms(int type) {
        if (platformsByLevel != null && platformsByLevel.containsKey(type)) {
            return platformsByLevel.get(type);
        }
        return new ArrayList<>();
    }

    /**
     * Acts only when adType is the banner code; the first argument is the network code. An unknown
     * network or a missing controller does nothing, and then the listener is never called.
     */
    public void loadBannerOnPlatform(int type, int adType, Platform platform, LoadListener listener) {
        if (adType == AdManager.AdType.banner.getCode()) {
            if (type == AdManager.AdPlatform.csj.getCode() && csjPlatform != null) {
                ((PangleAdController) csjPlatform).loadBannerAd(platform, listener);
            } else if (type == AdManager.AdPlatform.gdt.getCode() && gdtPlatform != null) {
                ((TencentAdProvider) gdtPlatform).loadBannerAd(platform, listener);
            } else if (type == AdManager.AdPlatform.mtg.getCode() && mtgPlatform != null) {
                ((MintegralAdapter) mtgPlatform).loadBanner(platform, listener);
            }
        }
    }

    /**
     * Routes first by network code, then by ad type: csj and gdt accept types 1, 2, 3 and 5, and
     * mtg accepts only 1 and 2. Any other combination, or a missing controller, returns without
     * calling the listener, so the caller's timeout is all that ends the request.
     */
    public void loadPlatformAd(int type, int adType, String posId, String posName, LoadListener listener) {
        if (type == AdManager.AdPlatform.csj.getCode()) {
            if (csjPlatform == null) {
                return;
            }
            switch (adType) {
                case 1:
                    ((PangleAdController) csjPlatform).loadRewardVideoAd(posId, posName, listener);
                    break;
                case 2:
                    ((PangleAdController) csjPlatform).loadFullScreenVideoAd(posId, posName, listener);
                    break;
                case 3:
                    ((PangleAdController) csjPlatform).loadSplashAd(posId, posName, listener);
                    break;
                // Feed loads take the scaled feedWidth and feedHeight, which are 0 when no feed
                // size was configured.
                case 5:
                    ((PangleAdController) csjPlatform).loadFeedAd(posId, posName, feedWidth, feedHeight, 0, 0, listener);
                    break;
                default:
                    break;
            }
        } else if (type == AdManager.AdPlatform.gdt.getCode()) {
            if (gdtPlatform == null) {
                return;
            }
            switch (adType) {
                case 1:
                    ((TencentAdProvider) gdtPlatform).loadRewardVideoAd(posId, posName, listener);
                    break;
                case 2:
                    ((TencentAdProvider) gdtPlatform).loadInterstitialAd(posId, posName, listener);
                    break;
                case 3://开屏广告
                    ((TencentAdProvider) gdtPlatform).loadSplashAd(posId, posName, listener);
                    break;
                case 5://信息流
                    ((TencentAdProvider) gdtPlatform).loadFeedAd(posId, posName, feedWidth, feedHeight, listener);
                    break;
                default:
                    break;
            }
        } else if (type == AdManager.AdPlatform.mtg.getCode()) {
            if (mtgPlatform == null) {
                return;
            }
            switch (adType) {
                case 1://激励视频
                    ((MintegralAdapter) mtgPlatform).loadRewardVideo(posId, posName, listener);
                    break;
                case 2://全屏视频
                    ((MintegralAdapter) mtgPlatform).loadInterstitialVideo(posId, posName, listener);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A linear search that returns the first plan with the given id, or null when plans is null,
     * empty or has no match.
     */
    private Plan findPlan(int planId) {
        if (plans != null && plans.size() > 0) {
            for (Plan plan : plans) {
                if (plan.id == planId) {
                    return plan;
                }
            }
        }
        return null;
    }

    /**
     * Walks the position's levels in order, and the platforms of each level in order, picking the
     * first one that has not just failed and is ready. A splash needs nothing cached, a banner
     * needs a cached ad and fewer than 3 failures, and every other type needs a cached ad.
     */
    private Platform pickPlatform(long posId, int posType) {
        if (posInfos.containsKey(posId)) {
            Game.PosInfo pi = posInfos.get(posId);
            Platform platform = null;
            // Summed over every platform in every level, not only up to the pick, because the
            // loops never break; this total is the cache count reported below.
            int counts = 0;
            // Both plan-type branches below apply the same rule. A planType other than 1 or 2
            // picks nothing and falls through to nextPlatform.
            for (List<Platform> list : pi.hierarchies) {
                if (pi.planType == 1) {
                    for (Platform pl : list) {
                        int c = getPlatformCount(pl);
                        counts += c;
                        // As in plan type 2, a platform whose last show failed is passed over once
                        // and its flag is cleared.
                        if (platform == null && !pl.lastShowFail) {
                            if (pi.posType == AdManager.AdType.splash.getCode()) {
                                platform = pl;
                            } else if (pi.posType != 4 && pi.posType != AdManager.AdType.splash.getCode() && c > 0) {
                                platform = pl;
                            } else if (pi.posType == 4 && pl.failCount < 3 && c > 0) {
                                platform = pl;
                            }
                        } else if (pl.lastShowFail) {
                            pl.lastShowFail = false;
                        }
                    }
                } else if (pi.planType == 2) {
                    // For example, levels [[A with 0 cached, B with 2], [C with 1]] for a reward
                    // video give a count of 3 and pick B. If B had lastShowFail set, its flag
                    // would be cleared and C would be picked instead.
                    for (Platform pl : list) {
                        int c = getPlatformCount(pl);
                        counts += c;
                        if (platform == null && !pl.lastShowFail) {
                            if (pi.posType == AdManager.AdType.splash.getCode()) {
                                platform = pl;
                            } else if (pi.posType != 4 && pi.posType != AdManager.AdType.splash.getCode() && c > 0) {
                                platform = pl;
                            } else if (pi.posType == 4 && pl.failCount < 3 && c > 0) {
                                platform = pl;
                            }
                        } else if (pl.lastShowFail) {
                            pl.lastShowFail = false;
                        }
                    }
                }
            }
            // The Placement value joins the type name and the cache total with an underscore, such
            // as the reward video name followed by _3 in the example above.
            new EventReporter.EventBuilder("ad_cache_number")
                    .addParam("Placement", getAdTypeName(pi.posType) + "_" + counts)
                    .build().report();
            if (platform != null) {
                if (pi.planType == 1) {
                    Logger.logMessage("which platform", "层级:" + platform.hierarchy + ",名字:" + platform.name + ",顺序:" + platform.sortInt + ",广告ID:" + platform.posId + ",广告位名称:" + platform.posName);
                } else {
                    Logger.logMessage("which platform", "层级:" + platform.hierarchy + ",名字:" + platform.name + ",展示次数:" + platform.adShowCount + ",广告ID:" + platform.posId + ",广告位名称:" + platform.posName);
                }
                // Cleared so that hideBanner and hideFeed count no show time until a tracker
                // stamps lastTime again.
                platform.lastTime = 0L;
                return platform;
            }
            // Nothing in the position's own levels is ready, so the round-robin fallback for the
            // position's stored type is used.
            return nextPlatform(pi.posType);
        }
        // Unknown position: falls back using the type the caller passed.
        return nextPlatform(posType);
    }

    /**
     * Returns the members of b that also appear in a, in b's order. a is deduplicated first, but
     * duplicates in b are kept. For example, a = [csj, gdt] and b = [csj, gdt, mtg] give [csj,
     * gdt].
     */
    private AdManager.AdPlatform[] intersectPlatforms(AdManager.AdPlatform[] a, AdManager.AdPlatform[] b) {
        List<AdManager.AdPlatform> tmp = new LinkedList<>();
        List<AdManager.AdPlatform> vals = new LinkedList<>();
        for (AdManager.AdPlatform i : a) {
            if (!tmp.contains(i)) {
                tmp.add(i);
            }
        }
        for (AdManager.AdPlatform j : b) {
            if (tmp.contains(j)) {
                vals.add(j);
            }
        }
        return vals.toArray(new AdManager.AdPlatform[vals.size()]);
    }

    private Platform nextPlatform(int type) {
        // The same per-type network sets as in fillPlatformLists: only csj and gdt for splash (3)
        // and feed (5).
        AdManager.AdPlatform[] list = new AdManager.AdPlatform[]{AdManager.AdPlatform.csj, AdManager.AdPlatform.gdt, AdManager.AdPlatform.mtg};
        if (type == 3) {
            list = new AdManager.AdPlatform[]{AdManager.AdPlatform.csj, AdManager.AdPlatform.gdt};
        } else if (type == 5) {
            list = new AdManager.AdPlatform[]{AdManager.AdPlatform.csj, AdManager.AdPlatform.gdt};
        }
        AdManager.AdPlatform[] platforms;
        if (enabledNetworks == null || enabledNetworks.length <= 0) {
            platforms = list;
        } else {
            platforms = intersectPlatforms(list, enabledNetworks);
        }
        int platformIndex = 0;
        // Round-robin per ad type. The stored index advances by one while it stays inside the
        // per-type platform list, and otherwise wraps to 0. With three networks, successive calls
        // return 0, 1, 2, 0. The first call for a type returns 0. The index is stored even when no
        // platform is returned. That list drops networks with no configured slot, so it can be
        // shorter than the network list.
        int count = platformsByLevel != null && platformsByLevel.containsKey(type) ? platformsByLevel.get(type).size() : platforms.length;
        if (platformIndexes.containsKey(type) && platformIndexes.get(type) + 1 < count) {
            platformIndex = platformIndexes.get(type) + 1;
        }
        platformIndexes.put(type, platformIndex);
        // Returns a shared Platform from platformsByLevel, so changes to its counters and flags
        // carry over to later calls. An empty list for the type gives null, which the callers
        // treat as nothing to show.
        if (platformsByLevel != null && platformsByLevel.containsKey(type) && platformIndex < platformsByLevel.get(type).size()) {
            return platformsByLevel.get(type).get(platformIndex);
        }
        return null;
    }

    /**
     * Returns the controller's getLoadedAdCount for this posId, or 0 when the type is unknown or its
     * controller was never created. Callers treat a positive value as ready to dispatch without
     * loading first.
     */
    public int getPlatformCount(Platform platform) {
        if (platform.type == AdManager.AdPlatform.csj.getCode() && csjPlatform != null) {
            return csjPlatform.getLoadedAdCount(platform.posId);
        } else if (platform.type == AdManager.AdPlatform.gdt.getCode() && gdtPlatform != null) {
            return gdtPlatform.getLoadedAdCount(platform.posId);
        } else if (platform.type == AdManager.AdPlatform.mtg.getCode() && mtgPlatform != null) {
            return mtgPlatform.getLoadedAdCount(platform.posId);
        }
        return 0;
    }

    /**
     * A banner request for a position that already has a pending task is ignored, so a second call
     * before the first one shows, times out or is hidden does nothing. Banners use the long
     * timeout and show no toast when it fires.
     */
    public void loadBanner(final long posId) {
        if (pendingTasks.containsKey(posId)) {
            return;
        }
        AdTimeoutTask params = new AdTimeoutTask(getAdTypeName(4)) {
            @Override
            public void onLoadTimeout() {
                super.onLoadTimeout();
                // Frees the position so that a later loadBanner can start again.
                pendingTasks.remove(posId);
            }

            @Override
            protected boolean shouldShowTimeoutToast() {
                return false;
            }
        };
        pendingTasks.put(posId, params);
        // The timeout is posted before loading starts, so it also bounds the retries that
        // onShowFailed starts with the same task.
        handler.postDelayed(params, LONG_TIMEOUT_MS);
        doLoadBanner(posId, SystemClock.uptimeMillis(), params);
    }

    /**
     * Also the retry entry point. Each call measures from the timeBegin it is given, and it stops
     * early once the task has timed out.
     */
    public void doLoadBanner(final long posId, final long timeBegin, final AdTimeoutTask params) {
        if (params.timedOut) {
            return;
        }
        final Platform platform = pickPlatform(posId, 4);
        // With no platform, the task stays pending until it times out or hideBanner removes it.
        if (platform == null) {
            return;
        }
        long totalTime = SystemClock.uptimeMillis() - timeBegin;
        // Reports how long the platform selection took since timeBegin, in uptime milliseconds.
        new EventReporter.EventBuilder("ad_cache_check")
                .addParam("Placement", getAdTypeName(4))
                .setValue(totalTime)
                .build().report();
        // Set before the show result is known, so hideBanner acts on this platform even if it
        // fails to show.
        activeBanner = platform;
        ShowTimeTracker tracker = new ShowTimeTracker(getAdTypeName(4), timeBegin) {
            @Override
            public void onShown(String id, String name) {
                super.onShown(id, name);
                platform.adShowCount++;
                platform.lastTime = SystemClock.uptimeMillis();
                // A successful show clears failCount, so the limit of 3 in pickPlatform counts
                // only consecutive failures.
                platform.failCount = 0;
                handler.removeCallbacks(params);
                pendingTasks.remove(posId);
            }

            @Override
            public void onShowFailed(String id, String name) {
                // The flag makes the next pickPlatform pass over this platform once. While
                // failCount is 3 or more, pickPlatform keeps the platform out of banner picks from
                // the position's levels, and only a successful show resets the count.
                platform.lastShowFail = true;
                platform.failCount++;
                // mtg and gdt failures retry with the same task, so the original 10 second timeout
                // still bounds them. A csj failure is not retried, and the request ends when the
                // timeout fires.
                if (platform.type == AdManager.AdPlatform.mtg.getCode()) {
                    doLoadBanner(posId, SystemClock.uptimeMillis(), params);
                } else if (platform.type == AdManager.AdPlatform.gdt.getCode()) {
                    doLoadBanner(posId, SystemClock.uptimeMillis(), params);
                }
            }

            @Override
            public void onClosed(String posId, String posName) {

            }
        };
        // All three banner containers are hidden before the chosen banner is shown.
        if (csjPlatform != null) {
            csjPlatform.hideBannerContainer();
        }
        if (gdtPlatform != null) {
            gdtPlatform.hideBannerContainer();
        }
        if (mtgPlatform != null) {
            mtgPlatform.hideBannerContainer();
        }
        // Loads first only for a default-strategy platform with nothing cached. Any other platform
        // is shown at once, whether or not it has a cached ad.
        if (platform.defaultStrategy && getPlatformCount(platform) <= 0) {
            AdLoadAdapter adLoadAdapter = new AdLoadAdapter() {
                @Override
                public void onLoadFailed(String posId, String posName) {
                    // A failed banner load shows a short toast and leaves the pending task in
                    // place until the timeout.
                    Toast.makeText(EngineBridge.getAppContext(), "广告加载失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onPlatformLoaded(Platform loadedPlatform) {
                    // A load that finishes after the timeout is dropped, so no banner appears once
                    // the request has ended.
                    if (!params.timedOut) {
                        dispatchBannerLoad(loadedPlatform, tracker);
                    }
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onLoaded(String posId, String posName) {

                }

                @Override
                public boolean isActive() {
                    return true;
                }
            };
            // The network answers through the adapter's onPlatformLoaded.
            loadBannerOnPlatform(platform.type, 4, platform, adLoadAdapter);
        } else {
            if (!params.timedOut) {
                dispatchBannerLoad(platform, tracker);
            }
        }
    }

    /**
     * markStart runs before the show call, so the tracker measures from dispatch. With no
     * controller for the type, nothing is shown and the timeout ends the request.
     */
    private void dispatchBannerLoad(Platform platform, ShowTimeTracker tracker) {
        tracker.markStart();
        if (platform.type == AdManager.AdPlatform.csj.getCode() && csjPlatform != null) {
            csjPlatform.showBanner(tracker, platform.posId, platform.posName);
        } else if (platform.type == AdManager.AdPlatform.gdt.getCode() && gdtPlatform != null) {
            gdtPlatform.showBanner(tracker, platform.posId, platform.posName);
        } else if (platform.type == AdManager.AdPlatform.mtg.getCode() && mtgPlatform != null) {
            mtgPlatform.showBanner(tracker, platform.posId, platform.posName);
        }
    }

    /**
     * Splash uses the short timeout. On timeout it sends splashClose, the same callback a failed
     * show sends, so the engine receives that callback in both cases.
     */
    public void loadSplash(final long posId) {
        if (pendingTasks.containsKey(posId)) {
            return;
        }
        AdTimeoutTask params = new AdTimeoutTask(getAdTypeName(3)) {
            @Override
            public void onLoadTimeout() {
                super.onLoadTimeout();
                pendingTasks.remove(posId);
                EngineBridge.sendCallback(CallbackNames.splashClose);
            }

            @Override
            protected boolean shouldShowTimeoutToast() {
                return false;
            }
        };
        pendingTasks.put(posId, params);
        handler.postDelayed(params, SHORT_TIMEOUT_MS);
        doLoadSplash(posId, SystemClock.uptimeMillis(), params);
    }

    /**
     * Unlike banner, reward video and interstitial, it does not check timedOut before picking; the
     * checks before dispatch keep a late load from showing.
     */
    public void doLoadSplash(final long posId, final long timeBegin, final AdTimeoutTask params) {
        final Platform platform = pickPlatform(posId, 3);
        if (platform == null) {
            return;
        }
        long totalTime = SystemClock.uptimeMillis() - timeBegin;
        new EventReporter.EventBuilder("ad_cache_check")
                .addParam("Placement", getAdTypeName(3))
                .setValue(totalTime)
                .build().report();
        // A successful splash show cancels the timeout and updates the show counters; failCount is
        // not touched.
        ShowTimeTracker tracker = new ShowTimeTracker(getAdTypeName(3), timeBegin) {
            @Override
            public void onShown(String id, String name) {
                super.onShown(id, name);
                handler.removeCallbacks(params);
                pendingTasks.remove(posId);
                platform.adShowCount++;
                platform.lastTime = SystemClock.uptimeMillis();
            }

            @Override
            public void onShowFailed(String id, String name) {
                // A splash failure is never retried: it cancels the timeout, frees the position
                // and sends splashClose at once.
                platform.lastShowFail = true;
                handler.removeCallbacks(params);
                pendingTasks.remove(posId);
                EngineBridge.sendCallback(CallbackNames.splashClose);
            }

            @Override
            public void onClosed(String posId, String posName) {

            }
        };
        // With nothing cached, dispatch happens from onLoaded, and only if the timeout has not
        // fired; a cached splash is dispatched at once.
        if (getPlatformCount(platform) <= 0) {
            LoadListener loadListener = new LoadListener() {
                @Override
                public void onLoaded(String id, String name) {
                    if (!params.timedOut) {
                        dispatchSplashLoad(platform, tracker, posId);
                    }
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onPlatformLoaded(Platform loadedPlatform) {

                }

                @Override
                public void onLoadFailed(String posId, String posName) {

                }
            };
            // Load failures are ignored here, so a failed splash load ends only through the
            // timeout.
            loadPlatformAd(platform.type, 3, platform.posId, platform.posName, loadListener);
        } else if (!params.timedOut) {
            dispatchSplashLoad(platform, tracker, posId);
        }
    }

    /**
     * Only csj and gdt can show a splash, matching the splash network set in fillPlatformLists.
     */
    private void dispatchSplashLoad(Platform platform, ShowTimeTracker tracker, long posId) {
        tracker.markStart();
        if (platform.type == AdManager.AdPlatform.csj.getCode() && csjPlatform != null) {
            csjPlatform.showSplash(tracker, platform.posId, platform.posName);
        } else if (platform.type == AdManager.AdPlatform.gdt.getCode() && gdtPlatform != null) {
            gdtPlatform.showSplash(tracker, platform.posId, platform.posName);
        }
    }

    /**
     * Reward video uses the short timeout. On timeout it dismisses the loading dialog and sends
     * rewardVideoFail.
     */
    public void loadRewardVideo(final long posId) {
        if (pendingTasks.containsKey(posId)) {
            return;
        }
        AdTimeoutTask params = new AdTimeoutTask(getAdTypeName(1)) {
            @Override
            public void onLoadTimeout() {
                super.onLoadTimeout();
                pendingTasks.remove(posId);
                LoadingDialog.getInstance().dismiss();
                EngineBridge.sendCallback(CallbackNames.rewardVideoFail);
            }
        };
        pendingTasks.put(posId, params);
        handler.postDelayed(params, SHORT_TIMEOUT_MS);
        // failCount lives on the position and caps the retries in onShowFailed, so it restarts at
        // 0 for each new request.
        if (posInfos != null && posInfos.containsKey(posId)) {
            posInfos.get(posId).failCount = 0;
        }
        doLoadRewardVideo(posId, SystemClock.uptimeMillis(), params);
    }

    /**
     * Retries re-enter here with a new timeBegin but the same task. A retry after the timeout only
     * reports ad_fail with the _1 suffix, which also marks timed-out failures below.
     */
    public void doLoadRewardVideo(final long posId, final long timeBegin, final AdTimeoutTask params) {
        if (params.timedOut) {
            new EventReporter.EventBuilder("ad_fail")
                    .addParam("Placement", getAdTypeName(AdManager.AdType.rewardVideo.getCode()) + "_1")
                    .build().report();
            return;
        }
        final Platform platform = pickPlatform(posId, 1);
        if (platform == null) {
            return;
        }
        long totalTime = SystemClock.uptimeMillis() - timeBegin;
        new EventReporter.EventBuilder("ad_cache_check")
                .addParam("Placement", getAdTypeName(1))
                .setValue(totalTime)
                .build().report();
        ShowTimeTracker tracker = new ShowTimeTracker(getAdTypeName(1), timeBegin) {
            @Override
            public void onShown(String id, String name) {
                super.onShown(id, name);
                LoadingDialog.getInstance().dismiss();
                handler.removeCallbacks(params);
                pendingTasks.remove(posId);
                platform.adShowCount++;
            }

            @Override
            public void onShowFailed(String id, String name) {
                super.onShowFailed(id, name);
                platform.lastShowFail = true;
                if (!platform.defaultStrategy) {
                    // For a position not in posInfos nothing happens here, and the timeout ends
                    // the request.
                    if (posInfos != null && posInfos.containsKey(posId)) {
                        // Counts failures across the whole request: the first four failures each
                        // retry, and the fifth gives up. For example, failCount goes 1, 2, 3, 4
                        // with a retry each time, and reaches 5 on the fifth failure.
                        posInfos.get(posId).failCount++;
                        if (posInfos.get(posId).failCount < 5) {
                            doLoadRewardVideo(posId, SystemClock.uptimeMillis(), params);
                        } else {
                            LoadingDialog.getInstance().dismiss();
                            handler.removeCallbacks(params);
                            pendingTasks.remove(posId);
                            EngineBridge.sendCallback(CallbackNames.rewardVideoFail);
                            new EventReporter.EventBuilder("ad_fail")
                                    .addParam("Placement", getAdTypeName(AdManager.AdType.rewardVideo.getCode()) + (params.timedOut ? "_1" : "_0"))
                                    .build().report();
                        }
                    }
                } else {
                    // A default-strategy platform is not retried: its failure ends the request at
                    // once.
                    LoadingDialog.getInstance().dismiss();
                    handler.removeCallbacks(params);
                    pendingTasks.remove(posId);
                    EngineBridge.sendCallback(CallbackNames.rewardVideoFail);
                    new EventReporter.EventBuilder("ad_fail")
                            .addParam("Placement", getAdTypeName(AdManager.AdType.rewardVideo.getCode()) + (params.timedOut ? "_1" : "_0"))
                            .build().report();
                }
            }

            @Override
            public void onClosed(String posId, String posName) {
                // For this ad type, lastTime is set on close, not on show.
                platform.lastTime = SystemClock.uptimeMillis();
            }
        };
        // As with banners, only a default-strategy platform with nothing cached is loaded first.
        // The loading dialog is shown in both paths and dismissed on show, on final failure or on
        // timeout.
        if (platform.defaultStrategy && getPlatformCount(platform) <= 0) {
            LoadListener loadListener = new LoadListener() {
                @Override
                public void onLoaded(String posId, String posName) {
                    if (!params.timedOut) {
                        dispatchRewardVideoLoad(platform, tracker);
                    }
                }

                @Override
                public void onComplete() {
                    // Forwards completion to the position's slot loader when one exists.
                    if (!slots.containsKey(posId) || slots.get(posId) == null) {
                        return;
                    }
                    HierarchicalAdLoader ad = slots.get(posId);
                    ad.onComplete();
                }

                // A load failure ends the request at once; the _1 or _0 suffix tells whether the
                // timeout had already fired.
                @Override
                public void onLoadFailed(String id, String name) {
                    LoadingDialog.getInstance().dismiss();
                    handler.removeCallbacks(params);
                    pendingTasks.remove(posId);
                    EngineBridge.sendCallback(CallbackNames.rewardVideoFail);
                    new EventReporter.EventBuilder("ad_fail")
                            .addParam("Placement", getAdTypeName(AdManager.AdType.rewardVideo.getCode()) + (params.timedOut ? "_1" : "_0"))
                            .build().report();
                }

                @Override
                public void onPlatformLoaded(Platform loadedPlatform) {

                }
            };
            LoadingDialog.getInstance().show();
            loadPlatformAd(platform.type, 1, platform.posId, platform.posName, loadListener);
        } else {
            if (!params.timedOut) {
                LoadingDialog.getInstance().show();
                dispatchRewardVideoLoad(platform, tracker);
            }
        }
    }

    /**
     * Unlike splash and feed, reward video can be shown by all three networks.
     */
    private void dispatchRewardVideoLoad(Platform platform, ShowTimeTracker tracker) {
        tracker.markStart();
        if (platform.type == AdManager.AdPlatform.csj.getCode() && csjPlatform != null) {
            csjPlatform.showRewardVideo(tracker, platform.posId, platform.posName);
        } else if (platform.type == AdManager.AdPlatform.gdt.getCode() && gdtPlatform != null) {
            gdtPlatform.showRewardVideo(tracker, platform.posId, platform.posName);
        } else if (platform.type == AdManager.AdPlatform.mtg.getCode() && mtgPlatform != null) {
            mtgPlatform.showRewardVideo(tracker, platform.posId, platform.posName);
        }
    }

    /**
     * The same flow as loadRewardVideo, sending interstitialShowFail instead.
     */
    public void loadInterstitial(final long posId) {
        if (pendingTasks.containsKey(posId)) {
            return;
        }
        AdTimeoutTask params = new AdTimeoutTask(getAdTypeName(2)) {
            @Override
            public void onLoadTimeout() {
                super.onLoadTimeout();
                pendingTasks.remove(posId);
                LoadingDialog.getInstance().dismiss();
                EngineBridge.sendCallback(CallbackNames.interstitialShowFail);
            }
        };
        pendingTasks.put(posId, params);
        handler.postDelayed(params, SHORT_TIMEOUT_MS);
        // Reset for each request, because it drives the same five-failure limit as reward video.
        if (posInfos != null && posInfos.containsKey(posId)) {
            posInfos.get(posId).failCount = 0;
        }
        doLoadInterstitial(posId, SystemClock.uptimeMillis(), params);
    }

    /**
     * Mirrors doLoadRewardVideo for ad type 2, including the retry limit and the _1 and _0
     * suffixes.
     */
    public void doLoadInterstitial(final long posId, final long timeBegin, final AdTimeoutTask params) {
        if (params.timedOut) {
            new EventReporter.EventBuilder("ad_fail")
                    .addParam("Placement", getAdTypeName(AdManager.AdType.interstitial.getCode()) + "_1")
                    .build().report();
            return;
        }
        final Platform platform = pickPlatform(posId, 2);
        if (platform == null) {
            return;
        }
        long totalTime = SystemClock.uptimeMillis() - timeBegin;
        new EventReporter.EventBuilder("ad_cache_check")
                .addParam("Placement", getAdTypeName(2))
                .setValue(totalTime)
                .build().report();
        ShowTimeTracker tracker = new ShowTimeTracker(getAdTypeName(2), timeBegin) {
            @Override
            public void onShown(String id, String name) {
                super.onShown(id, name);
                LoadingDialog.getInstance().dismiss();
                handler.removeCallbacks(params);
                pendingTasks.remove(posId);
                platform.adShowCount++;
            }

            @Override
            public void onShowFailed(String id, String name) {
                super.onShowFailed(id, name);
                platform.lastShowFail = true;
                // Non-default platforms retry through doLoadInterstitial until the position's
                // failCount reaches 5; default-strategy platforms end the request at once.
                if (!platform.defaultStrategy) {
                    if (posInfos != null && posInfos.containsKey(posId)) {
                        posInfos.get(posId).failCount++;
                        if (posInfos.get(posId).failCount < 5) {
                            doLoadInterstitial(posId, SystemClock.uptimeMillis(), params);
                        } else {
                            LoadingDialog.getInstance().dismiss();
                            handler.removeCallbacks(params);
                            pendingTasks.remove(posId);
                            EngineBridge.sendCallback(CallbackNames.interstitialShowFail);
                            new EventReporter.EventBuilder("ad_fail")
                                    .addParam("Placement", getAdTypeName(AdManager.AdType.interstitial.getCode()) + (params.timedOut ? "_1" : "_0"))
                                    .build().report();
                        }
                    }
                } else {
                    LoadingDialog.getInstance().dismiss();
                    handler.removeCallbacks(params);
                    pendingTasks.remove(posId);
                    EngineBridge.sendCallback(CallbackNames.interstitialShowFail);
                    new EventReporter.EventBuilder("ad_fail")
                            .addParam("Placement", getAdTypeName(AdManager.AdType.interstitial.getCode()) + (params.timedOut ? "_1" : "_0"))
                            .build().report();
                }
            }

            @Override
            public void onClosed(String posId, String posName) {
                // As with reward video, lastTime is stamped on close, which is what hideBanner and
                // hideFeed test to measure show time.
                platform.lastTime = SystemClock.uptimeMillis();
            }
        };
        // Loads first only when a default-strategy platform has nothing cached; otherwise it shows
        // at once behind the loading dialog.
        if (platform.defaultStrategy && getPlatformCount(platform) <= 0) {
            LoadListener loadListener = new LoadListener() {
                @Override
                public void onLoaded(String posId, String posName) {
                    if (!params.timedOut) {
                        dispatchInterstitialLoad(platform, tracker);
                    }
                }

                @Override
                public void onComplete() {
                    if (!slots.containsKey(posId) || slots.get(posId) == null) {
                        return;
                    }
                    HierarchicalAdLoader ad = slots.get(posId);
                    ad.onComplete();
                }

                @Override
                public void onPlatformLoaded(Platform loadedPlatform) {

                }

                @Override
                public void onLoadFailed(String id, String name) {
                    LoadingDialog.getInstance().dismiss();
                    handler.removeCallbacks(params);
                    pendingTasks.remove(posId);
                    EngineBridge.sendCallback(CallbackNames.interstitialShowFail);
                    new EventReporter.EventBuilder("ad_fail")
                            .addParam("Placement", getAdTypeName(AdManager.AdType.interstitial.getCode()) + (params.timedOut ? "_1" : "_0"))
                            .build().report();
                }
            };
            LoadingDialog.getInstance().show();
            loadPlatformAd(platform.type, 2, platform.posId, platform.posName, loadListener);
        } else {
            if (!params.timedOut) {
                LoadingDialog.getInstance().show();
                dispatchInterstitialLoad(platform, tracker);
            }
        }
    }

    /**
     * All three networks can show interstitials.
     */
    private void dispatchInterstitialLoad(Platform platform, ShowTimeTracker tracker) {
        tracker.markStart();
        if (platform.type == AdManager.AdPlatform.csj.getCode() && csjPlatform != null) {
            csjPlatform.showInterstitial(tracker, platform.posId, platform.posName);
        } else if (platform.type == AdManager.AdPlatform.gdt.getCode() && gdtPlatform != null) {
            gdtPlatform.showInterstitial(tracker, platform.posId, platform.posName);
        } else if (platform.type == AdManager.AdPlatform.mtg.getCode() && mtgPlatform != null) {
            mtgPlatform.showInterstitial(tracker, platform.posId, platform.posName);
        }
    }

    /**
     * A feed without a size filter: both filter values are 0.
     */
    public void loadInfoFlow(long posId) {
        loadInfoFlowSized(posId, 0, 0);
    }

    /**
     * filterW and filterH pass through unchanged to the controller's showFeed. Feed uses the short
     * timeout and sends feedRenderFail when it fires.
     */
    public void loadInfoFlowSized(final long posId, int filterW, int filterH) {
        if (pendingTasks.containsKey(posId)) {
            return;
        }
        AdTimeoutTask params = new AdTimeoutTask(getAdTypeName(5)) {
            @Override
            public void onLoadTimeout() {
                super.onLoadTimeout();
                pendingTasks.remove(posId);
                EngineBridge.sendCallback(CallbackNames.feedRenderFail);
            }

            @Override
            protected boolean shouldShowTimeoutToast() {
                return false;
            }
        };
        pendingTasks.put(posId, params);
        handler.postDelayed(params, SHORT_TIMEOUT_MS);
        doLoadInfoFlow(posId, filterW, filterH, SystemClock.uptimeMillis(), params);
    }


    /**
     * Like splash, it does not check timedOut before picking; the checks before dispatch keep a
     * late load from showing.
     */
    public void doLoadInfoFlow(final long posId, int filterW, int filterH, final long timeBegin, final AdTimeoutTask params) {
        final Platform platform = pickPlatform(posId, 5);
        if (platform == null) {
            return;
        }
        long totalTime = SystemClock.uptimeMillis() - timeBegin;
        new EventReporter.EventBuilder("ad_cache_check")
                .addParam("Placement", getAdTypeName(5))
                .setValue(totalTime)
                .build().report();
        // Set before loading, so hideFeed acts on it even if it never shows.
        activeFeed = platform;
        ShowTimeTracker tracker = new ShowTimeTracker(getAdTypeName(5), timeBegin) {
            @Override
            public void onShown(String id, String name) {
                super.onShown(id, name);
                platform.adShowCount++;
                platform.lastTime = SystemClock.uptimeMillis();
                handler.removeCallbacks(params);
                pendingTasks.remove(posId);
            }

            @Override
            public void onShowFailed(String posId, String posName) {
                // A failed feed show only flags the platform. Nothing retries, so the timeout ends
                // the request and sends feedRenderFail.
                platform.lastShowFail = true;
            }

            @Override
            public void onClosed(String posId, String posName) {

            }
        };
        // Only one feed container is hidden: csj's when that controller exists, and gdt's
        // otherwise.
        if (csjPlatform != null) {
            csjPlatform.hideFeedContainer();
        } else if (gdtPlatform != null) {
            gdtPlatform.hideFeedContainer();
        }
        // The same load-first rule as for the other types. Load failures are ignored, which leaves
        // the timeout to send feedRenderFail.
        if (platform.defaultStrategy && getPlatformCount(platform) <= 0) {
            LoadListener loadListener = new LoadListener() {
                @Override
                public void onLoaded(String posId, String posName) {
                    if (!params.timedOut) {
                        dispatchInfoFlowLoad(tracker, platform, filterW, filterH);
                    }
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onPlatformLoaded(Platform loadedPlatform) {

                }

                @Override
                public void onLoadFailed(String posId, String posName) {

                }
            };
            loadPlatformAd(platform.type, 5, platform.posId, platform.posName, loadListener);
        } else {
            if (!params.timedOut) {
                dispatchInfoFlowLoad(tracker, platform, filterW, filterH);
            }
        }
    }

    /**
     * Only csj and gdt can show a feed.
     */
    private void dispatchInfoFlowLoad(ShowTimeTracker tracker, Platform platform, int filterW, int filterH) {
        tracker.markStart();
        if (platform.type == AdManager.AdPlatform.csj.getCode() && csjPlatform != null) {
            csjPlatform.showFeed(tracker, platform.posId, filterW, filterH, platform.posName);
        } else if (platform.type == AdManager.AdPlatform.gdt.getCode() && gdtPlatform != null) {
            gdtPlatform.showFeed(tracker, platform.posId, filterW, filterH, platform.posName);
        }
    }

    /**
     * Acts on activeBanner whatever posId is; posId only selects the slot loader and the pending
     * task. A banner is removed unless it is a non-default platform that has been shown and has
     * not yet reached impression_time_limit seconds of total show time.
     */
    public void hideBanner(final long posId) {
        if (activeBanner != null) {
            boolean isRemove = true;
            // lastTime is above 0 only after a tracker has stamped it, since pickPlatform clears
            // it on each pick.
            if (!activeBanner.defaultStrategy && activeBanner.lastTime > 0) {
                long adShowTimer = SystemClock.uptimeMillis() - activeBanner.lastTime;
                new EventReporter.EventBuilder("ad_banner_show")
                        .addParam("ID", activeBanner.posName)
                        .setValue(adShowTimer)
                        .build().report();
                activeBanner.countAdShowTime += (adShowTimer <= 0 ? 0 : adShowTimer);
                // Milliseconds are divided by 1000 to compare against the limit in seconds. For
                // example, with a limit of 30, hides after 12 and 20 seconds bring the total to
                // 12000 and then 32000: the first keeps the banner (12 < 30), and the second
                // removes it (32 >= 30).
                if (activeBanner.countAdShowTime / 1000 >= activeBanner.impression_time_limit) {
                    isRemove = true;
                } else {
                    isRemove = false;
                }
            }
            if (activeBanner.type == AdManager.AdPlatform.csj.getCode()) {
                csjPlatform.hideBanner(activeBanner.posId, activeBanner.posName, isRemove);
            } else if (activeBanner.type == AdManager.AdPlatform.gdt.getCode()) {
                gdtPlatform.hideBanner(activeBanner.posId, activeBanner.posName, isRemove);
            } else if (activeBanner.type == AdManager.AdPlatform.mtg.getCode()) {
                mtgPlatform.hideBanner(activeBanner.posId, activeBanner.posName, isRemove);
            }
            // Only a removal zeroes the accumulated time, so a kept banner keeps adding to it on
            // later hides.
            if (isRemove) {
                bannerListener.onBannerReset(false);
            }
            // The slot loader is told the banner finished only when the banner is removed.
            if (isRemove && slots.containsKey(posId) && slots.get(posId) != null) {
                HierarchicalAdLoader ad = slots.get(posId);
                ad.onComplete();
            }
            // Cleared in both cases, so a second hide before a new load leaves the banner
            // untouched.
            activeBanner = null;
        }
        // Cancels any pending timeout for the position, so hiding also ends an unfinished request
        // and lets a new loadBanner start.
        if (pendingTasks.containsKey(posId)) {
            AdTimeoutTask pendingTasks = this.pendingTasks.get(posId);
            if (handler != null) {
                handler.removeCallbacks(pendingTasks);
            }
            this.pendingTasks.remove(posId);
        }
    }

    /**
     * Follows the same keep-or-remove rule as hideBanner, for the active feed. Here the reset
     * happens before the controller call, and the show time is also reported under the
     * ad_banner_show event.
     */
    public void hideFeed(final long posId) {
        if (activeFeed != null) {
            boolean isRemove = true;
            if (!activeFeed.defaultStrategy && activeFeed.lastTime > 0) {
                long adShowTimer = SystemClock.uptimeMillis() - activeFeed.lastTime;
                new EventReporter.EventBuilder("ad_banner_show")
                        .addParam("ID", activeFeed.posName)
                        .setValue(adShowTimer)
                        .build().report();
                activeFeed.countAdShowTime += (adShowTimer <= 0 ? 0 : adShowTimer);
                if (activeFeed.countAdShowTime / 1000 >= activeFeed.impression_time_limit) {
                    isRemove = true;
                } else {
                    isRemove = false;
                }
            }
            if (isRemove) {
                bannerListener.onBannerReset(true);
            }
            // Only csj and gdt feeds can be hidden, matching the networks that can show them.
            if (activeFeed.type == AdManager.AdPlatform.csj.getCode() && csjPlatform != null) {
                csjPlatform.hideFeed(activeFeed.posId, activeFeed.posName, isRemove);
            } else if (activeFeed.type == AdManager.AdPlatform.gdt.getCode() && gdtPlatform != null) {
                gdtPlatform.hideFeed(activeFeed.posId, activeFeed.posName, isRemove);
            }
            if (isRemove && slots.containsKey(posId) && slots.get(posId) != null) {
                HierarchicalAdLoader ad = slots.get(posId);
                ad.onComplete();
            }
            activeFeed = null;
        }
        if (pendingTasks.containsKey(posId)) {
            AdTimeoutTask pendingTasks = this.pendingTasks.get(posId);
            if (handler != null) {
                handler.removeCallbacks(pendingTasks);
            }
            this.pendingTasks.remove(posId);
        }
    }

    /**
     * Names for ad type codes 1 to 5, used in event parameters and timeout tasks; any other code
     * gives an empty string.
     */
    private String getAdTypeName(int type) {
        String description = "";
        switch (type) {
            case 1:
                description = "激励视频";
                break;
            case 2:
                description = "全屏视频";
                break;
            case 3:
                description = "开屏";
                break;
            case 4:
                description = "Banner";
                break;
            case 5:
                description = "信息流";
                break;
        }
        return description;
    }
}
