/*
 * Re-fetches the game's status, versions, CDN, notice URL and maintain time with a login-signed
 * post and writes them into the SdkConfig singleton. The work runs on a ThreadUtil sub-thread. The
 * reply's data.init object must hold every key, and a failure partway leaves the setters that
 * already ran applied.
 */
package com.velrorex.oversea.sdk.module.init;

import android.app.Activity;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.callback.BaseCallBack;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.login.EMAUser;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 刷新游戏信息: fetches the game's values again (the shape of sdk-init's data) into SdkConfig.
 */
public class RefreshGameInfo {
    private static RefreshGameInfo refreshGameInfo;

    private RefreshGameInfo() {
    }

    public static synchronized RefreshGameInfo getInstance() {
        if (refreshGameInfo == null) {
            refreshGameInfo = new RefreshGameInfo();
        }
        return refreshGameInfo;
    }

    /**
     * The callback runs on the request's background thread; a reply missing a value fails with
     * 10001, as init does.
     */
    public void refresh(final Activity act, final BaseCallBack callBack) {
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                // postWithLogin never throws: no stored login gives code 100002 and a failed
                // request gives 100001, and both reach didFail below.
                JSONObject result = EMAUser.getInstance().postWithLogin(act, CheckUrl.gameInfoUrl(), new HashMap<String, String>());
                // optInt reads a missing code as 0, so such a reply is treated as success.
                int code = result.optInt("code");
                if (code != 0) {
                    callBack.didFail(code, result.optString("msg"));
                    return;
                }
                try {
                    // getJSONObject, getString and getLong throw on a missing key, which lands in
                    // the catch and fails with 10001.
                    JSONObject init = result.getJSONObject("data").getJSONObject("init");
                    SdkConfig.getInstance().setStatus(init.getString("status"));
                    SdkConfig.getInstance().setVersion(init.getString("version"));
                    SdkConfig.getInstance().setVersionNum(init.getString("version_num"));
                    SdkConfig.getInstance().setCdn(init.getString("cdn"));
                    SdkConfig.getInstance().setResourceVersion(init.getString("resource_version"));
                    SdkConfig.getInstance().setNoticeUrl(init.getString("notice_url"));
                    SdkConfig.getInstance().setMaintainTime(init.getLong("maintain_time"));
                } catch (Exception e) {
                    callBack.didFail(10001, e.getLocalizedMessage());
                    return;
                }
                // Reached only once all seven values are stored.
                callBack.didSuccess();
            }
        });
    }
}
