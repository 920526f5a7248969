/*
 * Drives UnionSdkUtils.requestPermission through its four outcomes. It checks which game callback
 * follows and whether AdManager is created. Each test starts from a released AdManager and a fresh
 * init whose config fetch finds nothing.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.mellador.unionsdk.ads.AdManager;
import com.mellador.unionsdk.stats.CallbackNames;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    @Rule
    public TemporaryFolder emptyServer = new TemporaryFolder();
    private ConfigServer server;

    @Before
    public void startSdk() throws Exception {
        // The server uses an empty data folder, so config loads triggered by the tests fetch
        // nothing.
        server = new ConfigServer(emptyServer.getRoot().toPath()).start();
        // AdManager's instance outlives a test, so one left from an earlier test is released;
        // getInstance returns null when none exists.
        if (AdManager.getInstance() != null) {
            AdManager.getInstance().release();
        }
        TestSupport.clearReceived();
        UnionSdkUtils.getInstance().init(TestSupport.player(),
                TestSupport.sdkConfig().replace("\"autoPrivacy\": 1", "\"autoPrivacy\": 0"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void allHeldInitsAdsWithoutAsking() {
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UnionSdkUtils.requestPermission();
        TestSupport.idle(0);

        // Nothing is started, so no permission request is shown when all four permissions are
        // held.
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
        assertNotNull(AdManager.getInstance());
        assertEquals(Arrays.asList(CallbackNames.requestPermissionsSuccess), TestSupport.callbacks());
    }

    @Test
    public void grantedAfterAskingInitsAds() {
        UnionSdkUtils.requestPermission();
        TestSupport.idle(0);
        // Answers the request started by requestPermission with grants.
        TestSupport.grantRequestedPermissions(true);

        assertNotNull(AdManager.getInstance());
        assertEquals(Arrays.asList(CallbackNames.requestPermissionsSuccess), TestSupport.callbacks());
    }

    @Test
    public void refusedLeavesAdsUninitialised() {
        // Only READ_PHONE_STATE is requested. Because a rationale can still be shown for it, its
        // refusal is an ordinary denial and leads to requestPermissionsFail.
        shadowOf(TestSupport.app().getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_PHONE_STATE, true);
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UnionSdkUtils.requestPermission();
        TestSupport.idle(0);
        TestSupport.grantRequestedPermissions(false);

        // A plain denial leaves AdManager uncreated.
        assertNull(AdManager.getInstance());
        assertEquals(Arrays.asList(CallbackNames.requestPermissionsFail), TestSupport.callbacks());
    }

    @Test
    public void refusedForGoodStillInitsAds() {
        UnionSdkUtils.requestPermission();
        TestSupport.idle(0);
        // No permission is held and no rationale is set, so every refusal counts as "don't ask
        // again". The callback is requestFailAndNeverAsk, yet AdManager is still created.
        TestSupport.grantRequestedPermissions(false);

        assertNotNull(AdManager.getInstance());
        assertEquals(Arrays.asList(CallbackNames.requestFailAndNeverAsk), TestSupport.callbacks());
    }
}
