/*
 * Checks the licence account while its configuration is hidden. Built fresh, the account reports
 * itself unconfigured and gives no remaining days or beta date. With only a server address set,
 * activation and invite requests come back refused, and the licence state stays NotConfigured. The
 * second test sets the cached config first and clears it in finally, so no config carries over to
 * later tests in the same process.
 */
package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import de.garlavia.stubs.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Account;
import unnamed.CheckResult;
import unnamed.LicenseConfig;
import unnamed.NotConfigured;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void hiddenConfigurationMeansNotConfigured() {
        // The activity is only needed as a context; every query below must fall back to the
        // not-configured answers, down to the German trial text.
        LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        assertFalse(Account.isConfigured());
        assertSame(NotConfigured.INSTANCE, Account.INSTANCE.licenseState(activity));
        assertNull(Account.getRemainingDaysOrNull(activity));
        assertNull(Account.getBetaUntil(activity));
        assertEquals("Lizenzsystem nicht aktiv", Account.INSTANCE.trialDescription(activity));
    }

    @Test
    public void licenceServerStandInRefusesActivationAndInvite() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start();
        Account.INSTANCE.initContext(context);
        // Points only the server address at the stand-in; the hidden key material stays empty.
        Account.INSTANCE.setCachedConfig(new LicenseConfig(server.baseUrl(), "", ""));
        try {
            JSONObject body = new JSONObject().put("key", "x").put("device", Account.INSTANCE.getDeviceId(context));
            // The key "x" is unknown to the server, so the result carries the code unknown_key and
            // its German message.
            CheckResult result = Account.INSTANCE.requestLicense(context, "activate", body, "x");
            assertFalse(result.getOk());
            assertEquals("unknown_key", result.getCode());
            assertEquals("Lizenzschlüssel unbekannt", result.message());
            assertFalse(Account.INSTANCE.redeemInvite(context, "abc").getOk());
            assertSame(NotConfigured.INSTANCE, Account.INSTANCE.licenseState(context));
        } finally {
            Account.INSTANCE.setCachedConfig(null);
            server.stop();
        }
    }
}
