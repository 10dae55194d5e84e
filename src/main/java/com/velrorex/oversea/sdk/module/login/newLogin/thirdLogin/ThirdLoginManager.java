/*
 * Singleton that signs the user out of the Facebook and Twitter SDKs; init only writes a log line.
 */
package com.velrorex.oversea.sdk.module.login.newLogin.thirdLogin;

import android.content.Context;

import com.facebook.login.LoginManager;
import com.twitter.sdk.android.core.TwitterCore;
import com.velrorex.oversea.sdk.base.EMALog;

/**
 * 第三方账号 (Facebook, Twitter): their sign-out when the SDK account logs out.
 */
public class ThirdLoginManager {
    private static ThirdLoginManager thirdLoginManager;

    private ThirdLoginManager() {
    }

    public static synchronized ThirdLoginManager getInstance() {
        if (thirdLoginManager == null) {
            thirdLoginManager = new ThirdLoginManager();
        }
        return thirdLoginManager;
    }

    /**
     * The Facebook and Twitter SDKs themselves are set up by InitManager, so nothing more is kept.
     */
    public void init(Context context) {
        EMALog.i("ThirdLoginManager init");
    }

    /**
     * 退出第三方账号. Each service is signed out in its own try, so one failure does not keep the
     * other signed in.
     */
    public void logout() {
        try {
            // This is Facebook's com.facebook.login.LoginManager, not the SDK's own login
            // LoginManager.
            LoginManager.getInstance().logOut();
        } catch (Throwable e) {
            // Catching Throwable rather than Exception also covers errors such as
            // NoClassDefFoundError when a library is missing at runtime.
            EMALog.i("facebook logout Exception:" + e.getMessage());
        }
        try {
            // Clears Twitter's active session through its session manager.
            TwitterCore.getInstance().getSessionManager().clearActiveSession();
        } catch (Throwable e) {
            EMALog.i("twitter logout Exception:" + e.getMessage());
        }
    }
}
