/*
 * Tests what the game receives when nothing is shown within AdManager2's 4 s. A refused splash is
 * silent until its timeout and then sends splashClose. A reward video whose network has not
 * answered when the clock passes 4 s sends rewardVideoFail once, and a late answer adds nothing. A
 * splash that loads after its timeout is kept, so the next request for that position shows it at
 * once.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mellador.unionsdk.stats.CallbackNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

import standin.Refusals;

/**
 * What the game gets when nothing is shown within AdManager2's 4 s.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeoutTest extends GameTest {
    @Test
    public void refusedSplashAndLateRewardVideoTimeOut() throws Exception {
        // Refused before start, so position 1003's splash never shows.
        Refusals.csj.add("c-sp-1");
        server = TestSupport.startGame(TestSupport.SERVER_DATA);
        TestSupport.clearReceived();

        UnionSdkUtils.showSplash("1003");
        // At 3.5 s the timeout has not yet run, so nothing has been sent.
        TestSupport.idle(3500);
        assertTrue(TestSupport.callbacks().isEmpty());
        // One more second passes 4 s, and the timeout closes the splash.
        TestSupport.idle(1000);
        assertEquals(Arrays.asList(CallbackNames.splashClose), TestSupport.callbacks());

        // The network has not answered when the 4 s are up.
        TestSupport.clearReceived();
        UnionSdkUtils.showRewardVideo("9999");
        timeOutBeforeTheNetworkAnswers();
        assertEquals(Arrays.asList(CallbackNames.rewardVideoFail), TestSupport.callbacks());
        // A late network answer sends nothing after the failure.
        TestSupport.idle(500);
        assertEquals(Arrays.asList(CallbackNames.rewardVideoFail), TestSupport.callbacks());

        // A splash that loads after its timeout is kept, and the next request shows it.
        TestSupport.clearReceived();
        UnionSdkUtils.showSplash("1006");
        timeOutBeforeTheNetworkAnswers();
        TestSupport.idle(500);
        // The first request times out into splashClose even though the ad arrives later.
        assertEquals(Arrays.asList(CallbackNames.splashClose), TestSupport.callbacks());
        TestSupport.clearReceived();
        UnionSdkUtils.showSplash("1006");
        TestSupport.idle(500);
        // The second request shows the late-loaded splash, with no new load.
        assertEquals(Arrays.asList(CallbackNames.splashShow), TestSupport.callbacks());
    }

    /**
     * Lets the show's request start, then moves the clock past the 4 s before the network answers.
     */
    private static void timeOutBeforeTheNetworkAnswers() throws InterruptedException {
        // Runs only the posted show task, so the request starts without the network's answer
        // running.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // 4100 ms puts the clock just past the 4 s timeout.
        ShadowSystemClock.advanceBy(Duration.ofMillis(4100));
        // Waits up to 100 × 10 ms of real time for another thread to send a callback, stopping
        // early once one arrives; if none arrives it does not fail, and the caller's assertion
        // reports it.
        for (int i = 0; i < 100 && TestSupport.callbacks().isEmpty(); i++) {
            Thread.sleep(10);
        }
    }
}
