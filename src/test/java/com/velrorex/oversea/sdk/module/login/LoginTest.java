/*
 * Checks the login made at launch and the calls that rest on it. These are SDKLogin reusing the
 * stored login, the support page, gift codes and the VIP level. Expected login messages are built
 * from the stored UserInfo, so they follow whatever account the launch created. The a_ prefix puts
 * the launch-time check first under name ordering.
 */
package com.velrorex.oversea.sdk.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityConsole;
import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.EMAOverseasSDK;
import com.velrorex.oversea.sdk.module.init.InitManager;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import testsupport.AppTest;

/**
 * Login at start and SDKLogin with the stored login, the support page, gift codes and the VIP level. The login at
 * start is seen by the first test only (methods run by name; the app's statics live on).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest extends AppTest {

    /** The stored login, as the SDK reads it (through the activity it was started with). */
    private static UserInfo stored() {
        return EMAUser.getInstance().getUserLoginInfo(InitManager.getInstance().getActivity());
    }

    private static String loginPayload(UserInfo u) {
        // Fields in the order the game receives them, followed by the two fixed values the game
        // expects.
        return u.getType() + "," + u.getAccount() + "," + u.getAccessToken() + "," + u.getUserName() + ",2115,177";
    }

    @Test
    public void a_authAtStartLogsInThenSdkLoginChecksTheStoredToken() throws Exception {
        List<String> all = UnityConsole.messages();
        int logout = -1;
        int login = -1;
        for (int i = 0; i < all.size(); i++) {
            // Finds the first logout and the last login in the message log.
            if (all.get(i).contains(" LogoutSuccessCallBack") && logout < 0) {
                logout = i;
            } else if (all.get(i).contains(" LoginSuccessCallBack")) {
                login = i;
            }
        }
        // The first logout must come before the last login, and holding this also requires a login
        // to exist. The whole message list is shown on failure.
        assertTrue(all.toString(), logout >= 0 && logout < login);
        UserInfo user = stored();
        assertEquals("5", user.getType());
        // The last login sent carries the stored user's values.
        assertEquals(loginPayload(user), lastSent("LoginSuccessCallBack"));

        UnityConsole.clearMessages();
        // With a stored login, SDKLogin sends exactly one login success with the same values.
        guarded("SDKLogin");
        assertEquals(Collections.singletonList(loginPayload(user)), sent("LoginSuccessCallBack"));
    }

    @Test
    public void supportOpensTheSignedSupportPage() throws Exception {
        // the SDK starts its pages from the game's activity: in a later test that is a new MainActivity
        EMAOverseasSDK.getInstance().setAct(UnityConsole.topActivity());
        try {
            guarded("SDKCustomerService role7 Hero7 7 S7");
            Activity page = UnityConsole.topActivity();
            assertEquals(SupportActivity.class, page.getClass());
            String url = page.getIntent().getStringExtra("webUrl");
            assertTrue(url, url.startsWith(CheckUrl.supportUrl() + "?") && url.contains("role_id=role7"));
            // the page as a browser asks for it (a space in a URL goes as %20)
            assertTrue(new HttpRequestor().doGet(url.replace(" ", "%20"), new HashMap<String, String>())
                    .contains("Account " + stored().getAccount() + " (" + stored().getUserName() + "), server 7, role Hero7"));
            page.finish();

            // SDKOpenSupport opens the same page with its own role and server.
            guarded("SDKOpenSupport role8 Hero8 8 S8");
            url = UnityConsole.topActivity().getIntent().getStringExtra("webUrl");
            assertTrue(url, url.contains("role_id=role8") && url.contains("server_id=8"));
            UnityConsole.topActivity().finish();
        } finally {
            // Restores the activity the SDK was initialised with, even when an assertion fails.
            EMAOverseasSDK.getInstance().setAct(InitManager.getInstance().getActivity());
        }
    }

    @Test
    public void giftCodeIsRedeemedOnceAndAnUnknownOneRefused() {
        call("GetGiftCode 1 role1 SWORDGIFT");
        // A successful redemption reports 0.
        assertEquals(Collections.singletonList("0"), sent("GiftBagSuccessCallBack"));
        call("GetGiftCode 1 role1 SWORDGIFT");
        call("GetGiftCode 1 role1 NOSUCHCODE");
        // Redeeming the same code again fails with 1005, and an unknown code fails with 1004.
        assertEquals(java.util.Arrays.asList("1005", "1004"), sent("GiftBagFailCallBack"));
    }

    @Test
    public void vipLevelOfTheLoggedInAccount() throws Exception {
        guarded("GetVIPLevel 1 role1");
        // The account's VIP level is reported as 0.
        assertEquals(Collections.singletonList("0"), sent("GetVipLevelSuccessCallback"));
    }
}
