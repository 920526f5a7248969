/*
 * Runs one game against the config server and shows each ad type by position id through
 * UnionSdkUtils. It checks the game callbacks, the analytics events and the views under the
 * activity's content view. Finally it releases the SDK, initialises it again on a new activity and
 * shows a reward video once more.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mellador.unionsdk.stats.EngineBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.Refusals;

/**
 * Every ad type by position on Pangle (csj). gdt refuses the interstitial and banner slots that
 * come before csj in their plans.
 */
@RunWith(RobolectricTestRunner.class)
public class CsjAdsTest extends GameTest {
    @Test
    public void eachTypeShowsOnCsj() throws Exception {
        // The refusals are set before startGame so they already apply to the preloading that
        // startGame triggers.
        Refusals.gdt.addAll(Arrays.asList("g-in-1", "g-bn-1"));
        server = TestSupport.startGame(TestSupport.SERVER_DATA);
        ViewGroup content = EngineBridge.peekActivity().findViewById(android.R.id.content);
        TestSupport.clearReceived();
        // This count is the baseline, so the check below counts only the dialog opened by this
        // show.
        int dialogs = ShadowDialog.getShownDialogs().size();

        // The id string is the position id from the server data, where 1001 is the reward-video
        // position.
        UnionSdkUtils.showRewardVideo("1001");
        TestSupport.idle(500);
        assertEquals(Arrays.asList("onRewardVideoComplete", "onRewardVideoClose"), TestSupport.callbacks());
        // Exactly one dialog is opened for the show, and it is closed by the time the ad has
        // closed.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[{ID=csj_rv_1}]", TestSupport.events("union_ad_show").toString());
        assertEquals("[{ID=csj_rv_1}]", TestSupport.events("union_ad_reward_done").toString());
        // The Placement values of the cache and timing events share one fixed prefix for reward
        // video. ad_cache_check and ad_show_time each fire once per show.
        assertTrue(TestSupport.events("ad_cache_number").get(0).get("Placement").toString().startsWith("激励视频_"));
        assertEquals(1, TestSupport.events("ad_cache_check").size());
        assertEquals(1, TestSupport.events("ad_show_time").size());
        assertTrue(TestSupport.events("ad_time").get(0).get("Placement").toString().startsWith("激励视频_"));

        TestSupport.clearReceived();
        UnionSdkUtils.showInterstitial("1002");
        TestSupport.idle(500);
        assertEquals(Arrays.asList("onInterstitialShow", "onInterstitialClose"), TestSupport.callbacks());
        assertEquals("[{ID=csj_in_1}]", TestSupport.events("union_ad_show").toString());

        TestSupport.clearReceived();
        int children = content.getChildCount();
        UnionSdkUtils.showSplash("1003");
        TestSupport.idle(500);
        assertEquals(Arrays.asList("onSplashShow"), TestSupport.callbacks());
        // The splash overlay is appended as the last child of content and holds the ad view.
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals(children + 1, content.getChildCount());
        assertEquals(1, overlay.getChildCount());
        // After two more seconds the splash closes itself and its overlay is removed, restoring
        // the child count.
        TestSupport.idle(2000);
        assertEquals(Arrays.asList("onSplashShow", "onSplashClose"), TestSupport.callbacks());
        assertEquals(children, content.getChildCount());

        TestSupport.clearReceived();
        UnionSdkUtils.showBanner("1004");
        TestSupport.idle(500);
        // The banner is bottom-centred by gravity. gdt's slot comes first in the plan and is
        // refused, so an error event precedes the csj impression.
        ViewGroup banner = (ViewGroup) content.getChildAt(0);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(1, banner.getChildCount());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(TestSupport.events("tsa_ad_error").toString().contains("gdt_bn_1"));
        assertEquals("[{ID=csj_bn_1}]", TestSupport.events("union_ad_impression").toString());
        // Shown for less than its impression_time_limit: only hidden.
        UnionSdkUtils.removeBanner("1004");
        TestSupport.idle(0);
        // The banner is hidden but kept, so its ad view stays attached.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());

        TestSupport.clearReceived();
        UnionSdkUtils.showFeed("1005");
        TestSupport.idle(500);
        assertEquals(Arrays.asList("onFeedRenderSuccess"), TestSupport.callbacks());
        ViewGroup feed = (ViewGroup) content.getChildAt(1);
        assertEquals(1, feed.getChildCount());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) feed.getLayoutParams()).gravity);
        // Its plan sets no impression_time_limit: removed.
        UnionSdkUtils.removeFeed("1005");
        TestSupport.idle(0);
        // Removal detaches the feed's ad view itself.
        assertEquals(0, feed.getChildCount());

        // The game's activity is recreated: the game releases the SDK and starts it again on the
        // new one, where the loading dialog then shows.
        UnionSdkUtils.getInstance().release();
        Activity player = TestSupport.player();
        UnionSdkUtils.getInstance().init(player, TestSupport.sdkConfig());
        // Three seconds of idle let the new init finish before the show.
        TestSupport.idle(3000);
        TestSupport.clearReceived();
        UnionSdkUtils.showRewardVideo("1001");
        TestSupport.idle(500);
        assertEquals(Arrays.asList("onRewardVideoComplete", "onRewardVideoClose"), TestSupport.callbacks());
        // The dialog's context wraps the new activity, not the one the SDK was first started on.
        assertSame(player, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }
}
