/*
 * Keeps the logged-in user's JSON in a private SharedPreferences file under login_info and builds
 * every login-signed request from it. saveLoginInfo writes a reply's data object, and
 * getUserLoginInfo parses it into a new UserInfo on each call. clearLoginInfo removes the stored
 * login and resets the in-memory isLogin flag. postWithLogin joins loginParams, the caller's
 * params and a sign, and returns every outcome as a JSONObject instead of throwing. The pending
 * order from create-order is held only in memory.
 */
package com.velrorex.oversea.sdk.module.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.pay.OrderInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录状态: the stored login (kept in SharedPreferences, so it outlives a restart), the login flag
 * and the order being paid.
 */
public class EMAUser {
    private static final String SP_NAME = "ema_user";
    private static final String KEY_LOGIN = "login_info";

    private static EMAUser emaUser;
    /**
     * Held in memory only, so it is false after a restart even when a stored login exists.
     */
    private boolean isLogin = false;
    /**
     * Set by setOrderInfo; null before that and after clearOrderInfo.
     */
    private OrderInfo orderInfo;

    private EMAUser() {
    }

    public static synchronized EMAUser getInstance() {
        if (emaUser == null) {
            emaUser = new EMAUser();
        }
        return emaUser;
    }

    /**
     * @return the stored login, or null when there is none
     */
    public UserInfo getUserLoginInfo(Context context) {
        // A missing key gives the default "", which is treated the same as having no login.
        String info = getSp(context).getString(KEY_LOGIN, "");
        if (TextUtils.isEmpty(info)) {
            return null;
        }
        try {
            // UserInfo reads with optString, so a stored object missing keys still parses with ""
            // values; only malformed JSON reaches the catch.
            return new UserInfo(new JSONObject(info));
        } catch (Exception e) {
            EMALog.w("getUserLoginInfo Exception:" + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Keeps the user of a login reply ({"code":0,"msg":..,"data":{user}}) and hands it on to the login.
     */
    public void setLoginInfo(Activity activity, String result) {
        UserInfo userInfo = saveLoginInfo(activity, result);
        if (userInfo != null) {
            // A reply with no data object, or one that cannot be parsed, gives null here, so
            // loginSuccess is skipped and the failure is only logged.
            LoginManager.getInstance().loginSuccess(userInfo);
        }
    }

    /**
     * Stores the reply's user without a login callback (the account upgrade).
     */
    public UserInfo saveLoginInfo(Context context, String result) {
        try {
            // Only the data object is stored, without code or msg, so getUserLoginInfo can parse
            // it directly.
            JSONObject data = new JSONObject(result).getJSONObject("data");
            // commit writes synchronously, so a postWithLogin made right after this call sees the
            // new login.
            getSp(context).edit().putString(KEY_LOGIN, data.toString()).commit();
            return new UserInfo(data);
        } catch (Exception e) {
            EMALog.w("saveLoginInfo Exception:" + e.getLocalizedMessage());
            return null;
        }
    }

    public void clearLoginInfo(Context context) {
        getSp(context).edit().remove(KEY_LOGIN).commit();
        // The flag is reset together with the stored login so the two agree after a logout.
        isLogin = false;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    /**
     * @param data create-order's "data"
     */
    public void setOrderInfo(String data) {
        // Gson maps data's order_id and product_id onto OrderInfo's fields of the same names, and
        // throws on malformed JSON.
        orderInfo = new Gson().fromJson(data, OrderInfo.class);
    }

    public OrderInfo getUserOrderInfo() {
        return orderInfo;
    }

    public void clearOrderInfo() {
        orderInfo = null;
    }

    /**
     * Posts the stored login's signed request: client_id, op_id, game_id, account, token, timestamp
     * and the given params, then sign. Blocking, so callers run it off the UI thread.
     *
     * @return the reply; code 100002 when there is no stored login, 100001 when the request fails
     */
    public JSONObject postWithLogin(Context context, String url, Map<String, String> extra) {
        HashMap<String, Object> error = new HashMap<>();
        UserInfo userInfo = getUserLoginInfo(context);
        // A stored login with an empty token also counts as not logged in.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getAccessToken())) {
            error.put("code", 100002);
            error.put("msg", "Not logged in!");
            return new JSONObject(error);
        }
        HashMap<String, String> params = loginParams(context, userInfo);
        // The caller's params go in after the login params, so a caller key with the same name
        // replaces the login value.
        params.putAll(extra);
        // The sign is added last so that it covers every other param but not itself.
        params.put("sign", EMAUtil.getSign(params));
        try {
            // A body that is not JSON also throws here and becomes 100001, the same code as a
            // network failure.
            JSONObject result = new JSONObject(new HttpRequestor().doPost(url, params));
            EMALog.i(url + " code:" + result.optInt("code"));
            return result;
        } catch (Exception e) {
            EMALog.w(url + " Exception:" + e.getLocalizedMessage());
            error.put("code", 100001);
            // Concatenating with "" turns a null exception message into the text "null".
            error.put("msg", "" + e.getMessage());
            return new JSONObject(error);
        }
    }

    /**
     * The params the login's requests begin with: client_id, op_id, game_id, account, token and
     * timestamp; each one missing (before init, without a login) is sent as "".
     */
    public HashMap<String, String> loginParams(Context context, UserInfo userInfo) {
        String clientId = SdkConfig.getInstance().getClient_id();
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", clientId == null ? "" : clientId);
        params.put("op_id", "" + ResourceUtil.getOpId(context));
        params.put("game_id", "" + ResourceUtil.getGameId(context));
        params.put("account", userInfo == null ? "" : userInfo.getAccount());
        params.put("token", userInfo == null ? "" : userInfo.getAccessToken());
        // A new timestamp is taken on every call, so the params are rebuilt for each request.
        params.put("timestamp", EMAUtil.getTimestamp());
        return params;
    }

    private SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
