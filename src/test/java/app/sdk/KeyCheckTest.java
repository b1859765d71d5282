package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import app.monitor.AppPrefs;
import app.sdk.security.ApiKeyException;
import app.sdk.security.ClientKey;
import app.sdk.security.SdkInitException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyCheckTest {

    @Test
    public void aKeyThatIsNotTheAppsIsRefusedAndNothingIsStored() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppPrefs.DeviceInfoHolder.instance.reset();
        try {
            RaltaTiaSdk.initialiseSdk2(app, new ClientKey("bm90IHRoZSBhcHAncyBrZXk="), true);
            fail("key accepted");
        } catch (ApiKeyException expected) {
        }
        assertEquals("", AppPrefs.DeviceInfoHolder.instance.getPreferences().getString("key_client_key", ""));
        try {
            RaltaTiaSdk.startRetryWithInterval(app, 2);
            fail("started without a key");
        } catch (SdkInitException expected) {
        }
    }
}
