/*
 * Calls PayManager and EMAOverseasSDK directly, with callbacks that record each outcome as one
 * string, so a single list comparison checks both the code and the message. Each failure case
 * changes one precondition: the login flag, the product id, the quantity, the stored login, the
 * secret or the list's cache period. It restores that precondition in a finally block, so a failed
 * call or assertion cannot leave it changed. runUntilQuiet after each call lets the asynchronous
 * requests answer before the assertions run.
 */
package com.velrorex.oversea.sdk.module.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.unity3d.player.UnityConsole;
import com.velrorex.oversea.sdk.EMAOverseasSDK;
import com.velrorex.oversea.sdk.callback.GoodsListCallBack;
import com.velrorex.oversea.sdk.callback.PayCallBack;
import com.velrorex.oversea.sdk.callback.ProductListCallBack;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.init.InitManager;
import com.velrorex.oversea.sdk.module.login.EMAUser;
import com.velrorex.oversea.sdk.module.login.UserInfo;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testsupport.AppTest;

/** The rules SDKPay and SDKQueryProduct rest on (failure codes, the product check, the cached list), and the goods calls (getGoodsList, GoodsNotify, getSkuDetail). */
public class PayManagerTest extends AppTest {

    /**
     * A product that is on the platform's list; its SKU details are checked at the end (USD0.99).
     */
    private static final String GEM60 = "com.cydemex.rpg.eternal.sword.m.gem60";

    /** "code|message" of each failure, or "ok". */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    private final PayCallBack recorder = new PayCallBack() {
        @Override
        public void didSuccess() {
            results.add("ok");
        }

        @Override
        public void didFail(int code, String msg) {
            results.add(code + "|" + msg);
        }
    };

    /** "thread size" of each product list, or "code|message" of each failure. */
    private final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Prefixing the thread name shows whether a list came from a fetch on another thread or
     * straight from the cache on the caller's thread.
     */
    private final ProductListCallBack listRecorder = new ProductListCallBack() {
        @Override
        public void didSuccess(List<String> list) {
            answers.add(Thread.currentThread().getName() + " " + list.size());
        }

        @Override
        public void didError(int code, String msg) {
            answers.add(code + "|" + msg);
        }
    };

    /**
     * Fixed server, role and custom data, with consumption on. The quantity is a string so that a
     * test can pass something that is not a number.
     */
    private void pay(String productId, String quantity) {
        Map<String, String> params = new HashMap<>();
        params.put("server_id", "1");
        params.put("quantity", quantity);
        params.put("product_id", productId);
        params.put("role_id", "role1");
        params.put("is_consume", "1");
        params.put("custom_data", "cd");
        PayManager.getInstance().pay(params, recorder);
        UnityConsole.runUntilQuiet(UnityConsole.CALL_TIMEOUT_MS);
    }

    @Test
    public void payBeforeLoginFailsWith100002() {
        // With the login flag off, pay fails with 100002 before any request is made; the flag is
        // set back even if pay throws.
        EMAUser.getInstance().setIsLogin(false);
        try {
            pay(GEM60, "1");
        } finally {
            EMAUser.getInstance().setIsLogin(true);
        }
        assertEquals(Collections.singletonList("100002|Not logged in!"), results);
    }

    @Test
    public void productOutsideThePlatformListFailsWith40009() {
        // gem1 is not on the platform's list, so the order is never created and the failure is
        // 40009.
        pay("com.cydemex.rpg.eternal.sword.m.gem1", "1");
        assertEquals(Collections.singletonList("40009|Product id is not in the list"), results);
    }

    @Test
    public void orderThePlatformRefusesFailsWith40007() {
        // The quantity "many" gets past the SDK's own checks, but the platform refuses to create
        // the order (40007).
        pay(GEM60, "many");
        assertEquals(Collections.singletonList("40007|create order failed"), results);
    }

    @Test
    public void orderThatCannotBeMadeFailsWith40004() throws Exception {
        Context context = InitManager.getInstance().getActivity();
        UserInfo user = EMAUser.getInstance().getUserLoginInfo(context);
        // The stored login is cleared while the flag still says logged in. pay passes the login
        // check but cannot build the order, which gives 40004 with the exception's text.
        EMAUser.getInstance().clearLoginInfo(context);
        EMAUser.getInstance().setIsLogin(true);
        try {
            pay(GEM60, "1");
        } finally {
            // Restores the login in the shape saveLoginInfo reads back: a data object with
            // account, token, type and username.
            EMAUser.getInstance().saveLoginInfo(context, new JSONObject().put("data", new JSONObject()
                    .put("account", user.getAccount()).put("token", user.getAccessToken())
                    .put("type", user.getType()).put("username", user.getUserName())).toString());
        }
        assertEquals(results.toString(), 1, results.size());
        // The exception's text follows the prefix and varies, so only the prefix is compared.
        assertTrue(results.toString(), results.get(0).startsWith("40004|create order Exception:"));
    }

    @Test
    public void productListIsFetchedAgainOnlyAfterProductTiem() {
        String here = Thread.currentThread().getName();
        PayManager payManager = PayManager.getInstance();
        // -1 marks any cached list as too old, so this call fetches. Trace: the first answer comes
        // from another thread with 5 products. After 300 is restored, the second call answers at
        // once on the test thread from the cache, which is why no runUntilQuiet follows it.
        payManager.setProductTiem(-1);
        try {
            payManager.getProductList(listRecorder);
            UnityConsole.runUntilQuiet(UnityConsole.CALL_TIMEOUT_MS);
        } finally {
            payManager.setProductTiem(300);
        }
        payManager.getProductList(listRecorder);
        assertEquals(2, answers.size());
        assertNotEquals(here + " 5", answers.get(0));
        assertTrue(answers.get(0), answers.get(0).endsWith(" 5"));
        assertEquals(here + " 5", answers.get(1));
    }

    @Test
    public void productListThePlatformRefusesFailsWithItsCode() {
        SdkConfig config = SdkConfig.getInstance();
        String secret = config.getSecret();
        // The request made with a different secret is refused by the platform with 1001, and that
        // code reaches didError unchanged.
        config.setSecret("not the app's secret");
        // Forces a fetch, so the refusal is not hidden by a cached list.
        PayManager.getInstance().setProductTiem(-1);
        try {
            PayManager.getInstance().getProductList(listRecorder);
            UnityConsole.runUntilQuiet(UnityConsole.CALL_TIMEOUT_MS);
        } finally {
            config.setSecret(secret);
            PayManager.getInstance().setProductTiem(300);
        }
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).startsWith("1001|"));
    }

    @Test
    public void goodsListIsEmptyGoodsNotifyCancelsItsOrderAndSkuDetailListsThePacks() throws Exception {
        EMAOverseasSDK sdk = EMAOverseasSDK.getInstance();
        final List<String> goods = new ArrayList<>();
        sdk.getGoodsList(new GoodsListCallBack() {
            @Override
            public void didSuccess(List<String> list, String preRegistration) {
                goods.add(list + " " + preRegistration);
            }

            @Override
            public void didError(int code, String msg) {
                goods.add(code + "|" + msg);
            }
        });
        UnityConsole.runUntilQuiet(UnityConsole.CALL_TIMEOUT_MS);
        // "[] " is an empty goods list followed by an empty preRegistration string.
        assertEquals(Collections.singletonList("[] "), goods);

        // GoodsNotify is subject to the two-second tap guard, and the previous SDK call was just
        // made.
        passTapGuard();
        Map<String, String> params = new HashMap<>();
        params.put("server_id", "1");
        params.put("quantity", "1");
        params.put("product_id", GEM60);
        params.put("role_id", "role1");
        params.put("custom_data", "cd");
        sdk.GoodsNotify(params, recorder);
        UnityConsole.runUntilQuiet(UnityConsole.CALL_TIMEOUT_MS);
        // An unknown order for this product gives 40010, and the stored order info is cleared, as
        // the next line checks.
        assertEquals(Collections.singletonList("40010|GoodsNotify productId or orderId error"), results);
        assertNull(EMAUser.getInstance().getUserOrderInfo());

        // Five entries come back for the one id asked; the first is GEM60 with its price and
        // currency.
        List<String> skus = sdk.getSkuDetail(Arrays.asList(GEM60));
        assertEquals(5, skus.size());
        JSONObject first = new JSONObject(skus.get(0));
        assertEquals(GEM60, first.getString("productId"));
        assertEquals("USD0.99", first.getString("price"));
        assertEquals("USD", first.getString("price_currency_code"));
    }
}
