/*
 * Checks what happens when a show fails after the game has started as the example starts it. A
 * loaded csj reward video whose show is refused is skipped for the next platform, and the game
 * still gets complete and close. The failed slot keeps its turn in later requests. Positions
 * missing from the game's config use the networks' default slots, and refusing those ends the
 * request with a single failure callback.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellador.unionsdk.stats.CallbackNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.Refusals;

/**
 * A preloaded ad whose show fails is passed over for the next platform; a refused default slot
 * ends the request.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowFailureTest extends GameTest {
    @Test
    public void failedShowMovesToTheNextPlatformAndRefusedDefaultSlotFails() throws Exception {
        // Kept in the field inherited from GameTest.
        server = TestSupport.startGame(TestSupport.SERVER_DATA);
        TestSupport.clearReceived();

        // Added after the preloads, so the csj ad has already loaded and only its show is refused.
        Refusals.csj.add("c-rv-1");
        UnionSdkUtils.showRewardVideo("1001");
        TestSupport.idle(500);
        assertEquals(Arrays.asList(CallbackNames.rewardVideoComplete, CallbackNames.rewardVideoClose),
                TestSupport.callbacks());
        // Only the prefix is checked; more text follows csj_rv_1_ in the ID.
        assertTrue(TestSupport.events("ad_impression_fail").get(0).get("ID").toString().startsWith("csj_rv_1_"));
        // The error event's ID joins the slot, the error code and the message.
        assertEquals("[{ID=csj_rv_1_10086_custom err, onVideoError}]", TestSupport.events("union_ad_error").toString());
        // The request fell through to gdt's slot for the same position.
        assertEquals("[{ID=gdt_rv_1}]", TestSupport.events("tsa_ad_show").toString());

        // The retry cleared the failed slot's mark, so it keeps its turn in later requests.
        Refusals.clear();
        // Each round waits 3000 ms for a new load, then expects csj to show first again.
        for (int i = 0; i < 2; i++) {
            TestSupport.idle(3000);
            TestSupport.clearReceived();
            UnionSdkUtils.showRewardVideo("1001");
            TestSupport.idle(500);
            assertEquals("[{ID=csj_rv_1}]", TestSupport.events("union_ad_show").toString());
        }

        // Positions outside the game's config take the networks' default slots, loaded first.
        TestSupport.clearReceived();
        // Refuses both default slots, so the positions below have nowhere to go.
        Refusals.csj.addAll(Arrays.asList("c-rv-0", "c-in-0"));
        UnionSdkUtils.showRewardVideo("9999");
        UnionSdkUtils.showInterstitial("9998");
        TestSupport.idle(500);
        assertEquals(Arrays.asList(CallbackNames.rewardVideoFail, CallbackNames.interstitialShowFail),
                TestSupport.callbacks());
        // Each failure logs ad_fail with its default slot's placement name, suffixed _0.
        assertEquals("[{Placement=激励视频_0}, {Placement=全屏视频_0}]", TestSupport.events("ad_fail").toString());
        // The failure ends the requests: their timeouts send nothing more.
        TestSupport.idle(4500);
        // Still two callbacks after 4500 ms, so the requests sent no timeout on top of the
        // failure.
        assertEquals(Arrays.asList(CallbackNames.rewardVideoFail, CallbackNames.interstitialShowFail),
                TestSupport.callbacks());
    }
}
