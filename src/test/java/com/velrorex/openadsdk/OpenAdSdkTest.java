package com.velrorex.openadsdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Util;
import com.cydemex.rpg.eternal.sword.m.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import testsupport.AppTest;

/** OpenAdSdk hands an event only to the channels switched on for it; adjust is the one with an implementation. */
public class OpenAdSdkTest extends AppTest {

    private static HashMap<String, Boolean> channels(boolean adjust, boolean firebase, boolean facebook) {
        HashMap<String, Boolean> channels = new HashMap<String, Boolean>();
        channels.put(AdConstants.ADJUST, adjust);
        channels.put(AdConstants.FIREBASE, firebase);
        channels.put(AdConstants.FACEBOOK, facebook);
        return channels;
    }

    @Test
    public void eventGoesToAdjustOnlyWhenItsChannelIsOn() throws Exception {
        HashMap<String, String> off = new HashMap<String, String>();
        off.put("levelup", "off111");
        OpenAdSdk.getInstance().adEvent(MainActivity.activity, channels(false, true, true), "levelup", off);
        HashMap<String, String> on = new HashMap<String, String>();
        on.put("levelup", "on2222");
        OpenAdSdk.getInstance().adEvent(MainActivity.activity, channels(true, false, false), "levelup", on);
        // Adjust's own package queue, in the app's files, once Adjust's thread has written the second event
        List<String> tokens = new ArrayList<String>();
        for (int i = 0; i < 50 && !tokens.contains("on2222"); i++) {
            Thread.sleep(100);
            tokens.clear();
            List<?> queue = Util.readObject(RuntimeEnvironment.getApplication(), "AdjustIoPackageQueue", "Package queue", List.class);
            for (Object p : queue == null ? new ArrayList<Object>() : queue) {
                String token = ((ActivityPackage) p).getParameters().get("event_token");
                if (token != null) {
                    tokens.add(token);
                }
            }
        }
        assertTrue(tokens.toString(), tokens.contains("on2222"));
        assertFalse(tokens.toString(), tokens.contains("off111"));
    }
}
