/*
 * Static facade that turns a JSON config into ad-platform settings, gates ad setup behind privacy
 * consent and runtime permissions, and forwards ad show and remove requests to the ad managers on
 * the main thread. init parses the config into a Builder; building it stores that Builder and a
 * main-thread Handler in static fields, which every later call reads through the singleton. When
 * autoPrivacy is 1, the privacy screen is shown (or skipped if acceptance was already stored),
 * then initAfterPrivacy runs and, when autoRequestPermission is 1, the permission check reaches
 * AdManager.init from onGranted or onRetry. The ad methods report an "ad_request_all" event, then
 * call AdManager, or AdManager2 for the overloads taking a position id. Every method that posts
 * through the handler needs a Builder with a context to have been built first.
 */
package com.mellador.unionsdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mellador.unionsdk.ads.AdManager;
import com.mellador.unionsdk.ads.AdManager2;
import com.mellador.unionsdk.callback.PrivacyCallback;
import com.mellador.unionsdk.model.Config;
import com.mellador.unionsdk.model.PosInfo;
import com.mellador.unionsdk.stats.CallbackNames;
import com.mellador.unionsdk.stats.EngineBridge;
import com.mellador.unionsdk.stats.EventReporter;
import com.mellador.unionsdk.stats.PreferenceStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Instances hold no fields of their own; all state is static, so the singleton and any instance
 * made by Builder.build() read and write the same values.
 */
public class UnionSdkUtils implements Serializable {

    private static final long serialVersionUID = -833108243763737513L;
    /**
     * Static, and set by every constructor call through Builder.build(), so the most recent build
     * wins; the permission callbacks hand it to AdManager.init.
     */
    private static Builder builder;

    /**
     * Uses the holder class below, so the singleton is created on the first call, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    public static UnionSdkUtils getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Used only by the holder; it sets nothing, unlike the public constructor that takes a
     * Builder.
     */
    private UnionSdkUtils() {

    }

    public Builder getBuilder() {
        return builder;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Null until a Builder with a non-null context is built; each posting method calls post on it,
     * so before that the call throws and the surrounding catch just prints the stack trace.
     */
    private static Handler mainHandler;
    /**
     * Single slot filled by registerCallback; both privacy-acceptance paths read it at the moment
     * of acceptance.
     */
    private static PrivacyCallback privacyCallback;

    /**
     * Kept after init even if a later step throws, because it is assigned before the Builder is
     * filled.
     */
    private static Config config;

    public Config getConfig() {
        return config;
    }

    /**
     * Parses configStr with Gson into Config, copies each present platform section into a new
     * Builder, and builds it, which runs the constructor that creates the main handler and may
     * start the privacy flow. Errors are caught and printed, so a bad config leaves the SDK
     * without a handler rather than throwing to the caller.
     */
    public void init(Context context, String configStr) {
        try {
            // Must be assigned before build(), because the constructor reads autoPrivacy through
            // getInstance().getConfig(). If fromJson throws, no assignment happens and config
            // keeps its earlier value (null on a first call); a null input string yields a null
            // config and nothing is built.
            config = new Gson().fromJson(configStr, Config.class);
            if (config != null) {
                // This local shadows the static field of the same name; the static one is only set
                // when build() runs the constructor.
                Builder builder = new Builder()
                        .setUnionSdkAppId(config.unionSdkAppId)
                        .setContext(context);
                // A present gdt section needs all four lists non-null; if any is missing, toArray
                // throws, the generic catch prints it and build() is never reached.
                if (config.gdt != null) {
                    // Each list becomes an array sized to the list, for example a banner list with
                    // two entries becomes a PosInfo[2] passed to the varargs setter.
                    builder.setGdtAppId(config.gdt.appId)
                            .setGdtBanner(config.gdt.banner.toArray(new PosInfo[config.gdt.banner.size()]))
                            .setGdtSplash(config.gdt.splash.toArray(new PosInfo[config.gdt.splash.size()]))
                            .setGdtInterstitial(config.gdt.interstitial.toArray(new PosInfo[config.gdt.interstitial.size()]))
                            .setGdtRewardVideo(config.gdt.rewardVideo.toArray(new PosInfo[config.gdt.rewardVideo.size()]));
                }
                // Same rule as gdt: a present csj section needs all five lists, feed included.
                if (config.csj != null) {
                    builder.setCsjAppId(config.csj.appId)
                            .setCsjAppName(config.csj.appName)
                            .setCsjBanner(config.csj.banner.toArray(new PosInfo[config.csj.banner.size()]))
                            .setCsjInterstitial(config.csj.interstitial.toArray(new PosInfo[config.csj.interstitial.size()]))
                            .setCsjRewardVideo(config.csj.rewardVideo.toArray(new PosInfo[config.csj.rewardVideo.size()]))
                            .setCsjSplash(config.csj.splash.toArray(new PosInfo[config.csj.splash.size()]))
                            .setCsjFeed(config.csj.feed.toArray(new PosInfo[config.csj.feed.size()]));
                }
                // A present mtg section needs its three lists; appId and appKey are stored
                // together by one setter.
                if (config.mtg != null) {
                    builder.setMtgAppCredentials(config.mtg.appId, config.mtg.appKey)
                            .setMtgBanner(config.mtg.banner.toArray(new PosInfo[config.mtg.banner.size()]))
                            .setMtgInterstitial(config.mtg.interstitial.toArray(new PosInfo[config.mtg.interstitial.size()]))
                            .setMtgRewardVideo(config.mtg.rewardVideo.toArray(new PosInfo[config.mtg.rewardVideo.size()]));
                }
                // Feed and banner sizes are optional and copied only when present, so the Builder
                // fields stay null otherwise.
                if (config.feedConfig != null) {
                    builder.setFeedConfig(config.feedConfig);
                }
                if (config.bannerSize != null) {
                    builder.setBannerSize(config.bannerSize);
                }
                // The returned instance is discarded; its only effect is on the static builder and
                // mainHandler fields and the possible privacy prompt.
                builder.build();
            }
        } catch (JsonParseException jsonParseException) {
            // 捕获Json解析错误
            Log.e("UnionSdk", "JSON错误");
            // Reached when Gson rejects the JSON text; config is unchanged and no Builder is
            // built.
            jsonParseException.printStackTrace();
        } catch (Exception e) {
            // Catches everything else, such as a missing list inside a platform section; by then
            // config is already set but no build has run.
            e.printStackTrace();
        }
    }


    /**
     * Public so Builder.build() can call it; it fills the shared static state rather than anything
     * owned by the new instance.
     */
    public UnionSdkUtils(Builder builder) {
        // Assigns the static field through this, so the builder becomes visible through
        // getInstance().getBuilder().
        this.builder = builder;
        if (builder.context != null) {
            // The handler is bound to the main looper of the context, so every posted Runnable
            // runs on the UI thread whatever thread called in.
            mainHandler = new Handler(builder.context.getMainLooper());
            EngineBridge.getCurrentActivity();
            // mainHandler must be set before this point, because showPrivacy posts through it; the
            // privacy check itself runs later on the main thread.
            if (UnionSdkUtils.getInstance().getConfig() != null && UnionSdkUtils.getInstance().getConfig().autoPrivacy == 1) {
                showPrivacy();
            }
        }

    }

    // 隐私后初始化
    private void initAfterPrivacy() {
        // Runs from both privacy-acceptance paths; the permission request follows only when
        // autoRequestPermission is 1, otherwise AdManager.init is not reached from here.
        BaseApplication.getInstance().initAfterPrivacy();
        if (config != null && config.autoRequestPermission == 1) {
            requestPermission();
        }
    }

    /**
     * Fluent holder for per-platform app ids and ad position arrays; the public fields are read as
     * they stand by AdManager.init, which receives the whole Builder.
     */
    public static class Builder {

        /**
         * Without a context the constructor skips creating the handler and the privacy flow,
         * leaving every posting call without a handler.
         */
        private Context context;
        private String unionSdkAppId;


        //////////////// csj ////////////////
        public String csjAppId;
        /**
         * Only set through setCsjAppName; stays null when the csj section is absent.
         */
        public String csjAppName;
        /**
         * The position arrays stay null for a platform whose config section is absent.
         */
        public PosInfo[] csjSplash;
        public PosInfo[] csjInterstitial;
        public PosInfo[] csjBanner;
        public PosInfo[] csjRewardVideo;
        public PosInfo[] csjFeed;

        //////////////// gdt ////////////////
        public String gdtAppId;
        public PosInfo[] gdtSplash;
        public PosInfo[] gdtInterstitial;
        public PosInfo[] gdtBanner;
        public PosInfo[] gdtRewardVideo;

        //////////////// mtg ////////////////
        public String mtgAppId;
        public String mtgAppKey;
        public PosInfo[] mtgBanner;
        public PosInfo[] mtgInterstitial;
        public PosInfo[] mtgRewardVideo;

        /**
         * Null unless the config holds a feedConfig; the same applies to bannerSize.
         */
        public Config.CustomSize feedConfig;
        public Config.CustomSize bannerSize;

        public PosInfo[] gdtFeed;

        public Context getContext() {
            return context;
        }

        public Builder setUnionSdkAppId(String unionSdkAppId) {
            this.unionSdkAppId = unionSdkAppId;
            return this;
        }

        public String getUnionSdkAppId() {
            return unionSdkAppId;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setFeedConfig(Config.CustomSize config){
            this.feedConfig = config;
            return this;
        }

        public Builder setBannerSize(Config.CustomSize config){
            this.bannerSize = config;
            return this;
        }

        ///////////////////////// csj /////////////////////////
        public Builder setCsjAppId(String csjAppId) {
            this.csjAppId = csjAppId;
            return this;
        }

        public Builder setCsjAppName(String appName) {
            this.csjAppName = appName;
            return this;
        }

        /**
         * The varargs setters store the array they receive: passing nothing stores an empty array,
         * passing an existing array stores that same array.
         */
        public Builder setCsjBanner(PosInfo... banner) {
            this.csjBanner = banner;
            return this;
        }

        public Builder setCsjSplash(PosInfo... splash) {
            this.csjSplash = splash;
            return this;
        }

        public Builder setCsjRewardVideo(PosInfo... rewardVideo) {
            this.csjRewardVideo = rewardVideo;
            return this;
        }

        public Builder setCsjInterstitial(PosInfo... interstitial) {
            this.csjInterstitial = interstitial;
            return this;
        }

        public Builder setCsjFeed(PosInfo... feed) {
            this.csjFeed = feed;
            return this;
        }


        ///////////////////////// gdt /////////////////////////
        public Builder setGdtAppId(String appId) {
            this.gdtAppId = appId;
            return this;
        }

        public Builder setGdtBanner(PosInfo... banner) {
            this.gdtBanner = banner;
            return this;
        }

        public Builder setGdtSplash(PosInfo... splash) {
            this.gdtSplash = splash;
            return this;
        }

        public Builder setGdtInterstitial(PosInfo... interstitial) {
            this.gdtInterstitial = interstitial;
            return this;
        }

        public Builder setGdtRewardVideo(PosInfo... rewardVideo) {
            this.gdtRewardVideo = rewardVideo;
            return this;
        }


        ///////////////////////// mtg /////////////////////////
        public Builder setMtgAppCredentials(String appId, String appKey) {
            // Both mtg credentials are set together so one cannot be updated without the other.
            this.mtgAppId = appId;
            this.mtgAppKey = appKey;
            return this;
        }

        public Builder setMtgBanner(PosInfo... banner) {
            this.mtgBanner = banner;
            return this;
        }

        public Builder setMtgInterstitial(PosInfo... interstitial) {
            this.mtgInterstitial = interstitial;
            return this;
        }

        public Builder setMtgRewardVideo(PosInfo... rewardVideo) {
            this.mtgRewardVideo = rewardVideo;
            return this;
        }


        /**
         * Each call creates an instance whose constructor overwrites the shared static builder and
         * handler.
         */
        public UnionSdkUtils build() {
            return new UnionSdkUtils(this);
        }
    }

    /**
     * Loaded only when getInstance() first touches it, which defers creating the singleton until
     * then.
     */
    private static final class SingletonHolder {
        private static UnionSdkUtils instance = new UnionSdkUtils();
    }

    ///////////////////////
    ////////// 权限 ///////

    public static void requestPermission() {
        // Only posts the check; the outer catch covers a missing handler, in which case no
        // permission callback fires at all.
        try {
            UnionSdkUtils.getInstance().getMainHandler()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread, where starting RequestActivity and firing
                            // callbacks happen.
                            UnionSdkUtils.getInstance().checkPermissions();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void checkPermissions() {
        // Runtime permission checks exist only from API 23 (M) onward; checkSelfPermission is
        // unavailable below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestMissingPermissions(EngineBridge.getAppContext());
        } else {
            // Below API 23 permissions are granted at install time, so onGranted runs at once and
            // initializes AdManager.
            if (permissionCallback != null) {
                permissionCallback.onGranted();
            }
        }
    }

    @TargetApi(23)
    private void requestMissingPermissions(Context context) {
        // Collects only the permissions still missing; for example if only fine location is
        // already granted, the list holds the other three.
        List<String> permissions = new ArrayList<>();
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // Nothing missing means no prompt: onGranted runs directly and initializes AdManager.
        if (permissions.size() == 0) {
            if (permissionCallback != null) {
                permissionCallback.onGranted();
            }
        } else {
            try {
                // RequestActivity receives the list of what to ask for only implicitly; it gets
                // the callback and performs its own request.
                Intent requestIntent = new Intent(EngineBridge.getAppContext(), RequestActivity.class);
                // Needed because the start comes from a context that is not an Activity.
                requestIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The callback goes in as a Serializable extra under "cb", which is why
                // PermissionCallback implements Serializable.
                requestIntent.putExtra("cb", permissionCallback);
                context.startActivity(requestIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Static and Serializable so it can be put into the RequestActivity intent; as an anonymous
     * class in a static field it holds no reference to an outer instance.
     */
    private static PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            // Initializes AdManager with the stored builder before reporting success, so the
            // engine sees success only after AdManager.init has run.
            AdManager.init(EngineBridge.getAppContext(), UnionSdkUtils.getInstance().getBuilder());
            EngineBridge.sendCallback(CallbackNames.requestPermissionsSuccess);
        }

        @Override
        public void onDenied() {
            // A plain denial only reports failure; AdManager.init is not called on this path.
            EngineBridge.sendCallback(CallbackNames.requestPermissionsFail);

        }

        @Override
        public void onRetry() {
            // Unlike onDenied, this path still initializes AdManager before reporting
            // requestFailAndNeverAsk.
            AdManager.init(EngineBridge.getAppContext(), UnionSdkUtils.getInstance().getBuilder());
            EngineBridge.sendCallback(CallbackNames.requestFailAndNeverAsk);
        }
    };

    ///////////////////////
    ///////// 广告 ////////
    ///////////////////////



    /**
     * 显示广告条
     */
    public static void showBanner() {
        // Each ad entry point follows one pattern: the outer catch covers posting (for example a
        // null handler), and the inner catch covers reporting and the AdManager call on the main
        // thread.
        try {
            UnionSdkUtils.getInstance().getMainHandler()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The event is reported before the ad call, so a request is
                                // counted even if showBanner then throws.
                                new EventReporter.EventBuilder("ad_request_all")
                                        .addParam("AdType", "banner")
                                        .build()
                                        .report();
                                AdManager.getInstance().showBanner();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示开屏广告
     */
    public static void showSplash() {
        try {
            UnionSdkUtils.getInstance().getMainHandler()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The splash request is reported under its own AdType label,
                                // distinct from banner.
                                new EventReporter.EventBuilder("ad_request_all")
                                        .addParam("AdType", "开屏")
                                        .build()
                                        .report();
                                AdManager.getInstance().showSplash();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示激励视频
     */
    public static void showRewardVideo() {
        try {
            UnionSdkUtils.getInstance().getMainHandler()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                new EventReporter.EventBuilder("ad_request_all")
                                        .addParam("AdType", "激励视频")
                                        .build()
                                        .report();
                                AdManager.getInstance().showRewardVideo();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示插屏广告
     */
    public static void showInterstitial() {
        try {
            UnionSdkUtils.getInstance().getMainHandler()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Interstitial requests are reported under the full-screen-video
                                // label, not a separate interstitial label.
                                new EventReporter.EventBuilder("ad_request_all")
                                        .addParam("AdType", "全屏视频")
                                        .build()
                                        .report();
                                AdManager.getInstance().showInterstitial();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除广告条
     */
    public static void removeBanner() {
        try {
            UnionSdkUtils.getInstance().getMainHandler()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Removal reports no event; it only asks AdManager to remove the
                                // banner.
                                AdManager.getInstance().removeBanner();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示信息流广告
     */
    public static void showFeed() {
        try {
            UnionSdkUtils.getInstance().getMainHandler()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                new EventReporter.EventBuilder("ad_request_all")
                                        .addParam("AdType", "信息流")
                                        .build()
                                        .report();
                                // The feed event is reported, then AdManager shows the plan
                                // mode feed; no position id is involved.
                                AdManager.getInstance().showFeed();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示信息流广告，指定left和bottom
     */
    public static void showFeed(final int left, final int bottom) {
        try {
            UnionSdkUtils.getInstance().getMainHandler()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                new EventReporter.EventBuilder("ad_request_all")
                                        .addParam("AdType", "信息流")
                                        .build()
                                        .report();
                                // left and bottom are final so the anonymous Runnable can capture
                                // them; they pass through unchanged.
                                AdManager.getInstance().showFeed(left, bottom);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除信息流广告
     */
    public static void removeFeed() {
        try {
            UnionSdkUtils.getInstance().getMainHandler()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AdManager.getInstance().removeFeed();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    ///////////////////////////////////////////// ad2 /////////////////////////////

    /**
     * 显示广告条
     */
    public static void showBanner(final String posId) {
        try {
            UnionSdkUtils.getInstance().getMainHandler()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Parsing happens on the main thread inside the inner try: "1024"
                                // becomes 1024L, while a null or non-numeric id throws, so neither
                                // the event nor the load happens.
                                long posIdLong = Long.parseLong(posId);
                                new EventReporter.EventBuilder("ad_request_all")
                                        .addParam("AdType", "banner")
                                        .build()
                                        .report();
                                // The posId overloads go to AdManager2 and call its load methods,
                                // separate from the AdManager calls above.
                                AdManager2.getInstance().loadBanner(posIdLong);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示开屏广告
     */
    public static void showSplash(final String posId) {
        try {
            UnionSdkUtils.getInstance().getMainHandler()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                long posIdLong = Long.parseLong(posId);
                                new EventReporter.EventBuilder("ad_request_all")
                                        .addParam("AdType", "开屏")
                                        .build()
                                        .report();
                                // Same order as the banner overload: parse, report, then load; a
                                // bad id stops all three.
                                AdManager2.getInstance().loadSplash(posIdLong);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示激励视频
     */
    public static void showRewardVideo(final String posId) {
        try {
            UnionSdkUtils.getInstance().getMainHandler()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                long posIdLong = Long.parseLong(posId);
                                new EventReporter.EventBuilder("ad_request_all")
                                        .addParam("AdType", "激励视频")
                                        .build()
                                        .report();
                                // Reward video follows the same parse-report-load order with the
                                // reward-video label.
                                AdManager2.getInstance().loadRewardVideo(posIdLong);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示插屏广告
     */
    public static void showInterstitial(final String posId) {
        try {
            UnionSdkUtils.getInstance().getMainHandler()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                long posIdLong = Long.parseLong(posId);
                                new EventReporter.EventBuilder("ad_request_all")
                                        .addParam("AdType", "全屏视频")
                                        .build()
                                        .report();
                                // Reported with the same full-screen-video label as the AdManager
                                // interstitial.
                                AdManager2.getInstance().loadInterstitial(posIdLong);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除广告条
     */
    public static void removeBanner(final String posId) {
        try {
            UnionSdkUtils.getInstance().getMainHandler()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Removal parses the id but reports no event; a bad id leaves the
                                // banner in place.
                                long posIdLong = Long.parseLong(posId);
                                AdManager2.getInstance().hideBanner(posIdLong);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示信息流广告
     */
    public static void showFeed(final String posId) {
        try {
            UnionSdkUtils.getInstance().getMainHandler()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A feed id that fails to parse skips both the event and
                                // loadInfoFlow.
                                long posIdLong = Long.parseLong(posId);
                                new EventReporter.EventBuilder("ad_request_all")
                                        .addParam("AdType", "信息流")
                                        .build()
                                        .report();
                                AdManager2.getInstance().loadInfoFlow(posIdLong);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示信息流广告，指定宽高
     *
     * @param width  广告加载区域宽度
     * @param height 广告加载区域高度
     * @param posId  广告posId
     */
    public static void showFeed(final String posId, final int width, final int height) {
        try {
            UnionSdkUtils.getInstance().getMainHandler()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                long posIdLong = Long.parseLong(posId);
                                new EventReporter.EventBuilder("ad_request_all")
                                        .addParam("AdType", "信息流")
                                        .build()
                                        .report();
                                // width and height pass through unchanged to AdManager2; only
                                // posId is converted.
                                AdManager2.getInstance().loadInfoFlowSized(posIdLong, width, height);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除信息流广告
     */
    public static void removeFeed(final String posId) {
        try {
            UnionSdkUtils.getInstance().getMainHandler()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A bad id throws here, before the hide call, and is only printed.
                                long posIdLong = Long.parseLong(posId);
                                // Removing a feed by id hides AdManager2's feed for
                                // that id.
                                AdManager2.getInstance().hideFeed(posIdLong);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////
    ///////// 隐 私 ////////
    ///////////////////////

    public static void showPrivacy() {
        // Shows the privacy screen unless acceptance is already stored; either way, once accepted,
        // the engine callback, the registered PrivacyCallback and initAfterPrivacy run in that
        // order.
        try {
            // Without an application context nothing happens and no callback fires, since the
            // activity start needs that context.
            if (EngineBridge.getAppContext() != null) {
                UnionSdkUtils.getInstance().getMainHandler()
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The stored flag defaults to false, so a first run always
                                    // reaches the privacy screen.
                                    boolean privacyAccept = PreferenceStore.getBoolean(PreferenceStore.privacyKey, false);
                                    if (!privacyAccept) {
                                        // PrivacyActivity gets privacyAcceptCallback under "cb"
                                        // and is started with NEW_TASK because the start uses the
                                        // application context.
                                        Intent intent = new Intent(EngineBridge.getAppContext(), PrivacyActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("cb", privacyAcceptCallback);
                                        EngineBridge.getAppContext()
                                                .startActivity(intent);
                                    } else {
                                        // Already accepted: the steps privacyAcceptCallback would
                                        // run are done directly, without writing the flag again.
                                        EngineBridge.sendCallback(CallbackNames.privacyAccept);
                                        if (privacyCallback != null) {
                                            privacyCallback.onPrivacyAccept();
                                        }
                                        UnionSdkUtils.getInstance().initAfterPrivacy();
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Static and Serializable so it can ride in the PrivacyActivity intent; it is the only place
     * in this class that stores acceptance.
     */
    private static PrivacyCallback2 privacyAcceptCallback = new PrivacyCallback2() {
        @Override
        public void onPrivacyAccepted() {
            // Stored first, so any later showPrivacy or isPrivacyAccept sees acceptance even if a
            // following step throws.
            PreferenceStore.putBoolean(PreferenceStore.privacyKey, true);
            EngineBridge.sendCallback(CallbackNames.privacyAccept);


            if (privacyCallback != null) {
                privacyCallback.onPrivacyAccept();
            }

            // initAfterPrivacy is the last step, after the engine and the registered callback have
            // been told.
            UnionSdkUtils.getInstance().initAfterPrivacy();
        }
    };


    /**
     * Each manager is null-checked first. AdManager2 only has its views cleared, and the
     * EngineBridge activity is cleared last.
     */
    public void release() {
        // The static builder, config, handler and privacy callback are left as they are, so later
        // posting calls still reach the same handler.
        if (AdManager.getInstance() != null) {
            AdManager.getInstance().release();
        }
        if (AdManager2.getInstance() != null) {
            AdManager2.getInstance().clearPlatformViews();
        }

        EngineBridge.clearActivity();
    }


    /**
     * Any exception from PreferenceStore is printed and treated the same as not accepted, so the
     * result is false on failure.
     */
    public static boolean isPrivacyAccept() {
        try {
            boolean privacyAccept = PreferenceStore.getBoolean(PreferenceStore.privacyKey, false);
            if (privacyAccept) {
                return true;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return false;
    }

    /**
     * Replaces any earlier callback, and null clears it; it must be registered before acceptance
     * is processed to receive onPrivacyAccept.
     */
    public static void registerCallback(PrivacyCallback callback) {
        privacyCallback = callback;
    }


    ////////////////////////
    /////////友盟//////////
    ////////////////////////
    public static void UMEvent(String eventName, String str) {
        // Reports a named event with optional parameters given as a JSON object string; any
        // failure is printed and the event is dropped.
        try {
            // TextUtils.isEmpty is true for both null and "", so either one reports the event with
            // no parameters.
            if (TextUtils.isEmpty(str)) {
                new EventReporter.EventBuilder(eventName).build().report();
            } else {
                Gson gson = new Gson();
                // Parsing into a raw HashMap makes Gson turn JSON numbers into Double, so
                // '{"level":3}' arrives as level 3.0; malformed JSON throws and nothing is
                // reported.
                HashMap<String, Object> hashMap = gson.fromJson(str, HashMap.class);
                new EventReporter.EventBuilder(eventName).setParams(hashMap).build().report();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
