/*
 * Listener the game implements for init, login, logout and account-upgrade outcomes;
 * EMALoginLayoutActivity's upgrade calls didUpgradeSuccess or didUpgradeFail on the UI thread.
 */
package com.velrorex.oversea.sdk.callback;

import com.velrorex.oversea.sdk.module.login.UserInfo;

/**
 * Results of init, login, logout and account upgrade.
 */
public interface InitCallBack {
    void didRegisterSDKSuccess();

    void didRegisterSDKFail(int code, String msg);

    void didLogoutSuccess();

    void didCheeckLogoutSuccess();

    void didLoginSuccess(UserInfo userInfo);

    void didLoginFail(int code, String msg);

    void didUpgradeSuccess();

    void didUpgradeFail(int code, String msg);
}
