/*
 * Shared helpers that start the game and read what the engine and analytics received. Callers go
 * through the same order as the SDK. player() comes before init. idle lets init post its work.
 * agreePrivacy takes the PrivacyActivity intent, and grantRequestedPermissions then takes the
 * RequestActivity intent. Both take the next queued intent, so calling them out of order builds
 * the wrong activity. callbacks, events and clearReceived all work on the static lists
 * UnityPlayer.messages and MobclickAgent.events, which persist across tests until cleared.
 */
package com.mellador.unionsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mellador.unionsdk.ads.AdManager;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.ConfigServer;

/**
 * What the tests share: the game's sample config, the game's start as the example runs it, and
 * what the engine and analytics received.
 */
final class TestSupport {
    /**
     * A relative path, resolved against the working directory the tests run in.
     */
    static final Path SERVER_DATA = Paths.get("stubs/config-server");

    static String sdkConfig() throws Exception {
        // Read from the test classpath on every call, so each caller gets a fresh string it may
        // edit with replace.
        try (InputStream in = TestSupport.class.getResourceAsStream("/example/sdk-config.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A player activity, known to the engine stand-in as Unity's current activity.
     */
    static Activity player() {
        // setup takes the activity through to resumed, so it can host dialogs and views.
        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = player;
        return player;
    }

    /**
     * Starts the game as the example does, against a config server serving folder: init with the
     * sample config, agree to privacy, grant the permissions; then lets the preloading run.
     */
    static ConfigServer startGame(Path folder) throws Exception {
        // Releases an earlier AdManager so each start begins with no loaded ads.
        if (AdManager.getInstance() != null) {
            AdManager.getInstance().release();
        }
        ConfigServer server = new ConfigServer(folder).start();
        // Init must come after the server has started, so the config fetch finds it running.
        UnionSdkUtils.getInstance().init(player(), sdkConfig());
        idle(0);
        agreePrivacy();
        grantRequestedPermissions(true);
        // 3000 ms lets the networks' preloads answer before any show.
        idle(3000);
        // Returned still running; the caller stops it.
        return server;
    }

    static void agreePrivacy() {
        // Takes the intent off the queue, so the next call sees whatever the SDK started after it.
        Intent privacy = shadowOf(app()).getNextStartedActivity();
        Robolectric.buildActivity(PrivacyActivity.class, privacy).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /**
     * Answers RequestActivity: grants what it asks for, or refuses it.
     */
    static RequestActivity grantRequestedPermissions(boolean grant) {
        Intent request = shadowOf(app()).getNextStartedActivity();
        RequestActivity activity = Robolectric.buildActivity(RequestActivity.class, request).setup().get();
        // The permissions the activity asked for, read from Robolectric's record of its last
        // request.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        if (grant) {
            // Granting in the shadow application makes later permission checks pass as well.
            shadowOf(app()).grantPermissions(asked);
        }
        int[] results = new int[asked.length];
        // 0 and -1 are Android's PERMISSION_GRANTED and PERMISSION_DENIED.
        java.util.Arrays.fill(results, grant ? 0 : -1);
        activity.onRequestPermissionsResult(1, asked, results);
        idle(0);
        return activity;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper for the given time in small steps, so the SDK's and the networks'
     * threads can answer in between.
     */
    static void idle(long millis) {
        // do-while always runs one step: idle(0) and idle(100) both advance 100 ms, and idle(250)
        // advances 300 ms in three steps.
        long waited = 0;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // Real time for the SDK's and networks' own threads, which the looper's fake clock
                // does not run.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt turns into a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
            waited += 100;
        } while (waited < millis);
        // Runs whatever the threads posted during the last sleep, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The callback names the engine received, in order.
     */
    static List<String> callbacks() {
        List<String> names = new ArrayList<>();
        for (String[] message : UnityPlayer.messages) {
            // The second element of each message is taken as the callback name.
            names.add(message[1]);
        }
        return names;
    }

    static void clearReceived() {
        // Clears both lists, so a later callbacks or events call sees only what came after.
        UnityPlayer.messages.clear();
        MobclickAgent.events.clear();
    }

    /**
     * The params of each analytics event of that name, in order.
     */
    static List<Map<String, Object>> events(String name) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (MobclickAgent.Event event : MobclickAgent.events) {
            // Names must match exactly; there is no prefix matching.
            if (event.name.equals(name)) {
                found.add(event.params);
            }
        }
        return found;
    }
}
