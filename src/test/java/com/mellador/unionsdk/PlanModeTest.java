/*
 * Tests plan mode, where a game with multiPos 0 sends each show to one of two networks, gdt or
 * csj, as its ad plan directs. startPlanGame releases any earlier AdManager and installs a
 * recording logger. It then starts the SDK against a config server with the sample config switched
 * to plan_game, clicks through privacy and permissions, and waits for the preloads. The tests then
 * read three things: the logger's plan, choices, repels and plan ends; the engine callbacks and
 * analytics events gathered by TestSupport; and the ad containers appended to the activity's
 * content view. planGame writes a server folder that gives the game a chosen plan id.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mellador.unionsdk.ads.AdManager;
import com.mellador.unionsdk.stats.CallbackNames;
import com.mellador.unionsdk.stats.EngineBridge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ConfigServer;
import standin.Refusals;

/**
 * multiPos 0: each show picks gdt or csj by the game's plan, and that network shows its ad. The
 * game's plan 3 gives gdt, csj, gdt for each type.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanModeTest extends GameTest {
    /**
     * A fresh root for each test, which planGame fills; the rule deletes it after the test, so
     * planGame's copy never meets an existing file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ConfigLoadTest.RecordingLogger startPlanGame(Path serverData) throws Exception {
        ConfigLoadTest.RecordingLogger logger = new ConfigLoadTest.RecordingLogger();
        // Installed before init so that every plan decision made from this start on reaches this
        // logger.
        AdManager.setLogger(logger);
        // Releases an AdManager left by an earlier start, so this game does not begin with its
        // loaded ads or plan position.
        if (AdManager.getInstance() != null) {
            AdManager.getInstance().release();
        }
        // Cleared so that the init success check below sees only this start's callbacks.
        TestSupport.clearReceived();
        // The server serves config only while init, privacy and permissions run; the finally stops
        // it even when a step throws.
        ConfigServer server = new ConfigServer(serverData).start();
        try {
            // Started as the example starts its game, with the multiPos 0 game's code.
            UnionSdkUtils.getInstance().init(TestSupport.player(), TestSupport.sdkConfig().replace("demo_game", "plan_game"));
            TestSupport.idle(0);
            TestSupport.agreePrivacy();
            TestSupport.grantRequestedPermissions(true);
        } finally {
            server.stop();
        }
        assertTrue(TestSupport.callbacks().contains(CallbackNames.unionSdkInitSuccess));
        // The networks' preloads answer.
        TestSupport.idle(3000);
        // Cleared so each test's assertions count only the shows it makes itself.
        TestSupport.clearReceived();
        return logger;
    }

    /**
     * The content view's last children: plan mode's gdt banner and feed containers, then csj's.
     */
    private static ViewGroup container(int fromEnd) {
        // container(1) is the last child; with 6 children, container(4) is index 2, the gdt banner
        // container.
        ViewGroup content = EngineBridge.peekActivity().findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(content.getChildCount() - fromEnd);
    }

    /**
     * Repeats the whole callback sequence n times: times(2, "a", "b") gives [a, b, a, b], and n of
     * 0 gives an empty list.
     */
    private static List<String> times(int n, String... callbacks) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            names.addAll(Arrays.asList(callbacks));
        }
        return names;
    }

    @Test
    public void fullScreenAdsShowOnEachNetworkAndAgainFromANewLoad() throws Exception {
        ConfigLoadTest.RecordingLogger logger = startPlanGame(TestSupport.SERVER_DATA);
        // The plan name the logger recorded while the game started.
        assertEquals("by order", logger.plan);
        assertTrue(AdManager.getInstance().isInitialized());

        // Plan 3 gives gdt, csj, gdt, so the third show uses gdt again and needs the ad gdt loaded
        // after its first show.
        for (int i = 0; i < 3; i++) {
            UnionSdkUtils.showRewardVideo();
            // Half a second lets each reward video complete and close before the next request.
            TestSupport.idle(500);
        }
        assertEquals(times(3, "onRewardVideoComplete", "onRewardVideoClose"), TestSupport.callbacks());
        // Two gdt shows, logged as tsa_ad_show, and one csj show, logged as union_ad_show, match
        // the gdt, csj, gdt order.
        assertEquals("[{ID=gdt_rv_0}, {ID=gdt_rv_0}]", TestSupport.events("tsa_ad_show").toString());
        assertEquals("[{ID=csj_rv_0}]", TestSupport.events("union_ad_show").toString());

        // Cleared so the events below count only the interstitials.
        TestSupport.clearReceived();
        UnionSdkUtils.showInterstitial();
        TestSupport.idle(500);
        UnionSdkUtils.showInterstitial();
        TestSupport.idle(500);
        // Two interstitials take the first two plan steps, gdt then csj, one show each.
        assertEquals(times(2, "onInterstitialShow", "onInterstitialClose"), TestSupport.callbacks());
        assertEquals("[{ID=gdt_in_0}]", TestSupport.events("tsa_ad_show").toString());
        assertEquals("[{ID=csj_in_0}]", TestSupport.events("union_ad_show").toString());

        TestSupport.clearReceived();
        // The child count before the splash, used to check that a splash adds exactly one
        // container and then removes it.
        ViewGroup content = EngineBridge.peekActivity().findViewById(android.R.id.content);
        int children = content.getChildCount();
        for (int i = 0; i < 2; i++) {
            UnionSdkUtils.showSplash();
            TestSupport.idle(500);
            // While the splash shows, one extra container holding one ad view sits at the end of
            // the content view.
            assertEquals(children + 1, content.getChildCount());
            assertEquals(1, ((ViewGroup) content.getChildAt(children)).getChildCount());
            // By 2000 more ms the splash has closed and its container is gone.
            TestSupport.idle(2000);
            assertEquals(children, content.getChildCount());
        }
        assertEquals(times(2, "onSplashShow", "onSplashClose"), TestSupport.callbacks());
        // Two splashes were shown, yet only the gdt one logs tsa_ad_impression.
        assertEquals("[{ID=gdt_sp_0}]", TestSupport.events("tsa_ad_impression").toString());
        // Choices 0 to 4 were the three reward videos and two interstitials, so the splashes are
        // choices 5 and 6: gdt, then csj.
        assertEquals(Arrays.asList("splash:gdt", "splash:csj"), logger.chosen.subList(5, 7));
    }

    @Test
    public void bannerAndFeedShowAndAreRemoved() throws Exception {
        // Taken once after start: the assertions below expect every show to reuse these same
        // containers rather than add new ones.
        startPlanGame(TestSupport.SERVER_DATA);
        ViewGroup gdtBanner = container(4);
        ViewGroup csjBanner = container(2);
        ViewGroup csjFeed = container(1);

        // gdt, csj, then gdt again from a new load.
        for (ViewGroup banner : Arrays.asList(gdtBanner, csjBanner, gdtBanner)) {
            // Each pass shows and removes one banner, and the next plan step picks the network
            // whose container must now hold the ad.
            UnionSdkUtils.showBanner();
            TestSupport.idle(500);
            assertEquals(1, banner.getChildCount());
            assertEquals(View.VISIBLE, banner.getVisibility());
            // Banners are bottom-centred through their FrameLayout params.
            assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
            UnionSdkUtils.removeBanner();
            TestSupport.idle(0);
            // removeBanner empties the container but leaves it in the content view for the next
            // show.
            assertEquals(0, banner.getChildCount());
        }

        UnionSdkUtils.showFeed();
        TestSupport.idle(500);
        assertEquals(1, csjFeed.getChildCount());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) csjFeed.getLayoutParams()).gravity);
        // The bottom-centred Y, compared again after the positioned show.
        float bottom = csjFeed.getY();
        UnionSdkUtils.removeFeed();
        TestSupport.idle(0);
        assertEquals(0, csjFeed.getChildCount());

        // Placed at 60/500 after a bottom-centred feed, and bottom-centred again after that.
        UnionSdkUtils.showFeed(60, 500);
        TestSupport.idle(500);
        assertEquals(1, csjFeed.getChildCount());
        // A positioned feed sits exactly at the x and y passed.
        assertEquals(60f, csjFeed.getX(), 0);
        assertEquals(500f, csjFeed.getY(), 0);
        UnionSdkUtils.removeFeed();
        TestSupport.idle(0);
        assertEquals(0, csjFeed.getChildCount());
        UnionSdkUtils.showFeed();
        TestSupport.idle(500);
        // A show without a position goes back to the bottom-centred Y, not the last 60/500 spot.
        assertEquals(bottom, csjFeed.getY(), 0);
        // Only the three feed renders appear, so showing and removing banners sends the engine no
        // callbacks.
        assertEquals(times(3, "onFeedRenderSuccess"), TestSupport.callbacks());
    }

    @Test
    public void refusedNetworkShowsNothingForThatType() throws Exception {
        // Added before start, so these slots are refused from their preloads on.
        Refusals.gdt.add("g-rv-0");
        Refusals.csj.add("c-bn-0");
        startPlanGame(TestSupport.SERVER_DATA);

        // The first reward video goes to gdt, whose slot is refused; the banners go to gdt and
        // then to csj, whose slot is refused.
        UnionSdkUtils.showRewardVideo();
        UnionSdkUtils.showBanner();
        UnionSdkUtils.showBanner();
        TestSupport.idle(500);
        // A refused slot sends no callback and no show event; the request ends silently.
        assertTrue(TestSupport.callbacks().isEmpty());
        assertTrue(TestSupport.events("tsa_ad_show").isEmpty());
        // The gdt banner shows, while the refused csj banner container stays empty.
        assertEquals(1, container(4).getChildCount());
        assertEquals(0, container(2).getChildCount());

        // The next reward video moves on to csj, which completes and closes.
        UnionSdkUtils.showRewardVideo();
        TestSupport.idle(500);
        assertEquals(Arrays.asList("onRewardVideoComplete", "onRewardVideoClose"), TestSupport.callbacks());
    }

    @Test
    public void timedCallsDoWhatTheCallsWithoutATimeDo() throws Exception {
        startPlanGame(TestSupport.SERVER_DATA);
        AdManager ads = AdManager.getInstance();

        // Each call takes an extra argument 1, and the test expects the same callbacks as the
        // calls without it.
        ads.showRewardVideo(1);
        TestSupport.idle(500);
        ads.showInterstitial(1);
        TestSupport.idle(500);
        ads.showSplash(1);
        // 2500 ms covers the splash show and its close, which takes about 2000 ms as in the splash
        // loop above.
        TestSupport.idle(2500);
        assertEquals(Arrays.asList("onRewardVideoComplete", "onRewardVideoClose", "onInterstitialShow",
                "onInterstitialClose", "onSplashShow", "onSplashClose"), TestSupport.callbacks());

        ads.showBanner(1);
        TestSupport.idle(500);
        assertEquals(1, container(4).getChildCount());
        // removeBanner(1) empties the container at once, with no idle before the check.
        ads.removeBanner(1);
        assertEquals(0, container(4).getChildCount());

        ads.showFeed(1, 60, 500);
        TestSupport.idle(500);
        assertEquals(60f, container(1).getX(), 0);
        // removeFeed(1) also clears at once; the idle after it lets posted work finish before the
        // next show.
        ads.removeFeed(1);
        assertEquals(0, container(1).getChildCount());
        TestSupport.idle(0);
        ads.showFeed(1);
        TestSupport.idle(500);
        assertEquals(1, container(1).getChildCount());
    }

    @Test
    public void sortedPlanGivesItsOrderThenRotates() throws Exception {
        // Five banners, a splash and an interstitial, all requested back to back before any
        // idling.
        ConfigLoadTest.RecordingLogger logger = startPlanGame(TestSupport.SERVER_DATA);
        for (int i = 0; i < 5; i++) {
            UnionSdkUtils.showBanner();
        }
        UnionSdkUtils.showSplash();
        TestSupport.idle(0);
        AdManager.getInstance().showInterstitial(1);

        // gdt, csj, gdt are plan 3's order; after that the banner choices go on as gdt, csj.
        assertEquals(Arrays.asList("banner:gdt", "banner:csj", "banner:gdt", "banner:gdt", "banner:csj",
                "splash:gdt", "interstitial:gdt"), logger.chosen);
        // The logger counted two plan ends over these seven choices.
        assertEquals(2, logger.planEnds);
    }

    /**
     * Server data with the sample plans and a multiPos 0 game on the given plan.
     */
    private Path planGame(int planId) throws Exception {
        // The plans file is copied from the sample server data, so only the game's planId differs
        // from it.
        Path data = folder.getRoot().toPath();
        Path plans = data.resolve("union_sdk/pro/union_ad_plans.json");
        // createDirectories also makes the pro folder that the copy below needs.
        Files.createDirectories(plans.getParent().resolve("game"));
        Files.copy(TestSupport.SERVER_DATA.resolve("union_sdk/pro/union_ad_plans.json"), plans);
        // planGame(4) writes {"multiPos": 0, "planId": 4} as game/plan_game.json.
        Files.write(plans.getParent().resolve("game/plan_game.json"), ("{\"multiPos\": 0, \"planId\": " + planId + "}").getBytes());
        return data;
    }

    @Test
    public void repellingPlanMovesOnWithinTheTimeAndStopsAtLimits() throws Exception {
        ConfigLoadTest.RecordingLogger logger = startPlanGame(planGame(4));

        // Six reward videos requested before any idling, so every choice is made in one burst.
        for (int i = 0; i < 6; i++) {
            UnionSdkUtils.showRewardVideo();
        }
        TestSupport.idle(0);

        // With plan 4 the choices leave strict alternation: csj is chosen twice running at the
        // fifth step.
        assertEquals(Arrays.asList("rewardVideo:gdt", "rewardVideo:csj", "rewardVideo:gdt", "rewardVideo:csj",
                "rewardVideo:csj", "rewardVideo:gdt"), logger.chosen);
        // The repels the logger recorded during these choices, in order.
        assertEquals(Arrays.asList("gdt:2", "gdt:2", "csj:3"), logger.repelled);
        assertEquals(1, logger.planEnds);
    }

    @Test
    public void unknownPlanStartsAndAlternatesTheNetworks() throws Exception {
        // Plan 99 is not in the copied plans file, yet the game still starts and alternates the
        // two networks.
        ConfigLoadTest.RecordingLogger logger = startPlanGame(planGame(99));
        UnionSdkUtils.showBanner();
        UnionSdkUtils.showBanner();
        TestSupport.idle(0);

        // With no plan found, the first banner goes to csj and the next to gdt.
        assertEquals(Arrays.asList("banner:csj", "banner:gdt"), logger.chosen);
    }
}
