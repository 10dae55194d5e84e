/*
 * Every public method builds its endpoint params and wraps its callback in a Reply adapter. The
 * private request routine then adds the login params and the sign on a sub-thread and posts. The
 * reply's code selects Reply.didSuccess or didError. An exception thrown inside didSuccess, such
 * as data of the wrong JSON type, is caught and reported as 100004. Unlike postWithLogin, it posts
 * even when no login is stored, sending an empty account and token.
 */
package com.velrorex.oversea.sdk.module.servers;

import android.app.Activity;
import android.text.TextUtils;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.callback.ConnectServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchMyServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchNewServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchServersCallBack;
import com.velrorex.oversea.sdk.module.login.EMAUser;
import com.velrorex.oversea.sdk.module.login.UserInfo;

import org.json.JSONObject;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * Server lists of the msl host and the servers this account has entered. Every request runs on a
 * sub-thread, signed with the stored account and token; callbacks are called on that thread.
 * A non-zero reply code reaches didError with the platform's code and msg, a timeout with 100001,
 * any other failure (platform unreachable, unreadable reply) with 100004.
 */
public class ServersManager {

    /**
     * Lazily created single instance, guarded by the lock of getInstance.
     */
    private static ServersManager serversManager;

    private ServersManager() {

    }

    public static synchronized ServersManager getInstance() {
        if (serversManager == null) {
            serversManager = new ServersManager();
        }
        return serversManager;
    }

    /**
     * 获取区服列表
     */
    public void fetchServers(Activity act, String serverId, String channel, String timeStamp, String afSign, String language, FetchServersCallBack callBack) {
        // Passing a null extra leaves the extra key out of the request.
        fetchServerList(act, CheckUrl.getFetchServersUrl(), serverId, channel, timeStamp, afSign, language, null, callBack);
    }

    public void fetchServers(Activity act, String serverId, String channel, String timeStamp, String afSign, String language, String extra, FetchServersCallBack callBack) {
        fetchServerList(act, CheckUrl.getFetchServersUrl(), serverId, channel, timeStamp, afSign, language, extra, callBack);
    }

    /**
     * 获取跨服区服列表
     */
    public void fetchServersExt(Activity act, String serverId, String channel, String timeStamp, String afSign, String language, FetchServersCallBack callBack) {
        // Same params as fetchServers, posted to the cross-server list URL.
        fetchServerList(act, CheckUrl.getFetchExtServersUrl(), serverId, channel, timeStamp, afSign, language, null, callBack);
    }

    public void fetchServersExt(Activity act, String serverId, String channel, String timeStamp, String afSign, String language, String extra, FetchServersCallBack callBack) {
        fetchServerList(act, CheckUrl.getFetchExtServersUrl(), serverId, channel, timeStamp, afSign, language, extra, callBack);
    }

    /**
     * extra is sent only by the overloads that take it.
     */
    private void fetchServerList(Activity act, String url, String serverId, String channel, String timeStamp, String afSign, String language, String extra, final FetchServersCallBack callBack) {
        // A new map per call, because request reads it later on the sub-thread.
        Map<String, String> params = new HashMap<>();
        params.put("server_id", serverId);
        params.put("channel", channel);
        params.put("time_stamp", timeStamp);
        params.put("af_sign", afSign);
        params.put("language", language);
        // Only null leaves extra out, so an empty string is still sent.
        if (extra != null) {
            params.put("extra", extra);
        }
        request(act, url, params, new Reply() {
            @Override
            void didSuccess(JSONObject reply) throws Exception {
                // data must be a JSON object here; a missing data value or an array throws and
                // becomes 100004.
                callBack.didSuccess(reply.getJSONObject("data"));
            }

            @Override
            void didError(int code, String msg) {
                callBack.didError(code, msg);
            }
        });
    }

    /**
     * 获取推荐区服
     */
    public void fetchNewServers(Activity act, String roleId, final FetchNewServersCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("role_id", roleId);
        request(act, CheckUrl.getNewServersUrl(), params, new Reply() {
            @Override
            void didSuccess(JSONObject reply) throws Exception {
                // Recommended servers come as a JSON array; a missing data value or an object
                // throws and becomes 100004.
                callBack.didSuccess(reply.getJSONArray("data"));
            }

            @Override
            void didError(int code, String msg) {
                callBack.didError(code, msg);
            }
        });
    }

    /**
     * 获取用户进入过的区服
     */
    public void fetchMyServers(Activity act, String gameUserId, final FetchMyServersCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        // Keyed by the game's user id; the stored account is still sent with the login params.
        params.put("game_user_id", gameUserId);
        request(act, CheckUrl.getMyServersUrl(), params, new Reply() {
            @Override
            void didSuccess(JSONObject reply) throws Exception {
                // An array is expected here too, with the same 100004 result when it is not.
                callBack.didSuccess(reply.getJSONArray("data"));
            }

            @Override
            void didError(int code, String msg) {
                callBack.didError(code, msg);
            }
        });
    }

    /**
     * 记录进入的区服和角色, callBack may be null
     */
    public void connectServer(Activity act, String serverId, String inviteServerId, String roleId, ConnectServersCallBack callBack) {
        // Delegates with an empty ext, which the other overload leaves out.
        connectServer(act, serverId, inviteServerId, roleId, "", callBack);
    }

    /**
     * ext (the role's job, level and img as JSON) is sent only when non-empty.
     */
    public void connectServer(Activity act, String serverId, String inviteServerId, String roleId, String ext, final ConnectServersCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("server_id", serverId);
        params.put("invite_server_id", inviteServerId);
        params.put("role_id", roleId);
        // isEmpty is true for both null and "", so neither value is sent.
        if (!TextUtils.isEmpty(ext)) {
            params.put("ext", ext);
        }
        request(act, CheckUrl.getConnectServerUrl(), params, new Reply() {
            @Override
            void didSuccess(JSONObject reply) {
                // A null callBack makes the call fire-and-forget; errors are still logged below.
                if (callBack != null) {
                    callBack.didSuccess();
                }
            }

            @Override
            void didError(int code, String msg) {
                // Logged whether or not a callback was given.
                EMALog.e("connectServer error:" + code + " , " + msg);
                if (callBack != null) {
                    callBack.didError(code, msg);
                }
            }
        });
    }

    /**
     * 角色区服数据操作: removes the entry from the account's servers; the result is only logged.
     */
    public void operateServerData(Activity act, String serverId, String roleId, String operation) {
        Map<String, String> params = new HashMap<>();
        params.put("server_id", serverId);
        params.put("role_id", roleId);
        params.put("operation", operation);
        request(act, CheckUrl.getDeleteServerUrl(), params, new Reply() {
            @Override
            void didSuccess(JSONObject reply) {
                EMALog.i("operateServerData success");
            }

            @Override
            void didError(int code, String msg) {
                EMALog.e("operateServerData error:" + code + " , " + msg);
            }
        });
    }

    /**
     * Adapter that keeps request unaware of each endpoint's callback type; didSuccess may throw,
     * so parsing failures fall into request's catch.
     */
    private abstract static class Reply {
        abstract void didSuccess(JSONObject reply) throws Exception;

        abstract void didError(int code, String msg);
    }

    /**
     * Adds the common params to the endpoint's own, then the sign last, and posts them on a
     * sub-thread (the timestamp may need a request of its own).
     */
    private void request(final Activity act, final String url, final Map<String, String> endpointParams, final Reply reply) {
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without a stored login the platform answers that the account is unknown.
                    UserInfo userInfo = EMAUser.getInstance().getUserLoginInfo(act.getApplicationContext());
                    // userInfo may be null, in which case loginParams sends an empty account and
                    // token.
                    HashMap<String, String> params = EMAUser.getInstance().loginParams(act, userInfo);
                    // Endpoint params go in after the login params, so a key with the same name
                    // replaces the login value; the sign is computed over everything.
                    params.putAll(endpointParams);
                    params.put("sign", EMAUtil.getSign(params));
                    HttpRequestor httpRequestor = new HttpRequestor();
                    String result = httpRequestor.doPost(url, params);
                    // The whole raw reply is logged.
                    EMALog.i("result:" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt, unlike the optInt used elsewhere, throws when code is missing or not
                    // a number, which gives 100004.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        reply.didSuccess(jsonObject);
                    } else {
                        reply.didError(code, jsonObject.optString("msg"));
                    }
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    // A timeout is caught before the general handler, so it keeps 100001, the code
                    // postWithLogin uses for any failed request.
                    reply.didError(100001, e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Also reached when Reply.didSuccess throws, including from the game's own
                    // callback, which then gets didError after its didSuccess has already started.
                    reply.didError(100004, "Exception:" + e.getLocalizedMessage());
                }
            }
        });
    }
}
