/*
 * Tests the OctoMob-backed account menu, payment, product list and progress events as Unity calls
 * them. Every HTTP response from a host starting with "core" is recorded through a JVM-wide cookie
 * handler, so tests can count server calls and their statuses. Each test re-registers the SDK on
 * its new Application and starts with cleared messages.
 */
package com.cydemex.rpg.eternal.sword.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityConsole;
import com.velrorex.oversea.sdk.module.EMAManager;
import com.velrorex.oversea.sdk.module.init.InitManager;
import com.velrorex.oversea.sdk.module.login.EMAUser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import testsupport.AppTest;
import tortafen.octomobsdk.TortaFenHelper;
import tortafen.octomobsdk.features.billing.Pay;
import tortafen.octomobsdk.shared.PrefAnalytics;

/** The OctoMob account menu, purchase, product list and player progress events as Unity calls them. */
public class OctoMobJobsTest extends AppTest {

    /** The app's HTTPS requests to the OctoMob server, "path status", seen through the JDK's cookie hook. */
    private static final List<String> octoRequests = Collections.synchronizedList(new ArrayList<String>());

    static {
        // HttpURLConnection hands each response's headers to the default CookieHandler. Here the
        // null key holds the status line, so an entry reads "/api/events [HTTP/1.1 200 OK]".
        CookieHandler.setDefault(new CookieHandler() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
                // Adds no cookies to requests; the handler only observes.
                return Collections.emptyMap();
            }

            @Override
            public void put(URI uri, Map<String, List<String>> headers) {
                // Synchronized list, because responses arrive on network threads.
                if (uri.getHost().startsWith("core")) {
                    octoRequests.add(uri.getPath() + " " + headers.get(null));
                }
            }
        });
    }

    /**
     * For user id 42 this formats to "/api/game-users/42/packs [HTTP/1.1 200 OK]".
     */
    private static final String PACKS_OK = "/api/game-users/%s/packs [HTTP/1.1 200 OK]";
    private static final String EVENT_OK = "/api/events [HTTP/1.1 200 OK]";

    /** Each test gets a new Application, and with it a new OctoMob SDK: the SDK registers, as at init. */
    @Before
    public void registerTheOctoMobSdk() {
        EMAManager.getInstance().otherInit();
        // Waits until the registration's queued work has run, then clears its messages so they do
        // not count in the test.
        UnityConsole.runUntilQuiet(UnityConsole.CALL_TIMEOUT_MS);
        UnityConsole.clearMessages();
    }

    @Test
    public void accountMenuSwitchesThePlayerLogsOutAgainAndExits() {
        String first = account();
        guarded("SwitchAccountLogin");
        // Item 0 logs the player out and back in as a new account; the login message begins with
        // 5, then the account.
        tapMenu(0);
        assertEquals(Collections.singletonList(""), sent("LogoutSuccessCallBack"));
        assertTrue(lastSent("LoginSuccessCallBack").startsWith("5," + account() + ","));
        assertNotEquals(first, account());

        String second = account();
        UnityConsole.clearMessages();
        call("SDKLogout");
        // Item 1 logs out and back in; the login reports the same account as before the logout.
        tapMenu(1);
        assertEquals(Collections.singletonList(""), sent("LogoutSuccessCallBack"));
        assertTrue(lastSent("LoginSuccessCallBack").startsWith("5," + second + ","));

        assertEquals(true, call("ISSDKExitGame"));
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        call("SDKExitGame");
        // The exit call shows a new dialog rather than leaving the last one in place.
        assertNotEquals(shown, ShadowAlertDialog.getLatestAlertDialog());
        Activity game = InitManager.getInstance().getActivity();
        UnityConsole.topActivity().onBackPressed();
        UnityConsole.runUntilQuiet(UnityConsole.CALL_TIMEOUT_MS);
        // Exit game; the test ends here: a destroyed MainActivity ends the JVM.
        shadowOf(menu()).clickOnItem(2);
        assertTrue(game.isFinishing());
    }

    @Test
    public void payEndsUnpaidUnlessBillingPaysThenTheBuyIsConsumedAndPinged() throws Exception {
        Pay pay = TortaFenHelper.getInstance().getPay();
        // Recorded before paying, so the checks below show that each SDKPay made a new order.
        Long before = pay.getCurrentTransactionId();
        guarded("SDKPay 1 1 com.cydemex.rpg.eternal.sword.m.gem60 role1 1 cd1");
        assertNotEquals(before, pay.getCurrentTransactionId());
        // Without a paying billing client, the order is made but no success is sent.
        assertEquals(Collections.emptyList(), sent("PaySuccessCallBack"));

        // Reset in finally, so later payments in the same JVM do not pay.
        BillingClient.setPaysForTests(true);
        try {
            guarded("SDKPay 1 1 com.cydemex.rpg.eternal.sword.m.gem300 role1 1 cd2");
        } finally {
            BillingClient.setPaysForTests(false);
        }
        assertEquals(Collections.singletonList(""), sent("PaySuccessCallBack"));
        List<String> records = PrefAnalytics.Companion.getInstance().purchaseRecords();
        // The last record is this purchase: part 0 is its token and part 1 its transaction id.
        String[] record = records.get(records.size() - 1).split("!\\+\\+!");
        assertEquals(String.valueOf(pay.getCurrentTransactionId()), record[1]);
        // The token no longer being pending shows the purchase was consumed.
        assertTrue(!PrefAnalytics.Companion.getInstance().pendingConsumeTokens().contains(record[0]));
        // the server verified that order with the purchase's token: another token is refused
        assertEquals(409, pingStatus(pay.getCurrentTransactionId(), "another-purchase"));
    }

    @Test
    public void queryProductListsTheOctoMobPacksThenTheCachedList() {
        octoRequests.clear();
        // The first query lists the packs from the server, with an empty price_amount_micros, and
        // makes exactly one request.
        guarded("SDKQueryProduct");
        String list = lastSent("QueryProductSuccessCallBack");
        assertTrue(list, list.startsWith("[{\"productId\":\"com.cydemex.rpg.eternal.sword.m.gem60\",\"type\":\"inapp\","
                + "\"price\":\"USD0.99\",\"price_amount_micros\":\"\",\"price_currency_code\":\"USD\""));
        assertTrue(list, list.endsWith("\"productId\":\"com.cydemex.rpg.eternal.sword.m.gem6480\",\"type\":\"inapp\","
                + "\"price\":\"USD99.99\",\"price_amount_micros\":\"\",\"price_currency_code\":\"USD\",\"title\":\"\","
                + "\"description\":\"\"}]"));
        assertEquals(Collections.singletonList(String.format(PACKS_OK, TortaFenHelper.getInstance().getUserID())),
                octoRequests);

        UnityConsole.clearMessages();
        octoRequests.clear();
        // The second query returns the same string from the cache without any request.
        guarded("SDKQueryProduct");
        assertEquals(Collections.singletonList(list), sent("QueryProductSuccessCallBack"));
        assertEquals(Collections.emptyList(), octoRequests);
    }

    @Test
    public void playerProgressAndServerEntranceReachTheOctoMobServer() {
        octoRequests.clear();
        call("SDKSavePlayerInfo 1 10 role1 guild");
        call("SDKDataBreakPoint step 50");
        call("ReportData 1");
        call("ReportData 2");
        call("ReportData 3");
        // Of these five reports, only two send an event to the server.
        assertEquals(Arrays.asList(EVENT_OK, EVENT_OK), octoRequests);

        guarded("SDKUpSelectServer 1 role1 rname mage 12 a.png");
        assertEquals(Collections.singletonList(""), sent("ReportSelectServerSuccessCallBack"));
        // Selecting the server adds two more events, for four in all counting the earlier two.
        assertEquals(Collections.nCopies(4, EVENT_OK), octoRequests);
    }

    private static String account() {
        // Reads the account the SDK is currently logged in with.
        return EMAUser.getInstance().getUserLoginInfo(InitManager.getInstance().getActivity()).getAccount();
    }

    private static AlertDialog menu() {
        // Fails unless the latest dialog is the three-item account menu, in this order.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(menu);
        assertEquals(Arrays.asList("Switch account", "Log out", "Exit game"),
                Arrays.asList(shadowOf(menu).getItems()));
        return menu;
    }

    private static void tapMenu(int item) {
        shadowOf(menu()).clickOnItem(item);
        // Runs until quiet so the menu item's logout and login callbacks arrive before the caller
        // checks them.
        UnityConsole.runUntilQuiet(UnityConsole.CALL_TIMEOUT_MS);
    }
}
