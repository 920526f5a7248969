/*
 * Checks how the game config is loaded from the config server. The first test reads the
 * per-position tiers that AdManager reports and the preload requests that follow. The second shows
 * that a failed fetch falls back to the cached config, and that with no cache no init-success
 * callback is sent. Both tests register a RecordingLogger with AdManager before starting.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mellador.unionsdk.ads.AdManager;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.Plan;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.stats.CallbackNames;
import com.mellador.unionsdk.stats.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoadTest {
    @Rule
    public TemporaryFolder emptyServer = new TemporaryFolder();

    @Test
    public void multiPosGameBuildsTiersLogsPositionsAndPreloads() throws Exception {
        final List<Game> logged = new ArrayList<>();
        // The logger is registered before the game starts, so the game passed to onPosInfo during
        // the load is captured; logged.get(0) is the first one reported.
        AdManager.setLogger(new RecordingLogger() {
            @Override
            public void onPosInfo(Game game) {
                logged.add(game);
            }
        });
        TestSupport.clearReceived();
        ConfigServer server = TestSupport.startGame(TestSupport.SERVER_DATA);
        try {
            assertTrue(TestSupport.callbacks().contains(CallbackNames.unionSdkInitSuccess));
            // A successful load stores both the config and the plans in PreferenceStore, which the
            // second test relies on.
            assertFalse(PreferenceStore.getString(PreferenceStore.configCache, "").isEmpty());
            assertFalse(PreferenceStore.getString(PreferenceStore.plansCache, "").isEmpty());

            // Positions are keyed by id: 1001 is the reward-video position, 1002 the interstitial
            // and 1003 the splash in the server data.
            Map<Long, Game.PosInfo> positions = new HashMap<>();
            for (Game.PosInfo posInfo : logged.get(0).posInfo) {
                positions.put(posInfo.id, posInfo);
            }
            // planType 1: "1,3" expands the csj entry, and each tier is sorted by its sort values.
            assertEquals("[[c-rv-1:1, g-rv-1:2, c-rv-1:3], [m-rv-1:1]]", tiers(positions.get(1001L)));
            // planType 2: tiers as listed.
            assertEquals("[[g-in-1:0], [c-in-1:0, m-in-1:0]]", tiers(positions.get(1002L)));
            // A tier with no slot on the position is dropped.
            assertEquals("[[c-sp-1:1, g-sp-1:2, c-sp-1:3]]", tiers(positions.get(1003L)));

            // Preloading after the load requests slots on both networks. The IDs in the events are
            // the slots' posNames, not their posIds.
            assertTrue(TestSupport.events("union_ad_request").toString().contains("ID=csj_rv_1"));
            assertTrue(TestSupport.events("tsa_ad_request").toString().contains("ID=gdt_rv_1"));
            assertTrue(TestSupport.events("union_ad_fill").toString().contains("ID=csj_rv_1"));

            // Under multiPos 1 the timed calls go to the position's ads.
            AdManager.getInstance().showRewardVideo(1001);
            // idle lets the delayed steps of the show run before the close callback is checked.
            TestSupport.idle(500);
            assertTrue(TestSupport.callbacks().contains(CallbackNames.rewardVideoClose));
        } finally {
            server.stop();
        }
    }

    @Test
    public void failedServerUsesTheCacheAndWithoutOneSendsNoInitSuccess() throws Exception {
        AdManager.setLogger(new RecordingLogger());
        // csj is configured without feed slots.
        String config = TestSupport.sdkConfig().replace("\"autoPrivacy\": 1", "\"autoPrivacy\": 0")
                .replace("\"feed\": [{\"posId\": \"c-fd-0\", \"posName\": \"csj_fd_0\"}]", "\"feed\": []");
        // Guards the string replace. If the config text changes, replace would silently leave the
        // feed slot in, and the test would no longer cover a csj config without feed slots.
        assertFalse(config.contains("c-fd-0"));
        UnionSdkUtils.getInstance().init(TestSupport.player(), config);
        TestSupport.clearReceived();

        // The first fetch fails and no cache exists yet, so initialisation never succeeds.
        ConfigServer failing = new ConfigServer(emptyServer.getRoot().toPath()).start();
        UnionSdkUtils.requestPermission();
        TestSupport.idle(0);
        TestSupport.grantRequestedPermissions(true);
        failing.stop();
        assertFalse(TestSupport.callbacks().contains(CallbackNames.unionSdkInitSuccess));
        // With no config, a show finds no network's ads and does nothing.
        AdManager.getInstance().showBanner(1);

        // After release, the next requestPermission runs a new load; this one succeeds and fills
        // the cache.
        AdManager.getInstance().release();
        ConfigServer server = new ConfigServer(TestSupport.SERVER_DATA).start();
        UnionSdkUtils.requestPermission();
        TestSupport.idle(0);
        server.stop();
        assertEquals(1, count(CallbackNames.unionSdkInitSuccess));

        AdManager.getInstance().release();
        failing = new ConfigServer(emptyServer.getRoot().toPath()).start();
        UnionSdkUtils.requestPermission();
        TestSupport.idle(0);
        failing.stop();
        // The server fails again, but the config cached by the previous load is used, so a second
        // init success arrives.
        assertEquals(2, count(CallbackNames.unionSdkInitSuccess));
    }

    /**
     * Counts repeats, since callbacks() can hold the same name more than once.
     */
    private static int count(String callback) {
        int count = 0;
        for (String name : TestSupport.callbacks()) {
            if (name.equals(callback)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Renders each tier as posId:sortInt. A planType 2 tier has no sort values, so every slot in
     * it shows 0.
     */
    private static String tiers(Game.PosInfo posInfo) {
        List<List<String>> tiers = new ArrayList<>();
        for (List<Platform> tier : posInfo.hierarchies) {
            List<String> slots = new ArrayList<>();
            for (Platform platform : tier) {
                slots.add(platform.posId + ":" + platform.sortInt);
            }
            tiers.add(slots);
        }
        return tiers.toString();
    }

    /**
     * An AdLogListener that records the choices reported to it.
     */
    static class RecordingLogger implements AdManager.AdLogListener {
        /**
         * Only onRepelled, onPlan, onPlatformChosen and onPlanEnd record anything. onPosInfo is
         * left empty so a test can override it when needed.
         */
        final List<String> chosen = new ArrayList<>();
        final List<String> repelled = new ArrayList<>();
        int planEnds;
        String plan;

        @Override
        public void onInterval(AdManager.AdType adType, long l) {
        }

        @Override
        public void onRepelled(AdManager.AdType adType, String s, int i) {
            repelled.add(s + ":" + i);
        }

        @Override
        public void onPlan(Plan plan) {
            this.plan = plan.name;
        }

        @Override
        public void onPlatformChosen(AdManager.AdType adType, AdManager.AdPlatform adPlatform) {
            chosen.add(adType + ":" + adPlatform);
        }

        @Override
        public void onPlanEnd() {
            planEnds++;
        }

        @Override
        public void onPosInfo(Game game) {
        }

        @Override
        public void onLog(String s) {
        }
    }
}
