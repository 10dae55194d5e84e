/*
 * A lazy singleton that gates remote log reports with two flags. Each report is built on a daemon
 * worker thread: the current login parameters from EMAUser, plus tag and msg, then a sign computed
 * over all of them, all posted with HttpRequestor. Failures are only logged locally, and the
 * caller never learns the outcome.
 */
package com.velrorex.oversea.sdk.base.log;

import android.content.Context;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.module.login.EMAUser;
import com.velrorex.oversea.sdk.module.login.UserInfo;

import java.util.HashMap;

/**
 * Reports log entries to the platform (CheckUrl.logUrl), signed, on a worker thread. The SDK's own
 * entries (tags starting with "EMA_SDK") go out only while the core-log switch is on, all other
 * tags (the game's logReport) only while the log switch is on. Both are off until init sets them
 * from client_log.
 */
public class Collections {
    private static Collections mCollections;
    private boolean openCoreLog = false;
    private boolean openLog = false;

    private Collections() {
    }

    public static synchronized Collections getInstance() {
        if (mCollections == null) {
            mCollections = new Collections();
        }
        return mCollections;
    }

    public void setOpenCoreLog(boolean openCoreLog) {
        this.openCoreLog = openCoreLog;
    }

    public void setOpenLog(boolean openLog) {
        this.openLog = openLog;
    }

    public void saveLog(final Context context, final String tag, final String msg) {
        // A tag such as "EMA_SDK_init" is a core entry, gated by openCoreLog. "shop" or a null tag
        // is gated by openLog.
        boolean core = tag != null && tag.startsWith("EMA_SDK");
        // A null context drops the entry, because the worker needs it to read the login info.
        if (context == null || !(core ? openCoreLog : openLog)) {
            return;
        }
        // doPost blocks, so the report runs on a new daemon thread instead of the caller's.
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UserInfo userInfo = EMAUser.getInstance().getUserLoginInfo(context.getApplicationContext());
                    HashMap<String, String> params = EMAUser.getInstance().loginParams(context, userInfo);
                    // nz turns a null tag or msg into "", so the params never hold null for these
                    // keys.
                    params.put("tag", nz(tag));
                    params.put("msg", nz(msg));
                    // sign is computed after tag and msg are added, so both are among the params
                    // passed to getSign.
                    params.put("sign", EMAUtil.getSign(params));
                    String result = new HttpRequestor().doPost(CheckUrl.logUrl(), params);
                    EMALog.d("saveLog result:" + result);
                } catch (Exception e) {
                    EMALog.w("saveLog Exception:" + e.getLocalizedMessage());
                }
            }
        });
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
