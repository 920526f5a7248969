/*
 * Runs the SDK end to end under Robolectric as a Unity game would. It starts a local config
 * server, lets a plain Activity act as the Unity player and initialises the SDK with a JSON config
 * from the test classpath. Robolectric records started activities without launching them, so the
 * privacy screen and then the permission screen are each built by hand from the next started
 * intent. After every step, idle advances the main looper and prints only the callbacks and events
 * that are new since the last print.
 */
package com.mellador.unionsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.mellador.unionsdk.PrivacyActivity;
import com.mellador.unionsdk.RequestActivity;
import com.mellador.unionsdk.UnionSdkUtils;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;

import standin.ConfigServer;

/**
 * The game's part, as a Unity game runs the SDK: Android has created BaseApplication from the
 * manifest; the game's player activity starts the SDK with its config, a person agrees to the
 * privacy request and grants the permissions, and the game shows one ad of each type by position.
 * Prints each engine callback and analytics event as it arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Index of the next UnityPlayer.messages entry to print; it only grows, so each entry prints
     * once.
     */
    private int callbacksPrinted;
    private int eventsPrinted;

    @Test
    public void run() throws Exception {
        // Stopped in the finally block, so it stops even when a step throws.
        ConfigServer server = new ConfigServer(Paths.get("stubs/config-server")).start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Activity player = Robolectric.buildActivity(Activity.class).setup().get();
            // Set before init so that code reaching the game activity through
            // UnityPlayer.currentActivity finds this one.
            UnityPlayer.currentActivity = player;

            step("init");
            UnionSdkUtils.getInstance().init(player, readConfig());
            idle(0);

            step("privacy: agree");
            // Building the privacy screen from the intent that init started runs its lifecycle;
            // clicking the positive button of its latest dialog agrees.
            Intent privacy = shadowOf(app).getNextStartedActivity();
            Robolectric.buildActivity(PrivacyActivity.class, privacy).setup();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(0);

            step("permissions: grant");
            Intent request = shadowOf(app).getNextStartedActivity();
            RequestActivity requestActivity = Robolectric.buildActivity(RequestActivity.class, request).setup().get();
            // Grants exactly the permissions the activity asked for, then reports them all as
            // granted: a new int array is all zeros, which is PackageManager.PERMISSION_GRANTED.
            String[] asked = shadowOf(requestActivity).getLastRequestedPermission().requestedPermissions;
            shadowOf(app).grantPermissions(asked);
            int[] granted = new int[asked.length];
            requestActivity.onRequestPermissionsResult(1, asked, granted);
            idle(3000);

            step("reward video 1001");
            UnionSdkUtils.showRewardVideo("1001");
            idle(1000);
            step("interstitial 1002");
            UnionSdkUtils.showInterstitial("1002");
            idle(1000);
            step("splash 1003");
            UnionSdkUtils.showSplash("1003");
            // A longer wait so that delayed main-thread posts of up to 3000 ms, such as a 2000 ms
            // splash display, run before the next step.
            idle(3000);
            step("banner 1004");
            UnionSdkUtils.showBanner("1004");
            idle(1000);
            UnionSdkUtils.removeBanner("1004");
            idle(1000);
            step("feed 1005");
            UnionSdkUtils.showFeed("1005");
            idle(1000);
            UnionSdkUtils.removeFeed("1005");
            idle(1000);
        } finally {
            server.stop();
        }
    }

    private String readConfig() throws Exception {
        // A missing resource gives a null stream, so readAllBytes throws NullPointerException and
        // the test fails.
        try (InputStream in = getClass().getResourceAsStream("/example/sdk-config.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void step(String name) {
        System.out.println("== " + name);
    }

    /**
     * Lets the main looper run what is posted to it for the given time, in small steps, so the
     * ad networks' threads can answer in between, and prints what arrived.
     */
    private void idle(long millis) throws InterruptedException {
        // Because this is a do-while, idle(0) still advances the looper 100 ms. For example,
        // idle(1000) makes 10 passes of 100 ms of looper time, each with 20 ms of real sleep so ad
        // network threads can post their answers.
        long waited = 0;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            waited += 100;
        } while (waited < millis);
        // Runs whatever is due now, including tasks posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
        while (callbacksPrinted < UnityPlayer.messages.size()) {
            System.out.println("engine callback: " + UnityPlayer.messages.get(callbacksPrinted++)[1]);
        }
        while (eventsPrinted < MobclickAgent.events.size()) {
            System.out.println("analytics: " + MobclickAgent.events.get(eventsPrinted++));
        }
    }
}
