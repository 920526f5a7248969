/*
 * Shows every ad type by position on gdt, with csj's reward-video and feed slots refused. It
 * checks the callbacks, gdt's tsa_ events and the views added to the activity's content.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mellador.unionsdk.stats.EngineBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.Refusals;

/**
 * Every ad type by position on Tencent (gdt). csj refuses the slots that come before gdt in their
 * plans; splash 1006's plan lists gdt first.
 */
@RunWith(RobolectricTestRunner.class)
public class GdtAdsTest extends GameTest {
    @Test
    public void eachTypeShowsOnGdt() throws Exception {
        // Only these two csj slots are refused. The interstitial and banner reach gdt because
        // their plans try gdt first, as CsjAdsTest's refusals of g-in-1 and g-bn-1 show.
        Refusals.csj.addAll(Arrays.asList("c-rv-1", "c-fd-1"));
        server = TestSupport.startGame(TestSupport.SERVER_DATA);
        ViewGroup content = EngineBridge.peekActivity().findViewById(android.R.id.content);
        TestSupport.clearReceived();

        UnionSdkUtils.showRewardVideo("1001");
        TestSupport.idle(500);
        assertEquals(Arrays.asList("onRewardVideoComplete", "onRewardVideoClose"), TestSupport.callbacks());
        // gdt's shows are reported as tsa_ events, csj's as union_ events.
        assertEquals("[{ID=gdt_rv_1}]", TestSupport.events("tsa_ad_show").toString());

        TestSupport.clearReceived();
        UnionSdkUtils.showInterstitial("1002");
        TestSupport.idle(500);
        assertEquals(Arrays.asList("onInterstitialShow", "onInterstitialClose"), TestSupport.callbacks());
        assertEquals("[{ID=gdt_in_1}]", TestSupport.events("tsa_ad_show").toString());

        TestSupport.clearReceived();
        int children = content.getChildCount();
        // Splash 1006 is used, not 1003, because 1003's first tier starts with a csj slot.
        UnionSdkUtils.showSplash("1006");
        TestSupport.idle(500);
        assertEquals(Arrays.asList("onSplashShow"), TestSupport.callbacks());
        // The splash overlay adds exactly one child to content and is gone after two more seconds.
        assertEquals(children + 1, content.getChildCount());
        TestSupport.idle(2000);
        assertEquals(Arrays.asList("onSplashShow", "onSplashClose"), TestSupport.callbacks());
        assertEquals(children, content.getChildCount());

        TestSupport.clearReceived();
        UnionSdkUtils.showBanner("1004");
        TestSupport.idle(500);
        ViewGroup banner = (ViewGroup) content.getChildAt(2);
        assertEquals(1, banner.getChildCount());
        assertEquals("[{ID=gdt_bn_1}]", TestSupport.events("tsa_ad_impression").toString());
        UnionSdkUtils.removeBanner("1004");
        TestSupport.idle(0);
        // The ad view is still attached after removal.
        assertEquals(1, banner.getChildCount());

        // The feed is placed at the x and y given.
        TestSupport.clearReceived();
        // With x 100 and y 200, the feed's gravity is cleared and its view is moved to those
        // coordinates.
        UnionSdkUtils.showFeed("1005", 100, 200);
        TestSupport.idle(500);
        assertEquals(Arrays.asList("onFeedRenderSuccess"), TestSupport.callbacks());
        ViewGroup feed = (ViewGroup) content.getChildAt(3);
        assertEquals(1, feed.getChildCount());
        assertEquals(0, ((FrameLayout.LayoutParams) feed.getLayoutParams()).gravity);
        assertEquals(100f, feed.getX(), 0);
        assertEquals(200f, feed.getY(), 0);
        UnionSdkUtils.removeFeed("1005");
        TestSupport.idle(0);
        assertEquals(0, feed.getChildCount());
        // No csj ad has been shown since the last clear, because csj's feed slot is refused.
        assertTrue(TestSupport.events("union_ad_show").isEmpty());
    }
}
