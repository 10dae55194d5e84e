/*
 * Launches the app with an external config.txt whose secret_key differs from the platform's. It
 * then checks how request signs are built and that the platform refuses init. The config is
 * written before super.launchApp so the launch reads it.
 */
package com.velrorex.oversea.sdk.base;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.velrorex.oversea.sdk.config.SdkConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import testsupport.AppTest;

/** The signs every platform request carries, with an app whose secret_key (from its external config.txt) the platform does not share. */
public class EMAUtilTest extends AppTest {

    @Override
    public void launchApp() {
        server.StandInServers.ensureStarted();
        Context app = RuntimeEnvironment.getApplication();
        try (FileWriter config = new FileWriter(new File(app.getExternalFilesDir(""), "config.txt"))) {
            config.write("IsTest:0\nVersionCode:1\nsecret_key:NOT_THE_PLATFORM_SECRET\n");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.launchApp();
    }

    @Test
    public void signHashesTheValuesInKeyOrderWithTheSecret() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        // The values are taken in key order, a=1 then b=2, giving "12". The secret is appended and
        // the whole string is hashed with SHA-256.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(("12" + "NOT_THE_PLATFORM_SECRET").getBytes(StandardCharsets.UTF_8));
        // %064x renders the digest as 64 lowercase hex digits, keeping leading zeros that
        // BigInteger's value alone would drop.
        assertEquals(String.format("%064x", new BigInteger(1, digest)), EMAUtil.getSign(params));
        // Shows the secret came from the external config rather than the bundled one.
        assertEquals("NOT_THE_PLATFORM_SECRET", SdkConfig.getInstance().getSecret());
    }

    @Test
    public void wrongSecretIsRefusedAndReported() {
        // the platform refuses sdk-init's sign (1001, no data), which the game hears as an init failure
        assertEquals(null, lastSent("InitSuccessCallBack"));
        // No success is sent; the failure is sent as a code, a bar, then details.
        assertEquals("10001|0 , No value for data", lastSent("InitFailCallBack"));
    }
}
