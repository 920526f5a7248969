/*
 * Checks that init parses the sample JSON config into both the Config object and the Builder's
 * per-network fields, such as app ids, app keys and slot arrays. A second init with truncated JSON
 * must leave the first Config object in place rather than replace or clear it.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;


import com.mellador.unionsdk.model.Config;
import com.mellador.unionsdk.stats.EngineBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    @Test
    public void initFillsConfigAndBuilderAndMalformedJsonKeepsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The engine bridge reports Robolectric's application as its context even before any init.
        assertSame(app, EngineBridge.getAppContext());

        // The replace changes the config only if the sample holds "autoPrivacy": 1 with that exact
        // spacing; otherwise the text passes unchanged.
        UnionSdkUtils.getInstance().init(app, TestSupport.sdkConfig().replace("\"autoPrivacy\": 1", "\"autoPrivacy\": 0"));
        Config config = UnionSdkUtils.getInstance().getConfig();
        assertEquals("demo_game", config.unionSdkAppId);
        UnionSdkUtils.Builder builder = UnionSdkUtils.getInstance().getBuilder();
        assertEquals("demo_game", builder.getUnionSdkAppId());
        assertEquals("csj-app", builder.csjAppId);
        // Slot arrays keep the config's order, so index 0 is the first slot listed for that
        // network and type.
        assertEquals("c-fd-0", builder.csjFeed[0].posId);
        assertEquals("g-rv-0", builder.gdtRewardVideo[0].posId);
        assertEquals("mtg-key", builder.mtgAppKey);
        assertNotNull(UnionSdkUtils.getInstance().getMainHandler());

        // The JSON stops after a key, so parsing fails.
        UnionSdkUtils.getInstance().init(app, "{\"unionSdkAppId\": ");
        // Same instance, not an equal copy: the failed parse never reached the stored Config.
        assertSame(config, UnionSdkUtils.getInstance().getConfig());
    }
}
