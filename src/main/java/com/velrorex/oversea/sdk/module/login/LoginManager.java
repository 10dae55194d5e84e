/*
 * Runs the SDK's account session on a single shared LoginManager. Its main tasks are automatic
 * login from stored credentials, user-id verification, logout, periodic token polling,
 * account-upgrade and support pages, and a bind-status query. login and saveLoginUserId record the
 * activity and callback in fields, and loginSuccess, checkLogout and the toasts read them later,
 * so one of those two must run first. Network calls run on background threads. Callbacks to the
 * game are posted to the UI thread, except in bindInfo, which calls its BaseCallBack from the
 * worker thread. Token polling starts from loginSuccess only if setCheckToken(true) and
 * setCheckTime ran beforehand, and logout or checkLogout stops it.
 */
package com.velrorex.oversea.sdk.module.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.NEOChangeLanguage;
import com.velrorex.oversea.sdk.base.NetWorkUtil;
import com.velrorex.oversea.sdk.base.ProgressUtil;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.ToastHelper;
import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.base.log.Collections;
import com.velrorex.oversea.sdk.base.push.NotificationUtil;
import com.velrorex.oversea.sdk.callback.BaseCallBack;
import com.velrorex.oversea.sdk.callback.InitCallBack;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.init.InitManager;
import com.velrorex.oversea.sdk.module.login.newLogin.EMALoginLayoutActivity;
import com.velrorex.oversea.sdk.module.login.newLogin.thirdLogin.ThirdLoginManager;

import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Holds all login state in one process-wide instance. Callers reach it through getInstance and
 * never construct it directly.
 */
public class LoginManager {

    /**
     * Created lazily by getInstance and never reset, so fields such as the callback and timer
     * persist across logins.
     */
    private static LoginManager loginManager = null;
    /**
     * Set by login and saveLoginUserId and reused by loginVerify, loginSuccess and
     * accountUpgradeNew for toasts, logs and starting activities.
     */
    private Activity act;
    private String userId;
    /**
     * Overwritten by each login, saveLoginUserId and logout. loginSuccess and checkLogout notify
     * whichever callback was stored last.
     */
    private InitCallBack mLoginCallBack;
    /**
     * Created in tokenCheck and cancelled in stopCheckToken but never set back to null, so a
     * second stopCheckToken cancels an already cancelled Timer, which Timer allows without effect.
     */
    private Timer mTimer;
    /**
     * True sends accountUpgrade to the web-page flow (accountUpgradeOld), and false sends it to
     * the native login layout (accountUpgradeNew).
     */
    private boolean isOpenHtml = false;// 账号升级是否使用网页
    /**
     * Read only when polling starts, so it must be set before loginSuccess runs to have any
     * effect.
     */
    private boolean isCheckToken = false;//是否轮询token
    /**
     * Polling interval in seconds. tokenCheck multiplies it by 1000 for the Timer, so the default
     * 300 gives 300000 ms.
     */
    private int checkTime = 300;//轮询时间
    /**
     * isBind, isFetck and mEmail are filled only by a successful bindInfo response and keep their
     * old values on failure.
     */
    private boolean isBind=false;
    private boolean isFetck=false;
    private String mEmail;
    private LoginManager(){

    }
    public void setIsBind(boolean isBind) {
        this.isBind = isBind;
    }

    public boolean getIsBind() {
        return this.isBind;
    }
    public void setIsFetck(boolean isFetck) {
        this.isFetck = isFetck;
    }

    public boolean getIsFetck() {
        return this.isFetck;
    }
    public void setEmail(String email) {
        this.mEmail = email;
    }
    public String getEmail() {
        return this.mEmail;
    }

    public InitCallBack getmLoginCallBack(){
        return mLoginCallBack;
    }
    /*
    * 登录管理器单例
    * */
    public static synchronized LoginManager getInstance() {
        // The method is synchronized, so two threads calling it before the first creation still
        // get the same instance.
        if (loginManager == null) {
            loginManager = new LoginManager();
        }

        return loginManager;
    }
    /**
     * 如果有登录信息账号登录
     *
     * @param activity
     * @param callBack
     */
    public void login(final Activity activity, InitCallBack callBack) {
        // Stored before the thread starts so that loginSuccess, reached from the worker thread,
        // finds the caller's activity and callback.
        act = activity;
        mLoginCallBack = callBack;
        // The stored-token check does a blocking HTTP post, so the whole decision runs off the UI
        // thread.
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                EMALog.d("ThreadUtil runInSubThread !");

                UserInfo userInfo = EMAUser.getInstance().getUserLoginInfo(activity.getApplicationContext());
                // With no stored login info, the login screen opens at the end of this thread.
                if (userInfo != null) {
                    EMALog.d("test openProgressDialog !");
                    // This dialog is closed either in the code-0 branch below or in
                    // login(Activity), so every path that opens it also closes it.
                    ProgressUtil.getInstance().openProgressDialog();

                    Collections.getInstance().saveLog(activity, "EMA_SDK_ALERT_SDK", EMAUtil.getLogMsg(activity));
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("client_id", SdkConfig.getInstance().getClient_id());
                    params.put("account", userInfo.getAccount());
                    params.put("op_id", "" + ResourceUtil.getOpId(activity));
                    params.put("game_id", "" + ResourceUtil.getGameId(activity));
                    params.put("device_id", EMAUtil.getDEVICE_ID(activity.getApplicationContext()));
                    params.put("token", userInfo.getAccessToken());
                    params.put("type", userInfo.getType());

                    // firebase_instance_id is sent only when a token exists. loginVerify instead
                    // always sends it, as an empty string when there is no token.
                    if (!TextUtils.isEmpty(NotificationUtil.getInstance().getFireBaseTokenId())) {
                        params.put("firebase_instance_id", NotificationUtil.getInstance().getFireBaseTokenId());
                    }
                    params.put("timestamp", EMAUtil.getTimestamp(true));
                    // The sign is computed over the entries present at this point, so
                    // is_small_login and machine_model, added afterwards, are not covered by it.
                    params.put("sign", EMAUtil.getSign(params));
                    params.put("is_small_login", "2");
                    params.put("machine_model", EMAUtil.getDeviceName());

                    try {
                        HttpRequestor httpRequestor = new HttpRequestor();
                        String url = CheckUrl.checkTokenUrl();
                        String checkResult = httpRequestor.doPost(url, params);
                        EMALog.d(" checkResult:" + checkResult);
                        final JSONObject respobj = new JSONObject(checkResult);
                        // A missing "code" or a non-JSON body throws here and lands in the catch,
                        // which then falls through to the login screen.
                        int code = respobj.getInt("code");

                        // Only code 0 leads to a login. Any other code, or an exception while
                        // posting or parsing, opens the login screen below.
                        if (code == 0) {
                            // When InitManager's isActivite equals "0" the login completes at
                            // once. Any other value triggers an activation request on a further
                            // background thread before success.
                            if ("0".equals(InitManager.getInstance().isActivite)) {
                                loginSuccess(userInfo);
                            } else {
                                ThreadUtil.runInSubThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A result of 0 from activationAccount completes the
                                        // login, and any other result shows the activation UI
                                        // instead of the login screen.
                                        int code = ActivationManager.getInstance().activationAccount(InitManager.getInstance().getActivity());
                                        EMALog.e("code:" + code);
                                        if (code == 0) {
                                            loginSuccess(userInfo);
                                        } else {
                                            ActivationManager.getInstance().showActivation(InitManager.getInstance().getActivity());
                                        }
                                    }
                                });
                            }
                            // The dialog closes immediately in both branches, even while the
                            // activation request is still running.
                            ProgressUtil.getInstance().closeProgressDialog();
                            // Returning here skips login(activity), so the login screen is not
                            // opened after a valid token.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                EMALog.d("test thread end !");
                // Reached when no login info is stored, when the server returns a non-zero code,
                // or when the request or parsing threw.
                login(activity);
            }
        });
    }

    /*
     * 以用户id进行登录校验
     *
     * */
    public void saveLoginUserId(final Activity act, InitCallBack callBack, final String userId) {
        EMALog.i("saveLoginUserId:" + userId);
        this.act = act;
        this.mLoginCallBack = callBack;
        // Kept in a field but not read anywhere in this class. The verify call below receives the
        // id as its argument.
        this.userId = userId;

        String url = CheckUrl.checkLogin();
        // Verifies the id as the username with an empty password, user type "2115" and an empty
        // code. Success only stores the response: this path calls no loginSuccess or callback.
        loginVerify(userId, "", "2115", "", url);
    }

    public void loginVerify(final String userName, final String passWord, final String userType, final String code, final String url) {
        // 判断网络
        if (!NetWorkUtil.isNetworkAvailable(act)) {
            ToastHelper.toast(act, ResourceUtil.getInstance(act).getString("ema_unNetwork"));
            return;
        }

        EMALog.d("userName:" + userName);

        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                // The token is normalized to "" on null, empty or exception, so
                // firebase_instance_id is always present and part of the signature.
                String firebaseToken = "";

                try {
                    firebaseToken = NotificationUtil.getInstance().getFireBaseTokenId();
                    if (TextUtils.isEmpty(firebaseToken)) {
                        firebaseToken = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    firebaseToken = "";
                }
                String timestamp = EMAUtil.getTimestamp();

                // Without a timestamp the request cannot be signed, so it is abandoned with a
                // 100003 log entry and no message to the user.
                if (TextUtils.isEmpty(timestamp)) {
                    Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(100003, "loginVerify getTimestamp is null"));
                    return;
                }

                HashMap<String, String> params = new HashMap<>();
                params.put("client_id", SdkConfig.getInstance().getClient_id());
                // Both credentials are Base64-encoded and the encoded text is trimmed of
                // surrounding whitespace before it is signed.
                params.put("username", EMAUtil.getBase64(userName).trim());
                params.put("password", EMAUtil.getBase64(passWord).trim());
                params.put("op_id", "" + ResourceUtil.getOpId(act));
                params.put("game_id", "" + ResourceUtil.getGameId(act));
                String uuid = EMAUtil.getDEVICE_ID(act.getApplicationContext());
                // Replaces the device id only when it is "0", test mode equals 1 and the Google
                // API is off. Each call then sends a different random UUID.
                if (uuid.equals("0") && InitManager.getInstance().getIsTest() == 1 && !InitManager.getInstance().isOpenGoogleApi()) {
                    uuid = UUID.randomUUID().toString();
                }
                params.put("device_id", uuid);//试玩时动态生成
                // user_type is left out of both the request and the signature when empty.
                if (!TextUtils.isEmpty(userType)) {
                    params.put("user_type", userType);
                }
                params.put("base64_flag", "2");
                params.put("code", code);
                params.put("firebase_instance_id", firebaseToken); //发送给服务器的Token
                params.put("timestamp", timestamp);
                // The signature covers every field above. machine_model is added afterwards and is
                // not signed.
                params.put("sign", EMAUtil.getSign(params));
                params.put("machine_model", EMAUtil.getDeviceName());
                try {
                    HttpRequestor httpRequestor = new HttpRequestor();
                    String result = httpRequestor.doPost(url, params);

                    JSONObject jsonResult = new JSONObject(result);
                    int resultCode = jsonResult.getInt("code");
                    // getString throws when "msg" is absent, even for code 0, and the exception
                    // handler then logs the failure without storing anything.
                    String resultMsg = jsonResult.getString("msg");
                    // 返回内容含登录凭证，只记录结果码
                    EMALog.i("result code:" + resultCode);
                    if (resultCode == 0) {
                        // The raw response body, not parsed fields, is handed to EMAUser for
                        // storage, keyed to InitManager's activity rather than act.
                        EMAUser.getInstance().setLoginInfo(InitManager.getInstance().getActivity(), result);
                    } else {
                        // Any non-zero code shows the server's own message as a toast.
                        ToastHelper.toast(act, resultMsg);
                    }

                } catch (Exception e) {
                    // Failures of the post or the parsing are logged with error 100003 and are not
                    // reported to the callback.
                    Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(100003, "loginVerify Exception:" + e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }
        });
    }
    /* 打开登录界面
     *
     * @param activity
     * */
    private void login(Activity activity) {
        // Opens the full login screen and closes any progress dialog that the stored-token check
        // opened.
        EMALog.i("open login!");

        Intent intent = new Intent(activity, EMALoginLayoutActivity.class);
        // isOpenLogin true tells EMALoginLayoutActivity to show login. accountUpgradeNew starts
        // the same activity with false.
        intent.putExtra("isOpenLogin", true);
        activity.startActivity(intent);
        ProgressUtil.getInstance().closeProgressDialog();
    }

    /**
     * @param activity
     * @param callBack1
     */
    public void logout(Activity activity, InitCallBack callBack1) {

        // Replaces the stored callback, so later checkLogout and loginSuccess notifications go to
        // this one.
        mLoginCallBack = callBack1;
        // Local credentials are cleared first, then the third-party session, and only then is the
        // game told about the logout on the UI thread.
        EMAUser.getInstance().clearLoginInfo(activity.getApplicationContext());
        //退出第三方账号
        ThirdLoginManager.getInstance().logout();

        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                EMALog.d("ThreadUtil runInUiThread");
                mLoginCallBack.didLogoutSuccess();
            }
        });

        // Stops any token polling so a cleared session is not checked again.
        stopCheckToken();
    }

    /**
     * token失效时清除登录信息并回调
     *
     * @param activity
     */
    public void checkLogout(Activity activity) {
        // Invoked by token polling on code 118. Unlike logout it keeps the stored callback and
        // reports through didCheeckLogoutSuccess.
        EMAUser.getInstance().clearLoginInfo(activity.getApplicationContext());
        //退出第三方账号
        ThirdLoginManager.getInstance().logout();
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                mLoginCallBack.didCheeckLogoutSuccess();
            }
        });
        // Cancelling the timer here also ends the polling loop that called this method.
        stopCheckToken();
    }


    public void loginSuccess(final UserInfo userInfo) {
        try {
            // With no callback or an empty account the method returns inside the try, so
            // tokenCheck below never runs and polling does not start.
            if (mLoginCallBack == null) {
                return;
            }
            if (userInfo == null || TextUtils.isEmpty(userInfo.getAccount())) {
                return;
            }
            // The callback is posted to the UI thread, while the remaining bookkeeping continues
            // on the calling thread.
            ThreadUtil.runInUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoginCallBack.didLoginSuccess(userInfo);
                }
            });
            EMAUser.getInstance().setIsLogin(true);
            // Account type "5" is logged as a guest login and every other type as a normal login.
            // A null type throws and is caught below.
            if (userInfo.getType().equals("5")) {
                Collections.getInstance().saveLog(act, "EMA_SDK_GUEST_LOGIN", EMAUtil.getLogMsg(act));
            } else {
                Collections.getInstance().saveLog(act, "EMA_SDK_LOGIN_SUCCESS", EMAUtil.getLogMsg(act));
            }
            ToastHelper.toast(act, ResourceUtil.getInstance(act).getString("ema_login_success"));
        } catch (Throwable e) {
            // Errors in the bookkeeping are logged as 20001 and do not stop polling, because
            // tokenCheck runs after the catch.
            Collections.getInstance().saveLog(InitManager.getInstance().getActivity(), "EMA_SDK_LOGIN", EMAUtil.getErrorMsg(20001, e.getLocalizedMessage()));
        }
        // Runs after both normal completion and caught errors, but only starts polling if
        // isCheckToken is true.
        tokenCheck();
    }

    /**
     * 账号升级
     */
    public void accountUpgrade(final String server_id, final String role_id, final String role_name, final String custom_data) {
        if (isOpenHtml) {
            accountUpgradeOld(server_id, role_id, role_name, custom_data);
        } else {
            accountUpgradeNew(server_id, role_id, role_name, custom_data);
        }
    }

    public void accountUpgradeNew(String server_id, String role_id, String role_name, String custom_data) {
        EMALog.i("open accountUpgradeNew!");

        // Uses the act field, so a login or saveLoginUserId must have run first. The role details
        // are passed as extras for the native upgrade screen.
        Intent intent = new Intent(act, EMALoginLayoutActivity.class);
        intent.putExtra("isOpenLogin", false);
        intent.putExtra("server_id", server_id);
        intent.putExtra("role_id", role_id);
        intent.putExtra("role_name", role_name);
        intent.putExtra("custom_data", custom_data);
        act.startActivity(intent);
    }

    public void accountUpgradeOld(final String server_id, final String role_id, final String role_name, final String custom_data) {
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                // Reads the stored session from InitManager's activity. Without a stored access
                // token a "not logged in" toast is shown instead.
                final UserInfo userInfo = EMAUser.getInstance().getUserLoginInfo(InitManager.getInstance().getActivity());
                if (userInfo != null && userInfo.getAccessToken() != null) {
                    String timestamp = EMAUtil.getTimestamp();

                    if (TextUtils.isEmpty(timestamp)) {
                        EMALog.i("getTimestamp is null");
                        return;
                    }
                    HashMap<String, String> params = new HashMap<>();
                    params.put("client_id", SdkConfig.getInstance().getClient_id());

                    params.put("op_id", "" + ResourceUtil.getOpId(InitManager.getInstance().getActivity()));
                    params.put("game_id", "" + ResourceUtil.getGameId(InitManager.getInstance().getActivity()));
                    params.put("account", userInfo.getAccount());
                    params.put("token", userInfo.getAccessToken());
                    params.put("timestamp", timestamp);
                    params.put("server_id", server_id);
                    params.put("role_id", role_id);
                    params.put("role_name", role_name);
                    params.put("sign", EMAUtil.getSign(params));
                    // custom_data is added after signing, so the server receives it unsigned.
                    params.put("custom_data", custom_data);

                    String getParams = EMAUtil.buildGetParams(params);
                    // All parameters travel as a GET query string appended to the upgrade URL,
                    // then load in a page that has a close button (type 1, isOpenClose true).
                    String loginUrl = CheckUrl.accountUpgrade() + "?" + getParams;
                    // 打开webview
                    loadWebView(InitManager.getInstance().getActivity(), loginUrl, true, 1);
                } else {
                    ToastHelper.toast(InitManager.getInstance().getActivity(), ResourceUtil.getInstance(InitManager.getInstance().getActivity()).getString("ema_no_login"));
                }
            }
        });
    }

    /**
     * 联系客服
     *
     * @param act       页面
     * @param role_id   角色id
     * @param role_name 角色名称
     * @param server_id 服务器id
     * @param custom_data 未使用
     */
    public void support(final Activity act, final String role_id, final String role_name, final String server_id, final String custom_data) {
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                // The session and the toast use InitManager's activity, while op_id, game_id,
                // language and the web page use the act argument.
                final UserInfo userInfo = EMAUser.getInstance().getUserLoginInfo(InitManager.getInstance().getActivity());
                if (userInfo != null && userInfo.getAccessToken() != null) {
                    String timestamp = EMAUtil.getTimestamp();

                    if (TextUtils.isEmpty(timestamp)) {
                        EMALog.i("getTimestamp is null");
                        return;
                    }
                    HashMap<String, String> params = new HashMap<>();
                    params.put("client_id", SdkConfig.getInstance().getClient_id());
                    params.put("account", userInfo.getAccount());
                    params.put("username", userInfo.getUserName());
                    params.put("op_id", "" + ResourceUtil.getOpId(act));
                    params.put("game_id", "" + ResourceUtil.getGameId(act));
                    params.put("server_id", server_id);
                    params.put("role_id", role_id);
                    params.put("role_name", role_name);
                    params.put("lang", NEOChangeLanguage.getLanguage(act));//语言
                    params.put("version", SdkConfig.getInstance().getSdk_version());
                    params.put("os", EMAUtil.getOS());
                    params.put("device_name", EMAUtil.getDeviceName());
                    params.put("token", userInfo.getAccessToken());
                    params.put("timestamp", timestamp);
                    // Every field above is covered by the signature, and nothing is appended after
                    // signing.
                    params.put("sign", EMAUtil.getSign(params));

                    String getParams = EMAUtil.buildGetParams(params);
                    String loginUrl = CheckUrl.supportUrl() + "?" + getParams;
                    // 打开webview
                    loadWebView(act, loginUrl, false, 2);
                } else {
                    ToastHelper.toast(InitManager.getInstance().getActivity(), ResourceUtil.getInstance(InitManager.getInstance().getActivity()).getString("ema_no_login"));
                }
            }
        });

    }


    public void loadWebView(final Activity act, final String loginUrl, final boolean isOpenClose, final int type) {
        // startActivity must run on the UI thread because both callers reach this method from
        // background threads.
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                // Only type 1 opens the account-upgrade page. Every other value, including 2,
                // opens the support page.
                if (type != 1) { //联系客服
                    intent = new Intent(act, SupportActivity.class);
                    intent.putExtra("webUrl", loginUrl);
                    intent.putExtra("showCloseView", isOpenClose);
                } else {//账号升级
                    intent = new Intent(act, EmaLoginActivity.class);
                    intent.putExtra("webUrl", loginUrl);
                    intent.putExtra("showCloseView", isOpenClose);
                }

                act.startActivity(intent);
            }
        });
    }

    /**
     * 检查token
     */
    private void tokenCheck() {
        // Polling stays off unless setCheckToken(true) ran before loginSuccess.
        if (!isCheckToken) {
            return;
        }
        // 避免重复登录时遗留多个轮询任务
        stopCheckToken();
        // A daemon Timer, so a pending poll does not keep the process alive.
        mTimer = new Timer(true);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Each tick hands the blocking HTTP check to a worker thread, so a slow request
                // does not delay the timer's own thread.
                ThreadUtil.runInSubThread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses InitManager's current activity rather than the stored act, so the
                        // poll follows whichever activity InitManager holds at tick time.
                        final Activity act = InitManager.getInstance().getActivity();
                        UserInfo userInfo = EMAUser.getInstance().getUserLoginInfo(act.getApplicationContext());
                        // Missing login info skips this tick only. The timer keeps firing until it
                        // is cancelled.
                        if (userInfo == null) {
                            EMALog.i("Check token faild ,UserInfo is null!");
                            return;
                        } else {
                            String timestamp = EMAUtil.getTimestamp();
                            if (TextUtils.isEmpty(timestamp)) {
                                EMALog.i("getTimestamp is null");
                                return;
                            }

                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("client_id", SdkConfig.getInstance().getClient_id());
                            params.put("account", userInfo.getAccount());
                            params.put("op_id", "" + ResourceUtil.getOpId(act));
                            params.put("game_id", "" + ResourceUtil.getGameId(act));
                            params.put("device_id", EMAUtil.getDEVICE_ID(act.getApplicationContext()));
                            params.put("token", userInfo.getAccessToken());

                            params.put("type", userInfo.getType());
                            params.put("timestamp", timestamp);
                            params.put("sign", EMAUtil.getSign(params));

                            try {
                                HttpRequestor httpRequestor = new HttpRequestor();
                                String url = CheckUrl.checkTokenUrl();
                                String checkResult = httpRequestor.doPost(url, params);
                                final JSONObject respobj = new JSONObject(checkResult);
                                int code = respobj.getInt("code");

                                // Code 0 keeps the session, and 118 expires it with a toast and
                                // checkLogout. Any other code or an exception is only logged, and
                                // polling continues.
                                if (code == 0) {
                                    EMALog.d("token is ok!");
                                    return;
                                } else if (code == 118) {
                                    EMALog.i("token code:" + code);
                                    ToastHelper.toast(act, ResourceUtil.getInstance(act).getString("ema_login_Expired"));
                                    checkLogout(act);
                                }
                            } catch (Exception e) {
                                EMALog.i("token Exception:" + e.getLocalizedMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        };
        // The first delay and the period both use checkTime read now. With checkTime 450, the
        // first check comes after 450000 ms and then every 450000 ms. The product is int
        // arithmetic and stays exact only up to 2147483 seconds.
        mTimer.schedule(timerTask, getCheckTime() * 1000, getCheckTime() * 1000);

    }

    public void stopCheckToken() {
        // Safe to call before any polling started, because the timer is null then and nothing
        // happens.
        if (mTimer != null) {
            EMALog.i("mTimer is cancel!");
            mTimer.cancel();
        }

    }

    /**
     * 设置页面是否打开
     *
     * @param isOpenHtml
     */
    public void setOpenHtml(boolean isOpenHtml) {
        this.isOpenHtml = isOpenHtml;
    }

    /**
     * 设置是否检测token
     *
     * @param checkToken
     */
    public void setCheckToken(boolean checkToken) {
        this.isCheckToken = checkToken;
    }

    public int getCheckTime() {
        return checkTime;
    }

    /**
     * 设置检测token轮询的时间，另加1到300秒的随机值
     */
    public void setCheckTime(int seconds) {
        // nextInt(300) returns 0 to 299, so the offset is 1 to 300. For example, seconds 600 gives
        // a checkTime of 601 to 900.
        int randomOffset = (new Random()).nextInt(300) + 1;
        // Takes effect only the next time tokenCheck schedules a timer. A timer that is already
        // running keeps its old period.
        this.checkTime = seconds + randomOffset;

    }
    /**
     * 绑定信息查询
     * @param act
     */
    public void bindInfo(final Activity act,final String pathId,final BaseCallBack baseCallBack) {
        // When offline the method returns without calling baseCallBack, so the caller gets no
        // result at all.
        if(!NetWorkUtil.isNetworkAvailable(act)){
            EMALog.i("NetWorkUtil is un NetworkAvailable");
            return;
        }
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {

                try {
                    String timestamp = EMAUtil.getTimestamp();
                    // A missing timestamp or a missing stored token also returns without calling
                    // baseCallBack.
                    if (TextUtils.isEmpty(timestamp)) {
                        EMALog.i("timeStamp is null");
                        return;
                    }

                    UserInfo userInfo = EMAUser.getInstance().getUserLoginInfo(InitManager.getInstance().getActivity());
                    if (userInfo == null || userInfo.getAccessToken() == null) {
                        EMALog.i("userLoginInfo is null");
                        return;
                    }

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("client_id", SdkConfig.getInstance().getClient_id());
                    params.put("op_id", "" + ResourceUtil.getOpId(act));
                    params.put("game_id", "" + ResourceUtil.getGameId(act));
                    params.put("account", userInfo.getAccount());
                    params.put("token", userInfo.getAccessToken());
                    params.put("timestamp", timestamp);
                    params.put("path_id", pathId);
                    params.put("sign", EMAUtil.getSign(params));

                    HttpRequestor httpRequestor = new HttpRequestor();
                    // Unlike the other requests, this one is sent as a GET to the bind-info URL.
                    String result = httpRequestor.doGet(CheckUrl.bindInfoUrl(), params);
                    EMALog.i("result:" + result);

                    JSONObject jsonResult = new JSONObject(result);
                    int resultCode = jsonResult.getInt("code");
                    String resultMsg = jsonResult.getString("msg");

                    if (resultCode == 0) {
                        JSONObject data = jsonResult.getJSONObject("data");
                        // A missing bind_email throws before is_bind and is_fetch are read, so
                        // none of the three fields change in that case.
                        setEmail(data.getString("bind_email"));
                        // is_bind and is_fetch count as true only for the string "1". Any other
                        // string is false. A missing key throws JSONException, which fails with
                        // 100004.
                        setIsBind(data.getString("is_bind").equals("1"));
                        setIsFetck(data.getString("is_fetch").equals("1"));
                        // Called on the worker thread, not posted to the UI thread. The caller
                        // must switch threads before touching views.
                        baseCallBack.didSuccess();
                    } else {
                        baseCallBack.didFail(resultCode, resultMsg);
                    }
                } catch(Exception e) {
                    EMALog.w("emailCode Exception:" + e.getLocalizedMessage());
                    // Every exception, including JSON errors and network failures, is reported as
                    // code 100004 with its message.
                    baseCallBack.didFail(100004, "Exception:" + e.getLocalizedMessage());
                }
            }
        });
    }
}
