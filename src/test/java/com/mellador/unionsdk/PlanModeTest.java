package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellador.unionsdk.ads.AdManager;
import com.mellador.unionsdk.stats.CallbackNames;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import standin.ConfigServer;

/**
 * multiPos 0: each show picks gdt or csj by the game's plan.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanModeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ConfigLoadTest.RecordingLogger startPlanGame(Path serverData) throws Exception {
        ConfigLoadTest.RecordingLogger logger = new ConfigLoadTest.RecordingLogger();
        AdManager.setLogger(logger);
        if (AdManager.getInstance() != null) {
            AdManager.getInstance().release();
        }
        TestSupport.clearReceived();
        ConfigServer server = new ConfigServer(serverData).start();
        try {
            UnionSdkUtils.getInstance().init(TestSupport.player(), TestSupport.sdkConfig()
                    .replace("\"autoPrivacy\": 1", "\"autoPrivacy\": 0").replace("demo_game", "plan_game"));
            UnionSdkUtils.requestPermission();
            TestSupport.idle(0);
            TestSupport.grantRequestedPermissions(true);
        } finally {
            server.stop();
        }
        assertTrue(TestSupport.callbacks().contains(CallbackNames.unionSdkInitSuccess));
        return logger;
    }

    @Test
    public void sortedPlanGivesItsOrderThenRotates() throws Exception {
        ConfigLoadTest.RecordingLogger logger = startPlanGame(TestSupport.SERVER_DATA);
        for (int i = 0; i < 5; i++) {
            UnionSdkUtils.showBanner();
        }
        UnionSdkUtils.showSplash();
        TestSupport.idle(0);
        AdManager.getInstance().showInterstitialTimed(1);

        assertEquals(Arrays.asList("banner:gdt", "banner:csj", "banner:gdt", "banner:gdt", "banner:csj",
                "splash:gdt", "interstitial:gdt"), logger.chosen);
        assertEquals(2, logger.planEnds);
    }

    @Test
    public void repellingPlanMovesOnWithinTheTimeAndStopsAtLimits() throws Exception {
        Path data = folder.getRoot().toPath();
        Path plans = data.resolve("union_sdk/pro/union_ad_plans.json");
        Files.createDirectories(plans.getParent().resolve("game"));
        Files.copy(TestSupport.SERVER_DATA.resolve("union_sdk/pro/union_ad_plans.json"), plans);
        Files.write(plans.getParent().resolve("game/plan_game.json"), "{\"multiPos\": 0, \"planId\": 4}".getBytes());
        ConfigLoadTest.RecordingLogger logger = startPlanGame(data);

        for (int i = 0; i < 6; i++) {
            UnionSdkUtils.showRewardVideo();
        }
        TestSupport.idle(0);

        assertEquals(Arrays.asList("rewardVideo:gdt", "rewardVideo:csj", "rewardVideo:gdt", "rewardVideo:csj",
                "rewardVideo:csj", "rewardVideo:gdt"), logger.chosen);
        assertEquals(Arrays.asList("gdt:2", "gdt:2", "csj:3"), logger.repelled);
        assertEquals(1, logger.planEnds);
    }
}
