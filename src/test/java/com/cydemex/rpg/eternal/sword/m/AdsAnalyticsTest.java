/*
 * Drives Unity's calls and checks their effects. Analytics events are checked by reading event
 * tokens back from Adjust's own stored queue, polling because the SDK writes it in the background.
 * Ad tests clear Unity's messages and then count the callbacks each show sends.
 */
package com.cydemex.rpg.eternal.sword.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Util;
import com.unity3d.player.UnityConsole;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import testsupport.AppTest;

/**
 * Analytics through the real Adjust, and rewarded ads, as Unity calls them. Adjust starts once per
 * JVM, keeping its queue in the first test's app files, so the Adjust test runs first (name order).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdsAnalyticsTest extends AppTest {

    private static final String UNIT3 = "ca-app-pub-3940256099942544/5224354917";

    /** Event tokens in Adjust's package queue (Adjust keeps it in the app's files), waiting up to 5 s for want. */
    private static List<String> adjustTokens(String want) throws InterruptedException {
        List<String> tokens = Collections.emptyList();
        for (int i = 0; i < 50 && !tokens.contains(want); i++) {
            Thread.sleep(100);
            // A queue not yet written reads as null and is treated as empty.
            List<?> queue = Util.readObject(RuntimeEnvironment.getApplication(), "AdjustIoPackageQueue", "Package queue", List.class);
            // Rebuilt on each poll, so the list reflects the queue's latest state, not an
            // accumulation.
            tokens = new java.util.ArrayList<>();
            for (Object p : queue == null ? Collections.emptyList() : queue) {
                tokens.add(((ActivityPackage) p).getParameters().get("event_token"));
            }
        }
        return tokens;
    }

    @Test
    public void adjustTracksSubmittedData() throws Exception {
        // the install event at start
        assertTrue(adjustTokens("dc_install").contains("dc_install"));
        // an event reaches Adjust only with the adjust channel on (firebase and facebook have no implementation)
        call("SDKSubmitData 0|1|1 levelup \"{\\\"levelup\\\":\\\"off111\\\"}\"");
        // The escaped Java literal passes one quoted argument, {"levelup":"abc123","level":"4"}.
        // The value under the event's own name, abc123, is what appears as the event token.
        call("SDKSubmitData 1|0|0 levelup \"{\\\"levelup\\\":\\\"abc123\\\",\\\"level\\\":\\\"4\\\"}\"");
        // Waiting for abc123, which was submitted after off111, gives the earlier event time to
        // reach the queue before its absence is checked.
        List<String> tokens = adjustTokens("abc123");
        assertTrue(tokens.toString(), tokens.contains("abc123") && !tokens.contains("off111"));
        HashMap<String, String> data = MainActivity.GetNormalMap("login", "def456", true);
        MainActivity.SDKSubmitDataMy("1|0|0", "login", data);
        assertTrue(adjustTokens("def456").contains("def456"));
        call("testJsonData");
        assertTrue(adjustTokens("8yty8z").contains("8yty8z"));
        // Every listed key must be present; only game_id and client_version are checked for exact
        // values.
        JSONObject normal = new JSONObject((String) call("SDKGetNormalData"));
        for (String key : Arrays.asList("game_id", "event_date", "event_time", "platform", "channel", "account",
                "role_id", "g_ip", "g_distinct_id", "device_model", "device_os_version", "device_brand",
                "device_os_version2", "network", "cpu_num", "gpu", "memory", "screen_h", "screen_w", "cpu_hardware",
                "cpu_ghz", "cpu_abi", "client_version")) {
            assertTrue(key, normal.has(key));
        }
        assertEquals("177", normal.getString("game_id"));
        assertEquals("1.0", normal.getString("client_version"));
    }

    @Test
    public void rewardedAdLoadsPlaysAndClosesTwice() {
        // A second round shows that init, show and close work again after the first ad closed.
        // Clearing messages each round makes each callback list hold exactly one id.
        for (int round = 0; round < 2; round++) {
            UnityConsole.clearMessages();
            call("SDKAdmobInit ca-app-pub-1/2 user1");
            call("SDKAdMobShow ca-app-pub-1/2");
            assertEquals(Collections.singletonList("ca-app-pub-1/2"), sent("ADVideoLoadSuccess"));
            assertEquals(Collections.singletonList("ca-app-pub-1/2"), sent("ADVideoPlayFinish"));
            assertEquals(Collections.singletonList("ca-app-pub-1/2"), sent("ADVideoClosed"));
        }
    }

    @Test
    public void admobInit3BranchesKeepTheirOwnAds() {
        UnityConsole.clearMessages();
        call("SDKAdmobInit3 x user1");
        call("SDKAdMobShow3 x");
        // The callbacks name UNIT3, not the x passed in.
        assertEquals(Collections.singletonList(UNIT3), sent("ADVideoPlayFinish"));
        assertEquals(Collections.singletonList(UNIT3), sent("ADVideoClosed"));
        // three loads in a row take the three branches; a show then releases them all
        ShadowLog.clear();
        call("SDKAdmobInit3 x user1");
        call("SDKAdmobInit3 x user1");
        call("SDKAdmobInit3 x user1");
        call("SDKAdMobShow3 x");
        call("SDKAdmobInit3 x user1");
        StringBuilder loads = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UEAndroid")) {
            if (item.msg.startsWith("onAdLoaded start")) {
                // Takes the single character after the prefix: three loads log 1, 2 and 3, the
                // show frees them, and the next load logs 1 again, giving "1231".
                loads.append(item.msg.charAt("onAdLoaded start".length()));
            }
        }
        assertEquals("1231", loads.toString());
        // Messages were not cleared after the first show, so its finish plus this show's finish
        // make 2.
        assertEquals(2, sent("ADVideoPlayFinish").size());
    }
}
