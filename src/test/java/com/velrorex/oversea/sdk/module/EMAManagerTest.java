/*
 * Calls the SDK's account methods directly and records each callback in results as "ok", "ok
 * <message>" or "fail <code>", then compares the sequence. Each call goes through guarded, so the
 * callbacks have arrived before the next call is made. A second account, logged in through
 * OtherDevice, supplies another player's invite code. unreachable swaps a URL for one that cannot
 * be reached, producing the 100004 failures. Tests that open SDK screens point the SDK at the
 * current activity around that call and back again.
 */
package com.velrorex.oversea.sdk.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.unity3d.player.UnityConsole;
import com.velrorex.oversea.sdk.EMAOverseasSDK;
import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.callback.BaseCallBack;
import com.velrorex.oversea.sdk.callback.InviteCodeCallBack;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.bindemail.BindEmailActivity;
import com.velrorex.oversea.sdk.module.init.InitManager;
import com.velrorex.oversea.sdk.module.login.OtherDevice;

import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import testsupport.AppTest;

/** Account calls the game does not make, made on EMAOverseasSDK as the game would: invite codes, bindInfo, bindEmail, refreshGameInfo. */
public class EMAManagerTest extends AppTest {

    private static final EMAOverseasSDK sdk = EMAOverseasSDK.getInstance();
    /**
     * A new list per test instance, so each test's sequence starts empty.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * Failure records only the code, so the sequence can be compared exactly. Success keeps the
     * message, which for getInciteCode is the code itself.
     */
    private final InviteCodeCallBack invite = new InviteCodeCallBack() {
        @Override
        public void didSuccess(String msg) {
            results.add("ok " + msg);
        }

        @Override
        public void didFail(int code, String msg) {
            results.add("fail " + code);
        }
    };

    /**
     * The same recording, for calls that report success without a value.
     */
    private final BaseCallBack base = new BaseCallBack() {
        @Override
        public void didSuccess() {
            results.add("ok");
        }

        @Override
        public void didFail(int code, String msg) {
            results.add("fail " + code);
        }
    };

    /** Runs one SDK call past its two-second guard against repeated taps, then until the app is quiet. */
    private static void guarded(Runnable call) {
        passTapGuard();
        call.run();
        UnityConsole.runUntilQuiet(UnityConsole.CALL_TIMEOUT_MS);
    }

    @Test
    public void inviteCodeIsFetchedVerifiedAndExchangedOnce() throws Exception {
        guarded(() -> sdk.getInciteCode("1", "role1", invite));
        // Drops the "ok " prefix, leaving this account's own invite code.
        String own = results.get(0).substring(3);
        Map<String, String> params = new HashMap<>();
        params.put("server_id", "1");
        params.put("role_id", "r1");
        // A fresh username each run gives a new account whose code has not been exchanged before.
        String other = OtherDevice.post(CheckUrl.inviteUrl(), OtherDevice.login("inviter" + System.nanoTime()), params)
                .getJSONObject("data").getString("invite_code");

        // Verifying one's own code fails with 1007. Another account's code passes and is exchanged
        // once; a second exchange of it fails with 1005.
        guarded(() -> sdk.checkInciteVerify(own, "1", "role1", "Hero", invite));
        guarded(() -> sdk.checkInciteVerify(other, "1", "role1", "Hero", invite));
        guarded(() -> sdk.inciteExchange(other, "1", "role1", "Hero", invite));
        guarded(() -> sdk.inciteExchange(other, "1", "role1", "Hero", invite));
        // Only the first word of the two successes is compared, since their messages are not
        // fixed.
        assertEquals(Arrays.asList("fail 1007", "ok", "ok", "fail 1005"),
                Arrays.asList(results.get(1), results.get(2).split(" ")[0], results.get(3).split(" ")[0], results.get(4)));
    }

    @Test
    public void emailIsBoundThroughTheBindScreenWithTheCodeSent() throws Exception {
        guarded(() -> sdk.bindInfo("1", base));
        // The account starts with no bound e-mail.
        assertFalse(sdk.isBindEmail());
        // the SDK starts its pages from the game's activity: in a later test that is a new MainActivity
        sdk.setAct(UnityConsole.topActivity());
        guarded(() -> sdk.bindEmail(base));
        // Restored right after the screen opens, so the SDK's later calls use the activity it was
        // initialised with.
        sdk.setAct(InitManager.getInstance().getActivity());
        Activity screen = UnityConsole.topActivity();
        assertEquals(BindEmailActivity.class, screen.getClass());
        ResourceUtil res = ResourceUtil.getInstance(screen);
        String email = "bind" + System.nanoTime() + "@example.com";
        ((TextView) screen.findViewById(res.getIdentifier("bind_email", "id"))).setText(email);

        PrintStream err = System.err;
        ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
        System.setErr(new PrintStream(serverLog, true));
        try {
            screen.findViewById(res.getIdentifier("textView2", "id")).performClick();
            UnityConsole.runUntilQuiet(UnityConsole.CALL_TIMEOUT_MS);
        } finally {
            System.setErr(err);
        }
        // the platform stand-in prints the code it mails
        String printed = serverLog.toString("UTF-8");
        Matcher code = Pattern.compile("e-mail code for " + Pattern.quote(email) + " \\(account \\d+\\): (\\d+)").matcher(printed);
        assertTrue(code.find());
        ((TextView) screen.findViewById(res.getIdentifier("verify_code", "id"))).setText(code.group(1));
        // a bind that can't reach the platform fails, and the screen stays for another try
        unreachable(CheckUrl::setServerUrl, CheckUrl.bindEmailUrl(), () -> {
            screen.findViewById(res.getIdentifier("bind_ok", "id")).performClick();
            UnityConsole.runUntilQuiet(UnityConsole.CALL_TIMEOUT_MS);
        });
        // After the failed bind the screen stays open, so the same fields can be submitted again.
        assertFalse(screen.isFinishing());
        screen.findViewById(res.getIdentifier("bind_ok", "id")).performClick();
        UnityConsole.runUntilQuiet(UnityConsole.CALL_TIMEOUT_MS);
        // A successful bind closes the screen.
        assertTrue(screen.isFinishing());

        guarded(() -> sdk.bindInfo("1", base));
        assertTrue(sdk.isBindEmail());
        // Binding an e-mail does not mark the exchange binding.
        assertFalse(sdk.isBindExchange());
        // a lookup that can't reach the platform fails
        unreachable(CheckUrl::setBaseUrl, CheckUrl.bindInfoUrl(), () -> guarded(() -> sdk.bindInfo("1", base)));
        // One entry per callback, in order: first lookup, failed bind, successful bind, second
        // lookup, failed lookup.
        assertEquals(Arrays.asList("ok", "fail 100004", "ok", "ok", "fail 100004"), results);
    }

    @Test
    public void refreshGameInfoReadsTheGameValuesAgain() throws Exception {
        // Emptying the cdn first proves the refresh set it again from the platform.
        SdkConfig.getInstance().setCdn("");
        guarded(() -> sdk.refreshGameInfo(base));
        assertEquals(Arrays.asList("ok"), results);
        JSONObject game = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/game.json").toPath()),
                StandardCharsets.UTF_8));
        assertEquals(game.getString("cdn"), sdk.getCdn());
        // maintain_time is read as a long, matching the getter.
        assertEquals(game.getLong("maintain_time"), sdk.getMaintainTime());
    }
}
