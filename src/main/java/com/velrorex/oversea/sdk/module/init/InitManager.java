/*
 * Starts the SDK and delivers the result through an InitCallBack. init first checks Google Play
 * services availability and stops with error 10003 if they are unavailable. getConfig then sets up
 * the social-login libraries, picks server URLs and checks the network. On a background thread it
 * asks a status endpoint whether the game version must be updated. If no update is forced, it
 * posts a signed init request whose JSON response setConfig copies into SdkConfig, LoginManager,
 * LoginView, PayManager and the log switches. The flow ends in initSuccess, an update dialog, a
 * notice dialog or didRegisterSDKFail.
 */
package com.velrorex.oversea.sdk.module.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.NetWorkUtil;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.ToastHelper;
import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.base.log.Collections;
import com.velrorex.oversea.sdk.base.push.SPHelper;
import com.velrorex.oversea.sdk.callback.InitCallBack;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.EMAManager;
import com.velrorex.oversea.sdk.module.login.LoginManager;
import com.velrorex.oversea.sdk.module.login.newLogin.LoginView;
import com.velrorex.oversea.sdk.module.login.newLogin.thirdLogin.ThirdLoginManager;
import com.velrorex.oversea.sdk.module.pay.PayManager;
import com.velrorex.oversea.sdk.module.view.EMADialog;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazy singleton; the Activity and callback stored by init are reused by the later, asynchronous
 * steps of the flow.
 */
public final class InitManager {
    /**
     * Callback given to the most recent init call; setConfig reports through this field rather
     * than a parameter.
     */
    private InitCallBack mInitCallBack;
    private static InitManager mInitManager;
    private Activity mActivity;
    /**
     * Becomes true only inside initSuccess's UI-thread runnable, so it stays false after any
     * failure path.
     */
    private boolean isInited = false;
    /**
     * Only consulted when init is called with isTest == 1; for any other isTest value the Play
     * services check always runs.
     */
    private boolean isOpenGoogleApi = true;
    private int isTest = 0;
    private String appVersion;
    /**
     * Read by checkUpdate; in this class it changes only through setIs_update, as does updateUrl.
     */
    private int is_update = 0;
    private String updateUrl;
    private int unityVersion;

    private InitManager() {
    }

    /**
     * synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized InitManager getInstance() {
        if (mInitManager == null) {
            mInitManager = new InitManager();
        }
        return mInitManager;
    }

    /**
     * secret and version are stored before the Play services check, so they are kept even when
     * init then fails with 10003 and returns. The isTest parameter shadows the field of the same
     * name.
     */
    public void init(Activity activity, String secret, int isTest, String version, int unity, InitCallBack
            initCallback) {
        this.mActivity = activity;
        this.mInitCallBack = initCallback;
        this.unityVersion = unity;
        SdkConfig.getInstance().setSecret(secret);
        setAppVersion(version);
        setIsTest(isTest);
        try {
            if (isTest == 1) {
                // With isTest == 1 and isOpenGoogleApi false the availability check is skipped
                // entirely and init goes straight to getConfig.
                if (isOpenGoogleApi) {
                    // Any result other than ConnectionResult.SUCCESS aborts init; getErrorDialog
                    // may return null, so the dialog is shown only when one exists.
                    int resultcode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
                    if (resultcode != ConnectionResult.SUCCESS) {
                        // google api不可用之后才弹出
                        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, resultcode, 2001);
                        if (dialog != null) {
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                        // The message joins the numeric result code and Google's error string, for
                        // example "2 , SERVICE_VERSION_UPDATE_REQUIRED".
                        initCallback.didRegisterSDKFail(10003, resultcode + " , " +
                                GoogleApiAvailability.getInstance().getErrorString(resultcode));
                        Collections.getInstance().saveLog(activity, "EMA_SDK_NO_GOOGLE", EMAUtil.getErrorMsg(10003, resultcode + " , " +
                                GoogleApiAvailability.getInstance().getErrorString(resultcode)));
                        return;
                    }
                }
            } else {
                // Same check as the test branch, but unconditional.
                int resultcode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
                if (resultcode != ConnectionResult.SUCCESS) {
                    // google api不可用之后才弹出
                    Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, resultcode, 2001);
                    if (dialog != null) {
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                    initCallback.didRegisterSDKFail(10003, resultcode + " , " +
                            GoogleApiAvailability.getInstance().getErrorString(resultcode));
                    Collections.getInstance().saveLog(activity, "EMA_SDK_NO_GOOGLE", EMAUtil.getErrorMsg(10003, resultcode + " , " +
                            GoogleApiAvailability.getInstance().getErrorString(resultcode)));
                    return;
                }
            }
        } catch (Throwable e) {
            // A throw from the availability API is only logged; init then falls through to
            // getConfig as if the check had passed.
            Collections.getInstance().saveLog(activity, "EMA_SDK_NO_GOOGLE", EMAUtil.getErrorMsg(10003, "GoogleApiAvailability Exception:" + e
                    .getLocalizedMessage()));
        }
        getConfig(activity, isTest, version, unity, initCallback);
    }

    /**
     * Runs the logging on a sub thread, after EMAUtil.getClientIp, rather than on the caller's
     * thread.
     */
    private void noGoogle(final Activity context, final int resultcode) {
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                EMAUtil.getClientIp();
                Collections.getInstance().saveLog(context, "EMA_SDK_NO_GOOGLE",
                        EMAUtil.getErrorMsg(10003, resultcode + " , " + GoogleApiAvailability
                                .getInstance().getErrorString(resultcode)));

            }
        });
    }

    public Activity getActivity() {
        return mActivity;
    }

    public InitCallBack getInitCallBack() {
        return mInitCallBack;
    }

    /**
     * Setup runs synchronously on the caller's thread up to the network check. The status and init
     * requests then run inside a runInSubThread Runnable.
     */
    private void getConfig(final Activity activity, final int isTest, final String version, final int unity,
                           final InitCallBack initCallback) {
        // SPHelper is initialised first and outside any try, so a failure here stops getConfig
        // before the login libraries are set up.
        SPHelper.init(activity.getApplication());
        try {
            // Each third-party initialisation sits in its own try, so a missing library or bad
            // configuration only logs and does not stop the others or the server calls.
            ThirdLoginManager.getInstance().init(activity.getApplicationContext());
        } catch (Throwable e) {
            EMALog.i("Exception:" + e.getLocalizedMessage());
        }

        try {
            // Facebook
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(activity);
            }
        } catch (Throwable e) {
            EMALog.i("FacebookSdk Exception:" + e.getMessage());
        }
        try {
            // Twitter
            String twitter_key = ResourceUtil.getStringFromMetaData(activity, "com.twitter.sdk.key");
            String twitter_secret = ResourceUtil.getStringFromMetaData(activity, "com.twitter.sdk.secret");
            TwitterAuthConfig authConfig = new TwitterAuthConfig(twitter_key, twitter_secret);
            Twitter.initialize(new TwitterConfig.Builder(activity)
                    .twitterAuthConfig(authConfig)
                    .build());
        } catch (Throwable e) {
            EMALog.i("TwitterAuthConfig Exception:" + e.getMessage());
        }

        // Must run before the status request, because CheckUrl.getStatusUrl and initUrl read the
        // URLs switched here.
        String envi = ResourceUtil.getEnvi(activity.getApplicationContext());
        if (envi.equals("testing")) {
            EMALog.i("set test url:" + envi);
            CheckUrl.setServerUrl(CheckUrl.TESTING_serverUrl);
            CheckUrl.setBaseUrl(CheckUrl.TESTING_baseUrl);
            CheckUrl.setFetchServersUrl(CheckUrl.TESTING_fetchServersUrl);
            CheckUrl.setSupportUrl(CheckUrl.TESTING_SupportUrl);
        }
        // Without a network the failure 100004 is reported on the caller's thread and no request
        // is attempted.
        if (!NetWorkUtil.isNetworkAvailable(activity)) {
            ToastHelper.toast(activity, ResourceUtil.getInstance(activity).getString("ema_unNetwork"));
            initCallback.didRegisterSDKFail(100004, "Network connection is not available!");
            return;
        }

        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpRequestor statusRequestor = new HttpRequestor();
                    String url = CheckUrl.getStatusUrl();
                    HashMap<String, String> params = new HashMap<>();
                    // mActivity here is the same Activity that init stored just before calling
                    // getConfig.
                    params.put("op_id", "" + ResourceUtil.getOpId(mActivity));
                    params.put("game_id", "" + ResourceUtil.getGameId(mActivity));
                    params.put("version", version);
                    params.put("sdk_version", SdkConfig.getInstance().getSdk_version());

                    String result = statusRequestor.doGet(url, params);
                    EMALog.d("check version:" + result);
                    // A non-JSON body or a missing "code" key throws here and ends in the generic
                    // 10002 failure below.
                    JSONObject r = new JSONObject(result);
                    int code = r.getInt("code");
                    // status defaults to 0, so a response without data.status is treated as "no
                    // forced update" and continues to the init request.
                    int status = 0;
                    try {
                        status = r.getJSONObject("data").getInt("status");
                    } catch (JSONException e) {
                        EMALog.d("check version JSONException:" + e.getLocalizedMessage());
                    }

                    // Decision table: code != 0 or status == 0 → init request; code == 0 and
                    // status == 1 → update dialog; code == 0 with any other status → nothing is
                    // called back.
                    if (code != 0 || status == 0) {
                        String timestamp = EMAUtil.getTimestamp(true);
                        // An empty timestamp stops init with 10001 before the signed request is
                        // built.
                        if (TextUtils.isEmpty(timestamp)) {
                            initCallback.didRegisterSDKFail(10001, "getTimestamp is null");
                            Collections.getInstance().saveLog(activity, "EMA_SDK_INIT", EMAUtil.getErrorMsg(10001, "getTimestamp is null"));
                            return;
                        }
                        // 获取开关数据
                        HttpRequestor httpRequestor = new HttpRequestor();
                        String initUrl = CheckUrl.initUrl();
                        HashMap<String, String> params_init = new HashMap<>();
                        params_init.put("op_id", "" + ResourceUtil.getOpId(mActivity));
                        params_init.put("game_id", "" + ResourceUtil.getGameId(mActivity));
                        params_init.put("is_test", "" + isTest);
                        params_init.put("version", version);
                        params_init.put("timestamp", timestamp);
                        params_init.put("unity_version", "" + unity);

                        // The sign is computed over the six parameters before "sign" itself is
                        // inserted, so the signature never covers its own value.
                        String sign = EMAUtil.getSign(params_init);
                        params_init.put("sign", sign);
                        String postResult = httpRequestor.doPost(initUrl, params_init);
                        EMALog.d("init result:" + postResult);
                        // Passes the status response's code, not the init response's, which
                        // setConfig uses only in failure messages.
                        setConfig(code, postResult);

                    } else if (code == 0 && status == 1) {

                        // If data.url is missing, url2 stays empty and the dialog's button falls
                        // back to EMAUtil.userRating.
                        String url2 = "";
                        try {
                            url2 = r.getJSONObject("data").getString("url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        checkOpenBrowser(url2);
                    }
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    // Failure callbacks from this Runnable are invoked directly on its thread,
                    // unlike success, which initSuccess posts through runInUiThread.
                    initCallback.didRegisterSDKFail(100001, e.getMessage());
                    Collections.getInstance().saveLog(activity,
                            "EMA_SDK_INIT", EMAUtil.getErrorMsg(100001, e
                                    .getMessage()));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Catches everything else, including JSON errors from the status response and
                    // IO errors from doPost.
                    initCallback.didRegisterSDKFail(10002, e.getMessage());
                    Collections.getInstance().saveLog(activity, "EMA_SDK_INIT", EMAUtil.getErrorMsg(10002, e.getMessage()));
                }
            }
        });
    }

    /**
     * code is the status-check code from getConfig; the init response's own code is read into c.
     * Missing required keys under data or data.init throw and end in failure 10001.
     */
    private void setConfig(int code, String postResult) {
        try {
            JSONObject rs = new JSONObject(postResult);
            int c = rs.getInt("code");
            String msg = rs.getString("msg");
            JSONObject data = rs.getJSONObject("data");
            SdkConfig.getInstance().setClient_id(data.getString("client_id"));
            JSONObject init = data.getJSONObject("init");
            String version = init.getString("version");
            String version_num = init.getString("version_num");
            String cdn = init.getString("cdn");
            String resource_version = init.getString("resource_version");
            String status = init.getString("status");
            String notice = init.getString("notice_url");
            SdkConfig.getInstance().setStatus(status);
            SdkConfig.getInstance().setVersion(version);
            SdkConfig.getInstance().setVersionNum(version_num);
            SdkConfig.getInstance().setCdn(cdn);
            SdkConfig.getInstance().setResourceVersion(resource_version);
            SdkConfig.getInstance().setNoticeUrl(notice);
            // Switch parsing has its own catch: a missing key or a non-numeric value stops the
            // rest of this block, but settings already applied remain and init still continues.
            try {
                boolean openLogin = init.getString("login").equals("1");
                boolean openFb = init.getString("facebook").equals("1");
                boolean openGg = init.getString("google").equals("1");
                boolean openTw = init.getString("twitter").equals("1");
                LoginManager.getInstance().setOpenHtml(openLogin);
                LoginView.getInstance().setOpenFb(openFb);
                LoginView.getInstance().setOpenGg(openGg);
                LoginView.getInstance().setOpenTw(openTw);
                long maintainTime = init.getLong("maintain_time");
                String clientLog = init.getString("client_log");
                // String.split on an empty value yields one empty element, so "" lands in the last
                // case with every log switch off.
                String[] client = clientLog.split(",");
                String check = init.getString("is_check_token");
                String[] tokenTimes = check.split(",");
                // Example: "1,30,60" → check token on, check time 30, product time 60; "1,30"
                // omits the product time; a single value sets nothing.
                if (tokenTimes.length == 2) {
                    LoginManager.getInstance().setCheckToken(tokenTimes[0].equals("1"));
                    // Integer.valueOf throws NumberFormatException on a non-numeric part, which
                    // skips maintainTime below.
                    LoginManager.getInstance().setCheckTime(Integer.valueOf(tokenTimes[1]));
                } else if (tokenTimes.length >= 3) {
                    LoginManager.getInstance().setCheckToken(tokenTimes[0].equals("1"));
                    LoginManager.getInstance().setCheckTime(Integer.valueOf(tokenTimes[1]));
                    PayManager.getInstance().setProductTiem(Integer.valueOf(tokenTimes[2]));
                }

                // Example: "1,0,1" → debug log on, core log off, log upload on; "1,1" turns the
                // third switch off explicitly.
                if (client.length >= 3) {
                    EMALog.setDebugLog(client[0].equals("1"));
                    Collections.getInstance().setOpenCoreLog(client[1].equals("1"));
                    Collections.getInstance().setOpenLog(client[2].equals("1"));
                } else if (client.length == 2) {
                    EMALog.setDebugLog(client[0].equals("1"));
                    Collections.getInstance().setOpenCoreLog(client[1].equals("1"));
                    Collections.getInstance().setOpenLog(false);
                } else {
                    // Fewer than two parts: only the debug flag comes from the value.
                    EMALog.setDebugLog(client[0].equals("1"));
                    Collections.getInstance().setOpenCoreLog(false);
                    Collections.getInstance().setOpenLog(false);
                }
                SdkConfig.getInstance().setMaintainTime(maintainTime);
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            EMALog.i("init:" + postResult);
            // open_notice and is_activte are read outside the inner try, so a missing key here
            // fails init with 10001.
            String open_notice = init.getString("open_notice");
            isActivite = init.getString("is_activte");
            // When the notice is shown, this method calls neither initSuccess nor
            // didRegisterSDKFail.
            if (open_notice.equals("1") && !TextUtils.isEmpty(notice)) {
                showNotice(notice);
            } else {
                // A non-zero c fails init even though client_id and the other SdkConfig values
                // were already stored.
                if (c == 0) {
                    initSuccess(mInitCallBack);
                } else {
                    mInitCallBack.didRegisterSDKFail(10001, code + " , " + msg);
                    Collections.getInstance().saveLog(mActivity, "EMA_SDK_INIT", EMAUtil.getErrorMsg(10001, code + " , " + msg));
                }
            }
        } catch (Exception e) {
            mInitCallBack.didRegisterSDKFail(10001, code + " , " + e.getLocalizedMessage());
            Collections.getInstance().saveLog(mActivity, "EMA_SDK_INIT", EMAUtil.getErrorMsg(10001,
                    code + " , " + e.getLocalizedMessage()));

        }
    }

    /**
     * Public so code outside this class can also finish init through it; the success log is best
     * effort and cannot block the callback.
     */
    public void initSuccess(final InitCallBack initCallback) {
        try {
            Collections.getInstance().saveLog(mActivity, "EMA_SDK_INIT_SUCCESS", EMAUtil.getLogMsg
                    (mActivity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isInited is set before the callback runs, so isInited() already returns true inside
        // didRegisterSDKSuccess.
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                isInited = true;
                initCallback.didRegisterSDKSuccess();
                try {
                    EMAManager.getInstance().startService();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 检查更新
    public boolean checkUpdate() {
        // Returns true once the dialog is scheduled, not when the user acts on it.
        if (is_update == 1) {
            checkOpenBrowser(updateUrl);
            return true;
        }
        return false;
    }

    public boolean isInited() {
        return isInited;
    }

    /**
     * Used both for a forced update from the status check and for checkUpdate. The dialog cannot
     * be cancelled by touch or back key, so the only way out is its single button.
     */
    public void checkOpenBrowser(final String versionUrl) {
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                // The style "newDialog" is looked up by name at run time through ResourceUtil.
                int theme = ResourceUtil.getInstance(getActivity()).getIdentifier("newDialog", "style");
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, theme);
                builder.setCancelable(false);//设置不可取消
                builder.setOnKeyListener(keylistener);//设置按键事件监听
                ResourceUtil instance = ResourceUtil.getInstance(mActivity);
                builder.setTitle(instance.getString("ema_update")).
                        setMessage(instance.getString("ema_update_text"))
                        .setNegativeButton(instance.getString("ema_ok"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A non-empty URL opens in an external viewer as a new
                                        // task; an empty or null one calls EMAUtil.userRating
                                        // instead.
                                        if (!TextUtils.isEmpty(versionUrl)) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setData(Uri.parse(versionUrl));
                                            mActivity.startActivity(intent);
                                        } else {
                                            EMAUtil.userRating(mActivity);
                                        }
                                        // The dialog is dismissed after either branch, and init is
                                        // not resumed from here.
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });

    }


    // Swallows the first press of the back key
    private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returns true for any back-key event whose repeat count is zero, both key-down and
            // key-up; repeated events and all other keys pass through unhandled.
            if (event.getRepeatCount() == 0) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;

        }
    };

    /**
     * Holds data.init.is_activte from the last setConfig that got that far; it stays null until
     * then.
     */
    public String isActivite;

    /**
     * Runs on the UI thread and opens an EMADialog for the notice URL.
     */
    private void showNotice(final String url) {
        EMALog.i("#############showNotice###########");
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                // A temporary WebView is created and destroyed before the dialog is built.
                new WebView(getActivity()).destroy();
                new EMADialog(getActivity(), url, true).show();
            }
        });
    }

    /**
     * Read and written from outside the class; only init's isTest == 1 branch depends on it.
     */
    public boolean isOpenGoogleApi() {
        return isOpenGoogleApi;
    }

    public void setOpenGoogleApi(boolean openGoogleApi) {
        isOpenGoogleApi = openGoogleApi;
    }

    public int getIsTest() {
        return isTest;
    }

    /**
     * init calls this with its own isTest argument, so the field always mirrors the last init
     * call.
     */
    public void setIsTest(int isTest) {
        this.isTest = isTest;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getIs_update() {
        return is_update;
    }

    public void setIs_update(int is_update) {
        this.is_update = is_update;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public int getUnityVersion() {
        return unityVersion;
    }

    /**
     * getConfig uses the unity argument passed to init, not this field, for unity_version.
     */
    public void setUnityVersion(int unityVersion) {
        this.unityVersion = unityVersion;
    }
}
