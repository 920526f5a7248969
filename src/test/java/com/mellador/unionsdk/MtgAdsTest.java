/*
 * Refuses the csj and gdt slots for reward video, interstitial and banner so that mtg serves each
 * of them. It checks mtg's events, the game callbacks and the banner's view.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.mellador.unionsdk.stats.EngineBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.Refusals;

/**
 * Reward video, interstitial and banner by position on Mintegral (mtg), its plans' last tier: the
 * earlier tiers' slots are refused, so preloading fills each position from mtg.
 */
@RunWith(RobolectricTestRunner.class)
public class MtgAdsTest extends GameTest {
    @Test
    public void eachTypeShowsOnMtgAfterEarlierTiersAreRefused() throws Exception {
        // These six refusals cover every earlier tier of positions 1001, 1002 and 1004.
        Refusals.csj.addAll(Arrays.asList("c-rv-1", "c-in-1", "c-bn-1"));
        Refusals.gdt.addAll(Arrays.asList("g-rv-1", "g-in-1", "g-bn-1"));
        server = TestSupport.startGame(TestSupport.SERVER_DATA);
        ViewGroup content = EngineBridge.peekActivity().findViewById(android.R.id.content);
        // Each show is checked right after a clear, so the recorded events belong to that show
        // alone.
        TestSupport.clearReceived();

        UnionSdkUtils.showRewardVideo("1001");
        TestSupport.idle(500);
        assertEquals(Arrays.asList("onRewardVideoComplete", "onRewardVideoClose"), TestSupport.callbacks());
        assertEquals("[{ID=mtg_rv_1}]", TestSupport.events("mtg_ad_show").toString());
        assertEquals("[{ID=mtg_rv_1}]", TestSupport.events("mtg_ad_reward_done").toString());
        // The preloaded ad was shown: nothing was requested for the show.
        assertTrue(TestSupport.events("mtg_ad_request").isEmpty());

        TestSupport.clearReceived();
        UnionSdkUtils.showInterstitial("1002");
        TestSupport.idle(500);
        assertEquals(Arrays.asList("onInterstitialShow", "onInterstitialClose"), TestSupport.callbacks());
        assertEquals("[{ID=mtg_in_1}]", TestSupport.events("mtg_ad_show").toString());

        // The gdt banner is refused when shown, and the banner is retried on mtg.
        TestSupport.clearReceived();
        UnionSdkUtils.showBanner("1004");
        TestSupport.idle(500);
        ViewGroup banner = (ViewGroup) content.getChildAt(4);
        assertEquals(1, banner.getChildCount());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Both the gdt error and the mtg impression come from this single show.
        assertTrue(TestSupport.events("tsa_ad_error").toString().contains("gdt_bn_1"));
        assertEquals("[{ID=mtg_bn_1}]", TestSupport.events("mtg_ad_impression").toString());
        UnionSdkUtils.removeBanner("1004");
        TestSupport.idle(0);
        // As on csj, removal hides the banner container rather than detaching it.
        assertEquals(View.GONE, banner.getVisibility());
    }
}
