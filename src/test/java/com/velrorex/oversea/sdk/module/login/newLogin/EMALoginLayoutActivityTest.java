/*
 * Binds a guest through BindAccount and then types into the EMALoginLayoutActivity it opens. First
 * come inputs the screen rejects itself with toasts, then an e-mail another account has already
 * taken, then a fresh one. The taken address is registered beforehand by posting the upgrade
 * request directly as OtherDevice, with e-mail and password Base64 encoded and trimmed as the
 * request carries them. The platform then refuses that address with code 1003. nanoTime suffixes
 * keep both addresses unique across runs.
 */
package com.velrorex.oversea.sdk.module.login.newLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.unity3d.player.UnityConsole;
import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.module.init.InitManager;
import com.velrorex.oversea.sdk.module.login.EMAUser;
import com.velrorex.oversea.sdk.module.login.OtherDevice;
import com.velrorex.oversea.sdk.module.login.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import testsupport.AppTest;

/** BindAccount for the guest opens the upgrade screen; the screen's checks, a refused and a good e-mail. */
public class EMALoginLayoutActivityTest extends AppTest {

    /**
     * Finds the fields and the button by resource name, fills them, clicks, and then runs until
     * quiet so that a platform answer and its callbacks arrive before the caller asserts.
     */
    private static void submit(Activity screen, String email, String password) {
        ResourceUtil res = ResourceUtil.getInstance(screen);
        ((EditText) screen.findViewById(res.getIdentifier("ema_login_email", "id"))).setText(email);
        ((EditText) screen.findViewById(res.getIdentifier("ema_login_password", "id"))).setText(password);
        screen.findViewById(res.getIdentifier("ema_login_submit", "id")).performClick();
        UnityConsole.runUntilQuiet(UnityConsole.CALL_TIMEOUT_MS);
    }

    @Test
    public void guestUpgradesThroughTheScreenWhichRefusesBadInputAndATakenEmail() throws Exception {
        String taken = "taken" + System.nanoTime() + "@example.com";
        JSONObject other = OtherDevice.login("other" + System.nanoTime());
        Map<String, String> params = new HashMap<>();
        params.put("email", EMAUtil.getBase64(taken).trim());
        params.put("password", EMAUtil.getBase64("secret1").trim());
        params.put("server_id", "1");
        params.put("role_id", "r1");
        params.put("role_name", "Other");
        params.put("custom_data", "");
        // Code 0 means the platform accepted the upgrade for the other account, which makes the
        // address taken for everyone else.
        assertEquals(0, OtherDevice.post(CheckUrl.checkUpgrade(), other, params).getInt("code"));

        call("BindAccount 1 role1 Hero cd");
        Activity screen = UnityConsole.topActivity();
        assertEquals(EMALoginLayoutActivity.class, screen.getClass());
        ResourceUtil res = ResourceUtil.getInstance(screen);
        // A malformed address gets the same ema_email_null toast as an empty one would.
        submit(screen, "not-an-email", "secret1");
        assertEquals(res.getString("ema_email_null"), ShadowToast.getTextOfLatestToast());
        String email = "hero" + System.nanoTime() + "@example.com";
        submit(screen, email, "");
        assertEquals(res.getString("ema_password_null"), ShadowToast.getTextOfLatestToast());
        // Neither local rejection reaches the platform, so no failure callback is sent to Unity.
        assertEquals(Collections.emptyList(), sent("AccountUpgradeFailCallBack"));

        submit(screen, taken, "secret1");
        // The refusal reaches Unity as "code|message", here starting with 1003.
        assertTrue(lastSent("AccountUpgradeFailCallBack"), lastSent("AccountUpgradeFailCallBack").startsWith("1003|"));
        // After a refusal the screen stays on top so the user can try another address.
        assertSame(screen, UnityConsole.topActivity());

        submit(screen, email, "secret1");
        assertEquals(Collections.singletonList(""), sent("AccountUpgradeSuccessCallBack"));
        UserInfo user = EMAUser.getInstance().getUserLoginInfo(InitManager.getInstance().getActivity());
        // After the upgrade the stored login has type "1" and the e-mail as user name, and the
        // screen closes.
        assertEquals("1", user.getType());
        assertEquals(email, user.getUserName());
        assertTrue(screen.isFinishing());
    }
}
