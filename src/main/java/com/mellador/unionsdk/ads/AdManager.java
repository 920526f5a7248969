/*
 * Picks which ad network, gdt or csj, serves each banner, splash, interstitial and reward video
 * request, using a per-game config and a list of plans fetched from fixed URLs, with cached copies
 * used when fetching fails. init builds the singleton. The constructor installs the default
 * logger, sets up AdManager2, loads the config, creates one AdController per network whose app id
 * is set, and precomputes the current plan's ordering. Each show method calls pickPlatform, which
 * follows the plan type and then falls back to rotation or alternation, before calling the chosen
 * controller. The posId overloads hand the call to AdManager2 when the game config has multiPos
 * set to 1.
 */
package com.mellador.unionsdk.ads;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.adlistener.AdController;
import com.mellador.unionsdk.adlistener.ShowListener;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.Plan;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.stats.CallbackNames;
import com.mellador.unionsdk.stats.EngineBridge;
import com.mellador.unionsdk.stats.Logger;
import com.mellador.unionsdk.stats.NetworkClient;
import com.mellador.unionsdk.stats.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AdManager {
    private static String TAG = AdManager.class.getName();
    private static AdManager instance;
    private boolean initialized = false;
    private AdController csjAd;
    private AdController gdtAd;
    private String gameCode;
    private Game game;
    private List<Plan> plans;
    private Plan currentPlan;
    /**
     * Both controllers get this recorder; it stores the show time in whole seconds for the ad
     * type, and pickPlatform's type-2 path compares that time against the last platform's
     * repellingTime.
     */
    private AdManager.ShowRecorder showRecorder = new AdManager.ShowRecorder() {
        @Override
        public void recordShow(AdType adType) {
            lastShowTime.put(adType, System.currentTimeMillis() / 1000L);
        }
    };
    /**
     * Per ad type, every Platform the type-2 path has picked, appended in pick order;
     * countPlatformUsage counts these entries to enforce each platform's limit.
     */
    private HashMap<AdType, LinkedList<Platform>> platformHistory = new HashMap<>();
    /**
     * Per ad type, the index into currentPlan.platforms of the last type-2 pick; the
     * repelling-time search starts just after it.
     */
    private HashMap<AdType, Integer> platformIndex = new HashMap<>();
    /**
     * Shared by all ad types and used only when there are no plan platforms, to alternate
     * networks.
     */
    private AdPlatform lastPlatform;
    private HashMap<AdType, Long> lastShowTime = new HashMap<>();
    /**
     * Type-1 pick queues, one copy per ad type, so each type consumes its own queue.
     */
    private HashMap<AdType, LinkedList<AdPlatform>> sortedPlatforms = new HashMap<>();
    /**
     * Per ad type, the fallback rotation position once a plan has nothing left to give.
     */
    private HashMap<AdType, Integer> rotationIndex = new HashMap<>();
    /**
     * Static, so one listener serves every instance; the constructor installs defaultLogger only
     * when this is still null, so a listener set before init is kept.
     */
    public static AdManager.AdLogListener logger;
    private AdManager.AdLogListener defaultLogger = new AdManager.AdLogListener() {
        @Override
        public void onInterval(AdType adType, long l) {
            Logger.logMessage(TAG, "类型：" + adType.name() + "\t\t间隔：" + l + "s" + "\n");
        }

        @Override
        public void onRepelled(AdType adType, String s, int i) {
            Logger.logMessage(TAG, "类型：" + adType.name() + "\t\t平台：" + s + "\t\t次数：" + i + "\n");

        }

        @Override
        public void onPlan(Plan plan) {
            Logger.logMessage(TAG, "方案名：" + plan.name + "\n方案类型：" + ((plan.planType==1)?"按设定顺序":"按平台顺序") + "\n方案备注：" + plan.comment);
            // Type-1 plans log each platform's sort string; type-2 plans log repelling time and
            // limit instead.
            if(plan.planType==1){
                String str="";
                for(Platform platform:plan.platforms){
                    str+=(platform.name+"："+platform.sort)+"\n";
                }
                Logger.logMessage(TAG, str);
            }else if(plan.planType==2){
                String str="";
                for(Platform platform:plan.platforms){
                    str+=("平台："+platform.name+"\t\t互斥时间："+platform.repellingTime+"s\t\t次数上限："+platform.limit+"\n");
                }
                Logger.logMessage(TAG, str);
            }


        }

        @Override
        public void onPlatformChosen(AdType adType, AdPlatform adPlatform) {
            // Any platform whose name is not csj, mtg included, gets the second label.
            Logger.logMessage(TAG, "类型：" + adType.name()+"\t\t\t\t平台：" +(adPlatform.name().equals("csj")?"穿山甲\n":"广点通\n"));
        }

        @Override
        public void onPlanEnd() {
            Logger.logMessage(TAG, "方案结束\n");
        }
        @Override
        public void onPosInfo(Game game) {
            // Only positions with non-null hierarchies are logged, one line per platform in each
            // hierarchy level.
            for(Game.PosInfo posInfo:game.posInfo){
                if(posInfo.hierarchies!=null){
                    Logger.logMessage("广告位置信息","名称:"+posInfo.posName+",方案名:"+posInfo.planStr+",位置广告类型:"+posInfo.posTypeStr);
                    for(List<Platform> platformList:posInfo.hierarchies){
                        for(Platform platform:platformList){
                            Logger.logMessage("详细信息","层级："+platform.hierarchy+",平台："+platform.name+",广告位ID："+platform.posId+",广告位名称："+platform.posName);
                        }
                    }
                }
            }
        }

        @Override
        public void onLog(String s) {
            Logger.logMessage("AdvUtils",s);
        }
    };


    /**
     * Only the first call builds an instance; later calls are ignored even with a different
     * builder. The SDK app id becomes the game code used in the config URL.
     */
    public static void init(Context context, UnionSdkUtils.Builder builder) {
        if (instance == null) {
            instance = new AdManager(context, builder.getUnionSdkAppId(), builder);
        }
    }

    /**
     * Returns null before init and after release.
     */
    public static AdManager getInstance() {
        return instance;
    }
    /**
     * Only clears the static reference; a later init builds a new instance and loads the config
     * again, while callers holding the old instance keep using it.
     */
    public void release(){
        instance=null;
    }

    private String getConfigUrl() {
        return "https://sdk-config.example/union_sdk/pro/game/" + gameCode + ".json";
    }

    private String getPlansUrl() {
        return "https://sdk-config.example/union_sdk/pro/union_ad_plans.json";
    }

    /**
     * Returns the name of the last running process whose pid matches this one, or null when none
     * matches or the lookup throws.
     */
    private String getProcessName(Context context) {
        String currentProcName = null;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    currentProcName = appProcess.processName;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return currentProcName;
    }

    /**
     * Each successful fetch overwrites its own cache separately. The callback gets both fresh
     * bodies only when both fetches succeed; otherwise it gets both cached values if both caches
     * are non-empty. For example, a fresh game config and a failed plans fetch give the new game
     * with the older cached plans. If neither case holds, the callback never runs and initialized
     * stays false.
     */
    private void loadConfig(final AdManager.ConfigCallback callback) {
        // game
        String gameResult = NetworkClient.getInstance().fetch(this.getConfigUrl());
        if (!TextUtils.isEmpty(gameResult)) {
            PreferenceStore.putString(PreferenceStore.configCache, gameResult);
        }

        // plan
        String planResult = NetworkClient.getInstance().fetch(this.getPlansUrl());
        if (!TextUtils.isEmpty(planResult)) {
            PreferenceStore.putString(PreferenceStore.plansCache, planResult);
        }

        if (!TextUtils.isEmpty(gameResult) && !TextUtils.isEmpty(planResult)) {
            callback.onConfigLoaded(gameResult, planResult);
        } else if (!TextUtils.isEmpty(PreferenceStore.getString(PreferenceStore.configCache, "")) && !TextUtils.isEmpty(PreferenceStore.getString(PreferenceStore.plansCache, ""))) {
            callback.onConfigLoaded(PreferenceStore.getString(PreferenceStore.configCache, ""), PreferenceStore.getString(PreferenceStore.plansCache, ""));
        }

    }

    private AdManager(final Context context, String gameCode, final UnionSdkUtils.Builder builder) {
        if (logger == null) {
            setLogger(this.defaultLogger);
        }

        // 多广告位
        AdManager2.getInstance().setupPlatforms(context, builder);

        if (!TextUtils.isEmpty(gameCode)) {
            this.gameCode = gameCode;
            this.loadConfig(new AdManager.ConfigCallback() {
                @Override
                public void onConfigLoaded(String gameResult, String planResult) {
                    try {
                        Gson gson = new Gson();
                        if (TextUtils.isEmpty(gameResult) && !TextUtils.isEmpty(planResult)) {
                            return;
                        }
                        // Malformed JSON here, or a plans body that is not a JSON array below,
                        // throws; the catch at the end swallows it, so no success callback is
                        // sent.
                        game = gson.fromJson(gameResult, Game.class);
                        plans = new ArrayList();

                        for (Iterator<JsonElement> iterator = (new JsonParser()).parse(planResult).getAsJsonArray().iterator(); iterator.hasNext(); ) {
                            JsonElement item = iterator.next();
                            plans.add(gson.fromJson(item, Plan.class));
                        }

                        // With a null game or an empty plan list neither branch runs, yet the
                        // success log and engine callback below still fire with initialized false.
                        if (game != null && plans != null && plans.size() > 0) {
                            // Any multiPos value other than 0 or 1 also falls through to the
                            // success callback without creating controllers or setting
                            // initialized.
                            if (game.multiPos == 0) {
                                if (!TextUtils.isEmpty(builder.gdtAppId)) {
                                    // A controller is created only when its app id is set; a null
                                    // controller makes show calls for that network do nothing.
                                    gdtAd = new AdProvider(context, builder.gdtAppId, builder.gdtSplash, builder.gdtBanner, builder.gdtInterstitial, builder.gdtRewardVideo, showRecorder);
                                    ((BaseAdManager) gdtAd).initContainers();
                                }

                                if (!TextUtils.isEmpty(builder.csjAppId)) {
                                    csjAd = new PangleAdLoader(context, builder.csjAppId, builder.csjAppName, builder.csjBanner, builder.csjSplash, builder.csjInterstitial, builder.csjRewardVideo, builder.csjFeed, showRecorder);
                                    ((BaseAdManager) csjAd).initContainers();
                                }

                                // Takes the first plan whose id equals the game's planId.
                                for (Plan plan : plans) {
                                    if (plan.id == game.planId) {
                                        currentPlan = plan;
                                        break;
                                    }
                                }
                                // A planId that matches no plan leaves currentPlan null, and every
                                // pick then falls back to alternating the networks.
                                if (currentPlan != null) {
                                    logger.onPlan(currentPlan);
                                }

                                // Builds one pick order from the 1-based positions in each
                                // platform's sort string. With gdt sort "1,3" and csj sort "2":
                                // "1" gives [gdt], "3" is clamped from index 2 to 1 giving [gdt,
                                // gdt], and csj "2" goes in at index 1, giving [gdt, csj, gdt].
                                if (currentPlan != null && currentPlan.planType == 1) {
                                    final LinkedList<AdPlatform> sortedPlatforms = new LinkedList();
                                    for (Platform platform : currentPlan.platforms) {
                                        if (platform == null || platform.sort == null) {
                                            continue;
                                        }
                                        // Platforms whose type matches neither network code are
                                        // skipped.
                                        if (platform.type == AdPlatform.gdt.getCode()) {
                                            String[] sort = platform.sort.split(",");
                                            if (sort.length > 0) {
                                                for (int i = 0; i < sort.length; i++) {
                                                    insertAtPosition(sortedPlatforms, sort[i], AdPlatform.gdt);
                                                }
                                            }
                                        } else if (platform.type == AdPlatform.csj.getCode()) {
                                            String[] sort = platform.sort.split(",");
                                            if (sort.length > 0) {
                                                for (int i = 0; i < sort.length; i++) {
                                                    insertAtPosition(sortedPlatforms, sort[i], AdPlatform.csj);
                                                }
                                            }
                                        }
                                    }

                                    // Each ad type gets its own copy, so each one receives the
                                    // full sequence once before falling back.
                                    AdManager.this.sortedPlatforms.put(AdType.banner, new LinkedList<>(sortedPlatforms));
                                    AdManager.this.sortedPlatforms.put(AdType.splash, new LinkedList<>(sortedPlatforms));
                                    AdManager.this.sortedPlatforms.put(AdType.interstitial, new LinkedList<>(sortedPlatforms));
                                    AdManager.this.sortedPlatforms.put(AdType.rewardVideo, new LinkedList<>(sortedPlatforms));
                                    AdManager.this.sortedPlatforms.put(AdType.feed, new LinkedList<>(sortedPlatforms));
                                }
                                // Set even when no controller was created because both app ids
                                // were empty.
                                initialized = true;

                            } else if (game.multiPos == 1) {
                                // AdManager2 takes over the game and plans; returning here skips
                                // the success log and engine callback in this method.
                                AdManager2.getInstance().init(context, game, plans);
                                initialized = true;
                                return;
                            }

                        }

                        Logger.logMessage(TAG, "初始化完成");
                        EngineBridge.sendCallback(CallbackNames.unionSdkInitSuccess);
                    } catch (Exception exception) {
                        // Any parse or setup failure is printed and swallowed; no success callback
                        // is sent.
                        exception.printStackTrace();
                    }
                }
            });
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Converts a 1-based position to an index and clamps it to the range 0 to size, so
     * out-of-range positions go to the ends. Entries that fail to parse, such as " 2" with a
     * leading space, are skipped.
     */
    private static void insertAtPosition(LinkedList<AdPlatform> list, String position, AdPlatform adPlatform) {
        int index;
        try {
            index = Integer.parseInt(position) - 1;
        } catch (NumberFormatException e) {
            return;
        }
        if (index < 0) {
            index = 0;
        } else if (index > list.size()) {
            index = list.size();
        }
        list.add(index, adPlatform);
    }

    private boolean hasPlanPlatforms() {
        return currentPlan != null && currentPlan.platforms != null && !currentPlan.platforms.isEmpty();
    }

    /**
     * Type 1 takes the head of the ad type's queue until it is empty. Type 2 rotates through plan
     * platforms under repelling time and per-network limits. Every other case goes to
     * pickFallbackPlatform.
     */
    private AdPlatform pickPlatform(AdType adType) {
        if (!hasPlanPlatforms()) {
            return this.pickFallbackPlatform(adType);
        }
        if (currentPlan.planType == 1) {
            if (sortedPlatforms.get(adType) == null || sortedPlatforms.get(adType).size() == 0) {
                return this.pickFallbackPlatform(adType);
            }
            AdPlatform adPlatform = sortedPlatforms.get(adType).getFirst();
            sortedPlatforms.get(adType).removeFirst();
            return adPlatform;
        } else if (currentPlan.planType == 2) {
            AdPlatform adPlatform;
            // The first type-2 request for an ad type always takes the first plan platform,
            // without checking its limit, and starts its history.
            if (!platformHistory.containsKey(adType)) {
                Platform platform = currentPlan.platforms.get(0);
                // Type code 1 maps to gdt; any other code maps to csj.
                adPlatform = currentPlan.platforms.get(0).type == 1 ? AdPlatform.gdt : AdPlatform.csj;
                LinkedList<Platform> plats = new LinkedList<>();
                plats.addLast(platform);
                platformHistory.put(adType, plats);
                lastShowTime.put(adType, System.currentTimeMillis() / 1000L);
                platformIndex.put(adType, 0);
                return adPlatform;
            }
            LinkedList<Platform> platforms = platformHistory.get(adType);
            int index = platformIndex.get(adType);
            // Shadows the field; the repelling time comes from the platform picked most recently
            // for this ad type.
            Platform lastPlatform = platforms.getLast();
            long lastTime;
            if (lastShowTime.containsKey(adType)) {
                lastTime = lastShowTime.get(adType);
            } else {
                lastTime = 0;
            }
            // Example: last show at 1000 s and now 1030 s gives 30, which is under a repellingTime
            // of 60, so the search moves on to the next platforms.
            long interval = (System.currentTimeMillis() / 1000L) - lastTime;
            if (logger != null) logger.onInterval(adType, interval);
            if (interval < lastPlatform.repellingTime) {
                // Within the repelling time: try the next platforms in turn, wrapping around
                index++;
                if (index >= currentPlan.platforms.size()) {
                    index = 0;
                }
                // The scan wraps and stops on returning to the start index. Limits are checked
                // against how many times that network type appears in the history, so two plan
                // entries of the same type share one count. Example: plan [gdt limit 2, csj limit
                // 1], history [gdt, csj], index 1: the scan reaches 0, gdt has count 1 < 2, so gdt
                // is picked and the index becomes 0.
                while (index != platformIndex.get(adType)) {
                    Platform platform = currentPlan.platforms.get(index);
                    if (countPlatformUsage(platform, platforms) >= platform.limit) {
                        if (logger != null) logger.onRepelled(adType, platform.name, countPlatformUsage(platform, platforms));
                        index++;
                        if (index >= currentPlan.platforms.size()) {
                            index = 0;
                        }
                        continue;
                    }
                    adPlatform = platform.type == 1 ? AdPlatform.gdt : AdPlatform.csj;
                    platforms.add(platform);
                    platformHistory.put(adType, platforms);
                    platformIndex.put(adType, index);
                    lastShowTime.put(adType, System.currentTimeMillis() / 1000L);
                    return adPlatform;
                }
                // The loop exits only by returning or by reaching the start index, so this checks
                // the last-picked platform itself as the final choice.
                if (index == platformIndex.get(adType)) {
                    Platform platform = currentPlan.platforms.get(index);
                    if (countPlatformUsage(platform, platforms) < platform.limit) {
                        adPlatform = platform.type == 1 ? AdPlatform.gdt : AdPlatform.csj;
                        platforms.add(platform);
                        platformHistory.put(adType, platforms);
                        platformIndex.put(adType, index);
                        lastShowTime.put(adType, System.currentTimeMillis() / 1000L);
                        return adPlatform;
                    } else {
                        if (logger != null) logger.onRepelled(adType, platform.name, countPlatformUsage(platform, platforms));
                    }
                }
            } else {
                // Outside the repelling window the scan always restarts from the first plan
                // platform and takes the first one under its limit.
                for (int i = 0; i < currentPlan.platforms.size(); i++) {
                    Platform platform = currentPlan.platforms.get(i);
                    if (countPlatformUsage(platform, platforms) < platform.limit) {
                        adPlatform = platform.type == 1 ? AdPlatform.gdt : AdPlatform.csj;
                        platforms.add(platform);
                        platformHistory.put(adType, platforms);
                        platformIndex.put(adType, i);
                        lastShowTime.put(adType, System.currentTimeMillis() / 1000L);
                        return adPlatform;
                    } else {
                        if (logger != null) logger.onRepelled(adType, platform.name, countPlatformUsage(platform, platforms));
                    }
                }
            }
        }
        // Reached when every type-2 candidate is at its limit, or when the planType is neither 1
        // nor 2.
        return this.pickFallbackPlatform(adType);
    }

    /**
     * Matches on network type, not on the Platform instance.
     */
    private int countPlatformUsage(Platform platform, List<Platform> platforms) {
        int count = 0;

        for (Platform p : platforms) {
            if (p.type == platform.type) {
                count++;
            }
        }

        return count;
    }

    /**
     * Without plan platforms this alternates csj, gdt, csj, and so on, across all ad types. With a
     * plan, it logs plan end on every call and cycles through the plan's platforms per ad type,
     * ignoring limits: with 3 platforms the indices go 0, 1, 2, 0.
     */
    private AdPlatform pickFallbackPlatform(AdType adType) {
        if (!hasPlanPlatforms()) {
            this.lastPlatform = this.lastPlatform != null && this.lastPlatform == AdPlatform.csj ? AdPlatform.gdt : AdPlatform.csj;
            return this.lastPlatform;
        } else {
            if (logger != null) logger.onPlanEnd();
            if (this.rotationIndex.containsKey(adType)) {
                int index = (this.rotationIndex.get(adType)) + 1;
                if (index >= AdManager.this.currentPlan.platforms.size()) {
                    index = 0;
                }

                AdPlatform adPlatform = AdManager.this.currentPlan.platforms.get(index).type == 1 ? AdPlatform.gdt : AdPlatform.csj;
                this.rotationIndex.put(adType, index);
                return adPlatform;
            } else {
                AdPlatform adPlatform = AdManager.this.currentPlan.platforms.get(0).type == 1 ? AdPlatform.gdt : AdPlatform.csj;
                this.rotationIndex.put(adType, 0);
                return adPlatform;
            }
        }
    }

    /**
     * The pick and its state changes happen even when the chosen controller is null, so a pick can
     * be used up with no ad shown. Before the config loads, currentPlan is null and this
     * alternates networks.
     */
    public void showBanner() {
        AdPlatform adPlatform = this.pickPlatform(AdType.banner);
        Logger.logMessage(TAG, "banner show, platform：" + adPlatform.name());
        this.reportPlatform(AdType.banner, adPlatform);
        if (adPlatform == AdPlatform.csj && csjAd != null) {
            csjAd.showBanner(null);
        } else if (adPlatform == AdPlatform.gdt && gdtAd != null) {
            gdtAd.showBanner(null);
        }

    }

    public void showSplash() {
        AdPlatform adPlatform = this.pickPlatform(AdType.splash);
        Logger.logMessage(TAG, "splash show, platform：" + adPlatform.name());
        this.reportPlatform(AdType.splash, adPlatform);
        if (adPlatform == AdPlatform.csj && csjAd != null) {
            csjAd.showSplash(null);
        } else if (adPlatform == AdPlatform.gdt && gdtAd != null) {
            gdtAd.showSplash(null);
        }

    }

    public void showRewardVideo() {
        AdPlatform adPlatform = this.pickPlatform(AdType.rewardVideo);
        Logger.logMessage(TAG, "rewardVideo show, platform：" + adPlatform.name());
        this.reportPlatform(AdType.rewardVideo, adPlatform);
        if (adPlatform == AdPlatform.csj && csjAd != null) {
            csjAd.showRewardVideo(null);
        } else if (adPlatform == AdPlatform.gdt && gdtAd != null) {
            gdtAd.showRewardVideo(null);
        }

    }

    public void showInterstitial() {
        AdPlatform adPlatform = this.pickPlatform(AdType.interstitial);
        Logger.logMessage(TAG, "interstitial show, platform：" + adPlatform.name());
        this.reportPlatform(AdType.interstitial, adPlatform);
        if (adPlatform == AdPlatform.csj && csjAd != null) {
            csjAd.showInterstitial(null);
        } else if (adPlatform == AdPlatform.gdt && gdtAd != null) {
            gdtAd.showInterstitial(null);
        }

    }

    /**
     * Removes the banner from both controllers, whichever network showed it.
     */
    public void removeBanner() {
        if (this.csjAd != null) {
            this.csjAd.removeBanner();
        }

        if (this.gdtAd != null) {
            this.gdtAd.removeBanner();
        }

    }

    /**
     * Feed ads go only to csj and skip platform picking, so plans do not affect them.
     */
    public void showFeed() {
        if (this.csjAd != null) {
            csjAd.showFeed(null, 0, 0);
        }

    }

    public void showFeed(int x, int y) {
        if (this.csjAd != null) {
            csjAd.showFeed(null, x, y);
        }

    }

    public void removeFeed() {
        if (this.csjAd != null) {
            this.csjAd.removeFeed();
        }

    }

    // 分开方法
    public void showBanner(long posId) {
        // With multiPos == 1 the call goes to AdManager2 with the position id. Otherwise, including
        // before the config has loaded, this acts like the matching method without the position
        // id.
        if (game != null && game.multiPos == 1) {
            AdManager2.getInstance().loadBanner(posId);
        } else {
            AdPlatform adPlatform = this.pickPlatform(AdType.banner);
            Logger.logMessage(TAG, "banner show, platform：" + adPlatform.name());
            this.reportPlatform(AdType.banner, adPlatform);
            if (adPlatform == AdPlatform.csj && csjAd != null) {
                csjAd.showBanner(null);
            } else if (adPlatform == AdPlatform.gdt && gdtAd != null) {
                gdtAd.showBanner(null);
            }
        }
    }

    public void showSplash(long posId) {
        if (game != null && game.multiPos == 1) {
            AdManager2.getInstance().loadSplash(posId);
        } else {
            AdPlatform adPlatform = this.pickPlatform(AdType.splash);
            Logger.logMessage(TAG, "splash show, platform：" + adPlatform.name());
            this.reportPlatform(AdType.splash, adPlatform);
            if (adPlatform == AdPlatform.csj && csjAd != null) {
                csjAd.showSplash(null);
            } else if (adPlatform == AdPlatform.gdt && gdtAd != null) {
                gdtAd.showSplash(null);
            }
        }
    }

    public void showRewardVideo(long posId) {
        if (game != null && game.multiPos == 1) {
            AdManager2.getInstance().loadRewardVideo(posId);
        } else {
            AdPlatform adPlatform = this.pickPlatform(AdType.rewardVideo);
            Logger.logMessage(TAG, "rewardVideo show, platform：" + adPlatform.name());
            this.reportPlatform(AdType.rewardVideo, adPlatform);
            if (adPlatform == AdPlatform.csj && csjAd != null) {
                csjAd.showRewardVideo(null);
            } else if (adPlatform == AdPlatform.gdt && gdtAd != null) {
                gdtAd.showRewardVideo(null);
            }
        }
    }

    public void showInterstitial(long posId) {
        if (game != null && game.multiPos == 1) {
            AdManager2.getInstance().loadInterstitial(posId);
        } else {
            AdPlatform adPlatform = this.pickPlatform(AdType.interstitial);
            Logger.logMessage(TAG, "interstitial show, platform：" + adPlatform.name());
            this.reportPlatform(AdType.interstitial, adPlatform);
            if (adPlatform == AdPlatform.csj && csjAd != null) {
                csjAd.showInterstitial(null);
            } else if (adPlatform == AdPlatform.gdt && gdtAd != null) {
                gdtAd.showInterstitial(null);
            }
        }
    }

    /**
     * Sends the hide to AdManager2 when multiPos is 1; otherwise removes the banner from both
     * controllers.
     */
    public void removeBanner(long posId) {
        if (game != null && game.multiPos == 1) {
            AdManager2.getInstance().hideBanner(posId);
        } else {
            if (this.csjAd != null) {
                this.csjAd.removeBanner();
            }

            if (this.gdtAd != null) {
                this.gdtAd.removeBanner();
            }
        }
    }

    /**
     * Without multiPos 1, this shows a csj feed at width and height 0, like showFeed().
     */
    public void showFeed(long posId) {
        if (game != null && game.multiPos == 1) {
            AdManager2.getInstance().loadInfoFlow(posId);
        } else {
            if (this.csjAd != null) {
                this.csjAd.showFeed(null, 0, 0);
            }
        }
    }

    /**
     * The width and height go through unchanged on both paths.
     */
    public void showFeed(long posId, int width, int height) {
        if (game != null && game.multiPos == 1) {
            AdManager2.getInstance().loadInfoFlowSized(posId, width, height);
        } else {
            if (this.csjAd != null) {
                this.csjAd.showFeed(null, width, height);
            }
        }
    }

    public void removeFeed(long posId) {
        if (game != null && game.multiPos == 1) {
            AdManager2.getInstance().hideFeed(posId);
        } else {
            if (this.csjAd != null) {
                this.csjAd.removeFeed();
            }
        }
    }


    /**
     * Only logs the choice; it neither changes state nor shows anything.
     */
    private void reportPlatform(AdType adType, AdPlatform adPlatform) {
        if (logger != null) {
            logger.onPlatformChosen(adType, adPlatform);
        }
    }

    /**
     * Replaces the static listener used by every log call in this class, including the default one
     * set at construction.
     */
    public static void setLogger(AdManager.AdLogListener logger) {
        AdManager.logger = logger;
    }

    /**
     * Codes are compared with Platform.type from the config; the pick methods only ever return gdt
     * or csj.
     */
    public enum AdPlatform {
        gdt(1),
        csj(2),
        mtg(3);

        private final int adCode;

        AdPlatform(final int adCode) {
            this.adCode = adCode;
        }

        public int getCode() {
            return adCode;
        }
    }

    /**
     * Used as keys in all per-ad-type maps; the codes are carried with each value.
     */
    public enum AdType {
        banner(4),
        splash(3),
        interstitial(2),
        rewardVideo(1),
        feed(5);

        private final int adCode;

        AdType(final int adCode) {
            this.adCode = adCode;
        }

        public int getCode() {
            return adCode;
        }
    }

    /**
     * Called by loadConfig with the game config body and the plans body, either both freshly
     * fetched or both cached.
     */
    private interface ConfigCallback {
        void onConfigLoaded(String game, String plans);
    }

    /**
     * Given to each AdController so the show time it reports feeds into the repelling-time checks.
     */
    public interface ShowRecorder {
        void recordShow(AdType adType);
    }

    /**
     * Receives pick-timing, repelling, plan, chosen-platform and position details; defaultLogger
     * writes all of them to Logger.
     */
    public interface AdLogListener {
        void onInterval(AdType adType, long l);
        void onRepelled(AdType adType, String s, int i);
        void onPlan(Plan plan);
        void onPlatformChosen(AdType adType, AdPlatform adPlatform);
        void onPlanEnd();
        void onPosInfo(Game game);
        void onLog(String s);
    }
}
