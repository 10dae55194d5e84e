/*
 * Sends invite-code requests through EMAUser.postWithLogin on a sub-thread. One shared request
 * routine decides what didSuccess receives: the invite_code from data, or the reply's msg.
 */
package com.velrorex.oversea.sdk.module.login;

import android.app.Activity;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.callback.InviteCodeCallBack;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 邀请码: this account's code, checking another's and exchanging it. The callback runs on the
 * request's background thread.
 */
public class InviteManager {
    private static InviteManager inviteManager;

    private InviteManager() {
    }

    public static synchronized InviteManager getInstance() {
        if (inviteManager == null) {
            inviteManager = new InviteManager();
        }
        return inviteManager;
    }

    /**
     * 获取邀请码: didSuccess gets this account's invite code.
     */
    public void invite(Activity act, String serverId, String roleId, InviteCodeCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("server_id", serverId);
        params.put("role_id", roleId);
        // readCode is true, so success passes data.invite_code instead of the message.
        request(act, CheckUrl.inviteUrl(), params, true, callBack);
    }

    /**
     * 验证邀请码: didSuccess (with the reply's msg) when the code exists and is not this account's.
     */
    public void inviteVerify(Activity act, String inviteCode, String serverId, String roleId, String roleName, InviteCodeCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("invite_code", inviteCode);
        request(act, CheckUrl.inviteVerifyUrl(), params, false, callBack);
    }

    /**
     * 兑换邀请码: didSuccess (with the reply's msg) once per account.
     */
    public void inviteExchange(Activity act, String inviteCode, String serverId, String roleId, String roleName, InviteCodeCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("invite_code", inviteCode);
        params.put("server_id", serverId);
        params.put("role_id", roleId);
        request(act, CheckUrl.inviteExchangeUrl(), params, false, callBack);
    }

    /**
     * The params map is read later on the sub-thread, so each public method builds a new map for
     * every call.
     */
    private void request(final Activity act, final String url, final HashMap<String, String> params, final boolean readCode, final InviteCodeCallBack callBack) {
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = EMAUser.getInstance().postWithLogin(act, url, params);
                // optInt reads a missing code as 0, which counts as success.
                int code = result.optInt("code");
                if (code != 0) {
                    // Covers the platform's error codes as well as postWithLogin's 100002 (no
                    // login) and 100001 (request failed).
                    callBack.didFail(code, result.optString("msg"));
                } else if (readCode) {
                    JSONObject data = result.optJSONObject("data");
                    // A missing data object and a data object without invite_code both give "".
                    callBack.didSuccess(data == null ? "" : data.optString("invite_code"));
                } else {
                    // Verify and exchange pass the reply's message text rather than a code.
                    callBack.didSuccess(result.optString("msg"));
                }
            }
        });
    }
}
