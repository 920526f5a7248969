/*
 * Loads ads for one placement in tiers: each tier's platforms are requested together on a private
 * handler thread, and the loader moves to the next tier when every request in the batch fails, or
 * when 2000 ms pass with no success. After the configured tiers it tries each platform from
 * AdManager2's flat list for this ad type one at a time, then calls loadFallback, which may retry
 * once or start another round depending on the weight from totalWeight. Load callbacks feed back
 * into the same batch state (loadedIds, loadResults, running and the indices), and each new batch
 * replaces the previous one's bookkeeping. Splash placements never start loading here, and banners
 * skip gdt and mtg platforms that have failed three or more times.
 */
package com.mellador.unionsdk.ads;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.stats.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HierarchicalAdLoader extends AdLoadAdapter {

    /**
     * Message code for a batch load; handleMessage ignores any other what.
     */
    private final static int msgLoad = 10001;
    /**
     * Tiers, tried in list order; each inner list is requested as one batch.
     */
    private List<List<Platform>> hierarchies;

    private Game.PosInfo posInfo;
    private int posType;
    private String tag = getClass().getName();
    /**
     * Index of the next tier to send; once it reaches hierarchies.size(), loadNext switches to the
     * flat list.
     */
    private int hierarchyIndex;
    private LoadHandler handler;
    /**
     * Outcome per posId for the current batch, filled by the load callbacks and cleared when a new
     * batch starts.
     */
    private HashMap<String, Boolean> loadResults = new HashMap<>();
    /**
     * posIds of the current batch; callbacks for ids not in it do not affect the batch outcome.
     */
    private List<String> loadedIds = new ArrayList<>();
    private int timeoutMs = 2000;
    /**
     * True while the current batch has no success; a success sets it false, so neither the timeout
     * nor allFailed advances further.
     */
    private boolean running = true;
    /**
     * Set once the tiers and the flat list are used up; it blocks loadNext until loadFallback or
     * onComplete clears it.
     */
    private boolean exhausted = false;
    /**
     * Rounds started; the constructor makes it 1, and onComplete sets it to weight+1.
     */
    private int round = 0;
    /**
     * Weight when the latest round or retry began; loadFallback compares it with the current
     * weight to see whether anything was added since.
     */
    private int lastFilled = 0;
    /**
     * Reset to 0 whenever a new round starts, so each round gets at most maxRetries restarts.
     */
    private int retries = 0;
    private int maxRetries = 1;
    /**
     * Cap for both round and weight: 2 by default, 1 for banner and feed.
     */
    private int roundLimit = 2;
    /**
     * Position in AdManager2's flat platform list once the tiers are used up.
     */
    private int flatIndex;
    /**
     * Runs on the handler thread timeoutMs after a batch starts, and advances only if no success
     * has arrived.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (running) {
                loadNext();
            }
        }
    };

    /**
     * Splash placements and null or empty tier lists get no handler thread and start nothing;
     * otherwise the first tier is queued at once, so loading begins on construction with round 1
     * and hierarchyIndex 1.
     */
    public HierarchicalAdLoader(Game.PosInfo posInfo) {
        if (posInfo != null) {
            this.posType = posInfo.posType;
            this.hierarchies = posInfo.hierarchies;
            this.posInfo = posInfo;
            if (posInfo.posType == AdManager.AdType.banner.getCode() || posInfo.posType == AdManager.AdType.feed.getCode()) {
                roundLimit = 1;
            }
            if (posInfo.posType != AdManager.AdType.splash.getCode() && hierarchies != null && hierarchies.size() > 0) {
                HandlerThread handlerThread = new HandlerThread(getClass().getName() + this.hashCode());
                handlerThread.start();
                this.handler = new LoadHandler(handlerThread.getLooper());
                lastFilled = 0;
                round++;
                List<Platform> platforms = this.hierarchies.get(this.hierarchyIndex);
                Message message = handler.obtainMessage();
                message.what = this.msgLoad;
                message.obj = platforms;
                handler.sendMessage(message);
                this.hierarchyIndex++;
            }
        }

    }

    /**
     * Runs on the handler thread. An empty list does nothing and leaves running and the timer as
     * they were; otherwise the timeout is reset first and the batch bookkeeping is replaced, so
     * callbacks for ids outside the new batch no longer count.
     */
    private void loadPlatforms(List<Platform> platforms) {
        if (platforms.size() > 0) {
            running = true;
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, timeoutMs);
            loadedIds.clear();
            loadResults.clear();

            // Ids are recorded before any request goes out, so a callback that arrives while the
            // loop below is still running already finds its id.
            for (Platform platform : platforms) {
                recordId(platform.posId);
            }
            for (Platform platform : platforms) {
                // Banners go through loadBannerOnPlatform with the whole Platform; other types
                // pass its type, posId and posName. This loader is the listener in both cases.
                if (posInfo.posType == AdManager.AdType.banner.getCode()) {
                    AdManager2.getInstance().loadBannerOnPlatform(platform.type, posType, platform, this);
                } else {
                    AdManager2.getInstance().loadPlatformAd(platform.type, posType, platform.posId, platform.posName, this);
                }
            }
        }
    }

    /**
     * Picks the next batch. Example with tiers [[A,B],[C]] and flat list [A,B,C,D]: after the
     * constructor sends [A,B], successive calls send [C], then [A], [B], [C] and [D] singly, and
     * the call after that marks the loader exhausted and goes to loadFallback.
     */
    private void loadNext() {
        try {
            if (exhausted){
                return;
            }
            if (hierarchyIndex < hierarchies.size()) {
                exhausted = false;
                List<Platform> platforms = hierarchies.get(hierarchyIndex);
                // Banner gdt and mtg platforms with a failCount of 3 or more are dropped; a tier
                // left empty is skipped by advancing and recursing.
                if (posInfo.posType == AdManager.AdType.banner.getCode()) {
                    List<Platform> temp = new ArrayList<>();
                    for (Platform platform : platforms) {
                        if (platform.type == AdManager.AdPlatform.gdt.getCode() || platform.type == AdManager.AdPlatform.mtg.getCode()) {
                            if(platform.failCount<3) {
                                temp.add(platform);
                            }
                        } else {
                            temp.add(platform);
                        }
                    }
                    platforms = temp;
                }
                if (platforms.size() > 0) {
                    Message message = handler.obtainMessage();
                    message.what = this.msgLoad;
                    message.obj = platforms;
                    handler.sendMessage(message);
                    hierarchyIndex++;
                } else {
                    hierarchyIndex++;
                    loadNext();
                }
            }else{
                // The flat list is read afresh on each call, so flatIndex indexes whatever
                // AdManager2 returns at that moment.
                List<Platform> platforms = AdManager2.getInstance().getPlatforms(posType);
                if (flatIndex< platforms.size()){
                    Message message = handler.obtainMessage();
                    message.what = this.msgLoad;
                    List<Platform> temp = new ArrayList<>();
                    temp.add(platforms.get(flatIndex));
                    message.obj = temp;
                    handler.sendMessage(message);
                    flatIndex++;
                }else{
                    // Indices are reset here, but exhausted stays true unless loadFallback starts
                    // a retry or a new round.
                    exhausted = true;
                    hierarchyIndex  = 0;flatIndex = 0;
                    loadFallback();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void recordId(String id) {
        loadedIds.add(id);
    }

    /**
     * True only while running, and only when every id in the batch has a result and each of those
     * results is false; a single success or a single pending request keeps it false.
     */
    private boolean allFailed() {
        if (!running) {
            return false;
        }
        if (loadedIds.size() == loadResults.size()) {
            int count = 0;
            for (Map.Entry<String, Boolean> entry : loadResults.entrySet()) {
                if (!entry.getValue().booleanValue()) {
                    count++;
                }
            }
            if (count == loadResults.size()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores splash. When the weight is below roundLimit, starts a new round from the first tier
     * that still has candidates after the banner filter, with round set to weight+1; for example,
     * weight 0 gives round 1, and hierarchyIndex is set one past that tier's index.
     */
    @Override
    public void onComplete() {
        if (posInfo == null) {
            return;
        }
        if (posInfo.posType == AdManager.AdType.splash.getCode()){
            return;
        }
        int weight = totalWeight();
        if (weight < roundLimit) {
            for (List<Platform> platforms : posInfo.hierarchies) {
                List<Platform> candidates = platforms;
                if (posInfo.posType == AdManager.AdType.banner.getCode()) {
                    candidates = new ArrayList<>();
                    for (Platform platform : platforms) {
                        if (platform.type == AdManager.AdPlatform.gdt.getCode() || platform.type == AdManager.AdPlatform.mtg.getCode()) {
                            if(platform.failCount<3) {
                                candidates.add(platform);
                            }
                        } else {
                            candidates.add(platform);
                        }
                    }
                }
                if (candidates.size() > 0) {
                    lastFilled = weight;
                    round = weight+1;
                    retries = 0;
                    exhausted = false;
                    flatIndex = 0;
                    Message message = handler.obtainMessage();
                    message.what = this.msgLoad;
                    message.obj = candidates;
                    handler.sendMessage(message);
                    hierarchyIndex = posInfo.hierarchies.indexOf(platforms) + 1;
                    return;
                }
            }
        }
    }

    private boolean containsId(String id) {
        for (String loadedId : loadedIds) {
            if (id.equals(loadedId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums AdManager2.getPlatformCount over every tier platform, then over flat-list platforms
     * whose posId appears in no tier, so a flat-list platform that also sits in a tier is not
     * counted again. For banners, only csj platforms add to the sum.
     */
    private int totalWeight() {
        int weight = 0;
        List<String> ids = new ArrayList<>();
        for (List<Platform> platforms : hierarchies) {
            for (Platform pos : platforms) {
                ids.add(pos.posId);
                if (posInfo.posType == AdManager.AdType.banner.getCode()) {
                    if (pos.type == AdManager.AdPlatform.csj.getCode()) {
                        weight += AdManager2.getInstance().getPlatformCount(pos);
                    }
                } else {
                    weight += AdManager2.getInstance().getPlatformCount(pos);
                }
            }
        }
        //添加上其他的广告进行加权
        for (Platform platform : AdManager2.getInstance().getPlatforms(posType)) {
            boolean contained = false;
            for (String id : ids) {
                if (id.equals(platform.posId)) {
                    contained = true;
                    break;
                }
            }
            if (!contained) {
                if (posInfo.posType == AdManager.AdType.banner.getCode()) {
                    if (platform.type == AdManager.AdPlatform.csj.getCode()) {
                        weight += AdManager2.getInstance().getPlatformCount(platform);
                    }
                } else {
                    weight += AdManager2.getInstance().getPlatformCount(platform);
                }
            }
        }
        return weight;
    }

    /**
     * Called when the flat list runs out and after successes. If the weight is unchanged since
     * lastFilled and a retry is left, the whole sequence restarts from tier 0, unfiltered even for
     * banners. Otherwise, while both round and weight are below roundLimit, a new round starts
     * from the first tier with candidates. Example with roundLimit 2: a success that raises the
     * weight from 0 to 1 finds round 1 below 2, so round 2 begins with lastFilled 1; a later rise
     * to weight 2 sends nothing more.
     */
    private void loadFallback() {
        int weight = totalWeight();
        if (weight == lastFilled && retries < maxRetries) {
            retries++;
            lastFilled = weight;
            exhausted = false;
            hierarchyIndex = 0;flatIndex = 0;
            List<Platform> platforms = hierarchies.get(hierarchyIndex);
            Message message = handler.obtainMessage();
            message.what = this.msgLoad;
            message.obj = platforms;
            handler.sendMessage(message);
            hierarchyIndex++;
            return;
        }
        if (round < roundLimit && weight < roundLimit) {
            for (List<Platform> platforms : posInfo.hierarchies) {
                List<Platform> candidates = platforms;
                if (posInfo.posType == AdManager.AdType.banner.getCode()) {
                    candidates = new ArrayList<>();
                    for (Platform platform : platforms) {
                        if (platform.type == AdManager.AdPlatform.gdt.getCode() || platform.type == AdManager.AdPlatform.mtg.getCode()) {
                            if(platform.failCount<3) {
                                candidates.add(platform);
                            }
                        } else {
                            candidates.add(platform);
                        }
                    }
                }
                if (candidates.size() > 0) {
                    lastFilled = weight;
                    round++;
                    retries = 0;
                    exhausted = false;
                    flatIndex = 0;
                    Message message = handler.obtainMessage();
                    message.what = this.msgLoad;
                    message.obj = candidates;
                    handler.sendMessage(message);
                    hierarchyIndex = posInfo.hierarchies.indexOf(platforms) + 1;
                    return;
                }
            }
        }
    }

    /**
     * Returns true regardless, unlike the base adapter's flag.
     */
    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * A success for an id in the current batch stops that batch. Non-banner types then let
     * loadFallback decide whether to fill another round; banners continue only from
     * onPlatformLoaded.
     */
    @Override
    public void onLoaded(String posId, String posName) {
        Logger.logMessage(tag,posInfo.posName+",加载成功,id:"+posId+",name:"+posName);
        if (containsId(posId)) {
            loadResults.put(posId, true);
            running = false;
        }
        if (posInfo.posType != AdManager.AdType.banner.getCode()) {
            loadFallback();
        }
    }

    @Override
    public void onPlatformLoaded(Platform platform) {
        if (platform != null) {
            Logger.logMessage(tag,posInfo.posName+",加载成功,id:"+platform.posId+",name:"+platform.posName);
            if (containsId(platform.posId)) {
                loadResults.put(platform.posId, true);
                running = false;
            }
            if (posInfo.posType == AdManager.AdType.banner.getCode()) {
                if (platform.type == AdManager.AdPlatform.csj.getCode()) {
                    loadFallback();
                } else {
                    loadNext();
                }
            }
        }
    }

    /**
     * A failure counts only for an id in the current batch; once the whole batch has failed, the
     * next batch is sent without waiting for the timeout. Failures for other ids are only logged.
     */
    @Override
    public void onLoadFailed(String posId, String posName) {
        Logger.logMessage(tag,posInfo.posName+",加载失败,id:"+posId+",name:"+posName);
        if (containsId(posId)) {
            loadResults.put(posId, false);
            if (allFailed()) {
                loadNext();
            }
        }
    }

    /**
     * Bound to the loader's own HandlerThread looper, so every batch, and the timeoutTask posted
     * to it, runs on that thread in send order.
     */
    class LoadHandler extends Handler {
        public LoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == msgLoad && msg.obj != null && msg.obj instanceof List) {
                try {
                    loadPlatforms((List<Platform>) msg.obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
