/*
 * Tests the privacy consent flow run by UnionSdkUtils. An init with no stored consent starts
 * PrivacyActivity. Agreeing stores consent, sends the engine privacyAccept, calls the registered
 * callback and starts RequestActivity for permissions; declining stores nothing and starts nothing
 * more. Robolectric only records started activities as intents, so each test builds the activity
 * from its intent and clicks the dialog button itself.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.mellador.unionsdk.stats.CallbackNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    @Test
    public void agreeStoresConsentNotifiesAndChecksPermissionsAndStoredConsentSkipsTheScreen() throws Exception {
        // Registered before init, so the counter sees every accept notification, including those
        // sent after stored consent.
        AtomicInteger accepted = new AtomicInteger();
        UnionSdkUtils.registerCallback(accepted::incrementAndGet);
        TestSupport.clearReceived();
        UnionSdkUtils.getInstance().init(TestSupport.player(), TestSupport.sdkConfig());
        TestSupport.idle(0);

        // Peek leaves the intent queued, so agreePrivacy can still take it and build the activity.
        Intent privacy = shadowOf(TestSupport.app()).peekNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        assertFalse(UnionSdkUtils.isPrivacyAccept());
        TestSupport.agreePrivacy();

        assertTrue(UnionSdkUtils.isPrivacyAccept());
        assertEquals(Arrays.asList(CallbackNames.privacyAccept), TestSupport.callbacks());
        assertEquals(1, accepted.get());
        // Consent is followed straight away by the permission request activity.
        Intent request = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(RequestActivity.class.getName(), request.getComponent().getClassName());

        // With consent already stored, showPrivacy skips the screen but still notifies the
        // callback a second time and starts RequestActivity again.
        UnionSdkUtils.showPrivacy();
        TestSupport.idle(0);
        assertEquals(2, accepted.get());
        assertEquals(RequestActivity.class.getName(),
                shadowOf(TestSupport.app()).getNextStartedActivity().getComponent().getClassName());
        // The queue is now empty, so showPrivacy started no new PrivacyActivity.
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
    }

    @Test
    public void declineLeavesNoConsent() throws Exception {
        UnionSdkUtils.getInstance().init(TestSupport.player(), TestSupport.sdkConfig());
        TestSupport.idle(0);
        Intent privacy = shadowOf(TestSupport.app()).getNextStartedActivity();
        // setup brings the activity to resume, which shows the dialog whose negative button is
        // clicked next.
        Robolectric.buildActivity(PrivacyActivity.class, privacy).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle(0);

        assertFalse(UnionSdkUtils.isPrivacyAccept());
        // After a decline no permission request follows.
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
    }
}
