/*
 * Checks how EngineBridge.sendCallback reaches the game engine. After init on the player activity
 * it sends a UnityPlayer message; after init on a Cocos2dxActivity it sends a JavaScript call
 * through the Cocos bridge.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellador.unionsdk.stats.CallbackNames;
import com.mellador.unionsdk.stats.EngineBridge;
import com.unity3d.player.UnityPlayer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EngineCallbackTest {

    @Test
    public void unityGetsEachCallbackAsAMessage() throws Exception {
        // The bridge's activity is cleared so the activity passed to init below is the one
        // EngineBridge holds.
        EngineBridge.clearActivity();
        UnionSdkUtils.getInstance().init(TestSupport.player(),
                TestSupport.sdkConfig().replace("\"autoPrivacy\": 1", "\"autoPrivacy\": 0"));
        UnityPlayer.messages.clear();

        EngineBridge.sendCallback(CallbackNames.rewardVideoClose);

        assertEquals(1, UnityPlayer.messages.size());
        // Each message is the receiving object, the method named by the callback and an empty
        // argument.
        assertEquals(Arrays.asList("unionSdkCallback", "onRewardVideoClose", ""),
                Arrays.asList(UnityPlayer.messages.get(0)));
    }

    @Test
    public void cocosEvaluatesEachCallbackOnItsThreadAndClosesLater() throws Exception {
        // With no Unity activity the Unity route is not used, which the last assertion confirms by
        // finding no messages.
        UnityPlayer.currentActivity = null;
        EngineBridge.clearActivity();
        Cocos2dxActivity game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        UnionSdkUtils.getInstance().init(game,
                TestSupport.sdkConfig().replace("\"autoPrivacy\": 1", "\"autoPrivacy\": 0"));
        Cocos2dxJavascriptJavaBridge.scripts.clear();

        EngineBridge.sendCallback(CallbackNames.interstitialClose);
        EngineBridge.sendCallback(CallbackNames.splashShow);
        // Scripts arrive from another thread, so the test polls for them. splashShow is evaluated
        // first even though interstitialClose was sent first, because the close is delayed.
        waitForScripts(1);
        assertEquals(Arrays.asList("unionSdkCallback.onSplashShow()"), Cocos2dxJavascriptJavaBridge.scripts);

        // 700 ms of idle runs the delayed close.
        TestSupport.idle(700);
        waitForScripts(2);
        assertEquals("unionSdkCallback.onInterstitialClose()", Cocos2dxJavascriptJavaBridge.scripts.get(1));
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    private static void waitForScripts(int count) throws InterruptedException {
        // Polls every 10 ms for at most about one second. If the count is not reached it returns
        // anyway, and the assertion then reports the failure.
        for (int i = 0; i < 100 && Cocos2dxJavascriptJavaBridge.scripts.size() < count; i++) {
            Thread.sleep(10);
        }
    }
}
