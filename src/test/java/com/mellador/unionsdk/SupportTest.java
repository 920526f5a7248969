/*
 * Tests four small services. UnionSdkUtils.UMEvent and EventReporter report analytics events, with
 * timed events getting a value bucket. Logger prints only when the config's logEnable is 1.
 * release drops the AdManager, clears the views the SDK added and forgets the activity.
 * ColoredClickableSpan colours, underlines and highlights text. Analytics arrive in
 * MobclickAgent.events and log lines in Robolectric's ShadowLog.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;

import com.mellador.unionsdk.ads.AdManager;
import com.mellador.unionsdk.stats.ColoredClickableSpan;
import com.mellador.unionsdk.stats.EngineBridge;
import com.mellador.unionsdk.stats.EventReporter;
import com.mellador.unionsdk.stats.Logger;
import com.umeng.analytics.MobclickAgent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;

import standin.ConfigServer;

/**
 * Analytics, logging, release and the clickable span.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    /**
     * An empty folder, so the config server has nothing to serve during the release test.
     */
    @Rule
    public TemporaryFolder emptyServer = new TemporaryFolder();

    @Test
    public void analyticsGetEventsWithParamsAndTimingBuckets() {
        // The events list is static and shared, so earlier tests' events are dropped first.
        MobclickAgent.events.clear();
        // The JSON string becomes a param map; an empty string gives an empty map.
        UnionSdkUtils.UMEvent("level_up", "{\"level\":\"3\"}");
        UnionSdkUtils.UMEvent("game_start", "");
        // ad_time with value 1200: the value lands in the 1000≤x<1500 bucket, which is appended to
        // Placement while ID stays as is.
        new EventReporter.EventBuilder("ad_time").addParam("Placement", "home").addParam("ID", "p")
                .setValue(1200).build().report();
        // ad_show_time with value 2000: here the bucket goes on ID, giving p_2000=x.
        new EventReporter.EventBuilder("ad_show_time").addParam("ID", "p").setValue(2000).build().report();

        assertEquals("level_up", MobclickAgent.events.get(0).name);
        assertEquals(Collections.singletonMap("level", "3"), MobclickAgent.events.get(0).params);
        assertEquals("game_start", MobclickAgent.events.get(1).name);
        assertTrue(MobclickAgent.events.get(1).params.isEmpty());
        Map<String, Object> timed = MobclickAgent.events.get(2).params;
        assertEquals("home_1000≤x<1500", timed.get("Placement"));
        assertEquals("p", timed.get("ID"));
        assertEquals("p_2000=x", MobclickAgent.events.get(3).params.get("ID"));
    }

    @Test
    public void loggerPrintsOnlyWhenLogEnableIsOne() throws Exception {
        // Both inits skip the privacy screen; they differ only in logEnable.
        String config = TestSupport.sdkConfig().replace("\"autoPrivacy\": 1", "\"autoPrivacy\": 0");
        UnionSdkUtils.getInstance().init(TestSupport.app(), config.replace("\"logEnable\": 1", "\"logEnable\": 0"));
        // Logged while logEnable is 0, so nothing is printed.
        Logger.logMessage("test", "hidden");
        UnionSdkUtils.getInstance().init(TestSupport.app(), config);
        Logger.logMessage("test", "shown");

        // Only the message sent after logEnable 1 reached the UnionSdk tag.
        assertEquals(1, ShadowLog.getLogsForTag("UnionSdk").size());
        // Messages print as "tag : <tag>, msg : <msg>".
        assertEquals("tag : test, msg : shown", ShadowLog.getLogsForTag("UnionSdk").get(0).msg);
    }

    @Test
    public void releaseDropsAdsClearsViewsAndForgetsTheActivity() throws Exception {
        ConfigServer server = new ConfigServer(emptyServer.getRoot().toPath()).start();
        try {
            Activity player = TestSupport.player();
            UnionSdkUtils.getInstance().init(player,
                    TestSupport.sdkConfig().replace("\"autoPrivacy\": 1", "\"autoPrivacy\": 0"));
            // With autoPrivacy 0 no consent step runs, so the permission request is started
            // directly.
            UnionSdkUtils.requestPermission();
            TestSupport.idle(0);
            TestSupport.grantRequestedPermissions(true);
            ViewGroup content = player.findViewById(android.R.id.content);
            // A bare Activity starts with an empty content view, so these children were added by
            // the SDK.
            assertTrue(content.getChildCount() > 0);

            // One release call both nulls the AdManager singleton and removes every child of the
            // content view.
            UnionSdkUtils.getInstance().release();

            assertNull(AdManager.getInstance());
            assertEquals(0, content.getChildCount());
            // peekActivity returns null after release, so nothing can reach the old activity.
            assertNull(EngineBridge.peekActivity());
        } finally {
            server.stop();
        }
    }

    @Test
    public void clickableSpanColoursUnderlinesAndHighlightsOnlyWhileSelected() {
        // Arguments: yellow is used as the background while selected, red as the text colour, and
        // true turns on underlining.
        ColoredClickableSpan span = new ColoredClickableSpan(Color.YELLOW, Color.RED, true) {
            @Override
            public void onClick(View widget) {
            }
        };
        TextPaint paint = new TextPaint();
        span.updateDrawState(paint);
        assertEquals(Color.RED, paint.getColor());
        assertTrue(paint.isUnderlineText());
        // Not yet selected, so no background colour is drawn.
        assertEquals(0, paint.bgColor);

        span.setSelected(true);
        span.updateDrawState(paint);
        // Selecting the span makes the next draw fill the background yellow.
        assertEquals(Color.YELLOW, paint.bgColor);

        // With only a highlight colour, the paint's linkColor becomes the text colour and the text
        // is not underlined.
        ColoredClickableSpan plain = new ColoredClickableSpan(Color.YELLOW) {
            @Override
            public void onClick(View widget) {
            }
        };
        TextPaint linkPaint = new TextPaint();
        linkPaint.linkColor = Color.BLUE;
        plain.updateDrawState(linkPaint);
        assertEquals(Color.BLUE, linkPaint.getColor());
        assertFalse(linkPaint.isUnderlineText());
    }
}
