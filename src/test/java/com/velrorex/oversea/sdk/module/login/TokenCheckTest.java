/*
 * Tests the token rules through console lines and a second device. OtherDevice.login for the same
 * game user replaces the stored token on the platform. After that, the shortened polling must end
 * the session, and a later SDKLogin must fall back to the login screen. LoginManager's private
 * field checkTime is set by reflection, so a rename of that field breaks the test at its first
 * line. stored() reads the login saved for the init activity, which is null once a logout has
 * cleared it.
 */
package com.velrorex.oversea.sdk.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityConsole;
import com.velrorex.oversea.sdk.module.EMAManager;
import com.velrorex.oversea.sdk.module.init.InitManager;
import com.velrorex.oversea.sdk.module.login.newLogin.EMALoginLayoutActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;

import testsupport.AppTest;

/**
 * The login's token rules: the polling ends a login whose token was replaced elsewhere (118, LogoutSuccessCallBack), and
 * SDKLogin logs nobody in with such a token but opens the login screen. One test: it needs the login of the app's
 * first start.
 */
public class TokenCheckTest extends AppTest {

    private static UserInfo stored() {
        return EMAUser.getInstance().getUserLoginInfo(InitManager.getInstance().getActivity());
    }

    @Test
    public void tokenReplacedElsewhereEndsTheLoginAtThePollAndIsRefusedAtLogin() throws Exception {
        Field checkTime = LoginManager.class.getDeclaredField("checkTime");
        checkTime.setAccessible(true);
        // game.json polls every 300 s and more; a login starts the polling anew with this period
        checkTime.setInt(LoginManager.getInstance(), 1);
        // guarded waits past the tap guard so that SDKLogin is not dropped. This login restarts
        // the polling with the one-second period just set.
        guarded("SDKLogin");
        // Cleared before the other device logs in, so sent() below sees only what the replaced
        // token caused.
        UnityConsole.clearMessages();
        OtherDevice.login(EMAManager.getInstance().getGameUserId());
        // Runs at most 50 rounds of runUntilQuiet(200) and stops at the first round after which a
        // logout has reached Unity.
        for (int i = 0; i < 50 && sent("LogoutSuccessCallBack").isEmpty(); i++) {
            UnityConsole.runUntilQuiet(200);
        }
        assertEquals(Collections.singletonList(""), sent("LogoutSuccessCallBack"));
        assertNull(stored());

        // with no stored login SDKLogin logs in again; a token replaced then is refused by check-token (118)
        checkTime.setInt(LoginManager.getInstance(), 3600);
        guarded("SDKLogin");
        // The LoginSuccessCallBack payload is comma separated, and its third field is the access
        // token just stored.
        assertEquals(stored().getAccessToken(), lastSent("LoginSuccessCallBack").split(",")[2]);
        // Replaces the token that was just stored, so the next SDKLogin finds a saved login whose
        // check fails with 118.
        OtherDevice.login(EMAManager.getInstance().getGameUserId());
        UnityConsole.clearMessages();
        guarded("SDKLogin");
        assertEquals(Collections.emptyList(), sent("LoginSuccessCallBack"));
        // the login screen opens instead, and the check's spinner is closed
        Activity screen = UnityConsole.topActivity();
        assertEquals(EMALoginLayoutActivity.class, screen.getClass());
        assertTrue(screen.getIntent().getBooleanExtra("isOpenLogin", false));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The replaced token also makes later calls fail; the VIP failure payload starts with the
        // code 118 and a space.
        guarded("GetVIPLevel 1 role1");
        assertTrue(lastSent("GetVipLevelFailCallback"), lastSent("GetVipLevelFailCallback").startsWith("118 "));
    }
}
