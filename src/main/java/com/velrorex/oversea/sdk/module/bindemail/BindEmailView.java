/*
 * Runs an email-binding screen for a logged-in account. showBindView inflates the layout and wires
 * its controls. The resend control calls emailCode, which asks the server to send a verification
 * code, and then locks itself for 120 seconds. The confirm button calls bindEmail with the address
 * and the code. Both network methods check connectivity and login on the caller's thread, show a
 * progress dialog, then build a signed parameter map inside a runnable handed to
 * ThreadUtil.runInSubThread, post it, and read a JSON reply carrying code and msg. A successful
 * bind updates LoginManager, reports through the callback held by the single shared instance, and
 * finishes the activity.
 */
package com.velrorex.oversea.sdk.module.bindemail;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import com.velrorex.oversea.sdk.callback.BaseCallBack;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.init.InitManager;
import com.velrorex.oversea.sdk.module.login.EMAUser;
import com.velrorex.oversea.sdk.module.login.LoginManager;
import com.velrorex.oversea.sdk.module.login.UserInfo;
import com.velrorex.oversea.sdk.module.login.newLogin.LoginNEO;
import com.velrorex.oversea.sdk.module.view.EMADialog;

import java.util.HashMap;

import org.json.JSONObject;

public class BindEmailView {
    /**
     * Created lazily by getInstance. Every caller shares this one object, so the callback stored
     * in it is shared too.
     */
    private static BindEmailView bindEmailView;
    private BaseCallBack mBaseCallBack;
    public String errorMsg = "";

    private BindEmailView() {}

    /**
     * Calling this again replaces the previous callback for every later bind result.
     */
    public void setmBaseCallBack(BaseCallBack baseCallBack) {
        this.mBaseCallBack = baseCallBack;
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two
     * instances.
     */
    public static synchronized BindEmailView getInstance() {
        if (bindEmailView == null) {
            bindEmailView = new BindEmailView();
        }
        return bindEmailView;
    }

    /**
     * Must run on the UI thread, because it replaces the activity's content view and looks up
     * views in it. The activity is captured by every listener, and it is finished by the back
     * control or by a successful bind.
     */
    public void showBindView(final Activity act, ResourceUtil resourceUtil) {
        NEOChangeLanguage.switchLanguage(act);
        act.setContentView(resourceUtil.getLayoutId("ema_bindemail"));
        TextView neobindBack = (TextView) act.findViewById(resourceUtil.getIdentifier("back_bind", "id"));
        TextView text = (TextView) act.findViewById(resourceUtil.getIdentifier("textView6", "id"));
        Button bindbtn = (Button) act.findViewById(resourceUtil.getIdentifier("bind_ok", "id"));
        final EditText edit_email = (EditText) act.findViewById(resourceUtil.getIdentifier("bind_email", "id"));
        final EditText code = (EditText) act.findViewById(resourceUtil.getIdentifier("verify_code", "id"));
        final TextView reCode = (TextView) act.findViewById(resourceUtil.getIdentifier("textView2", "id"));
        // Opens the tips dialog on the UI thread, after first creating a WebView and destroying it
        // at once.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMALog.i("show bind Details");
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        (new WebView( act)).destroy();
                        new EMADialog(act, "http://www.studio.example/bind-email-tips", false).show();
                    }
                });
            }
        });
        reCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMALog.i("get bind code");
                String email = edit_email.getText().toString().trim().replaceAll(" ", "");
                //Regex
                if (!LoginNEO.getInstance().isEmail(email)) {
                    ToastHelper.toast(act, ResourceUtil.getInstance(act).getString("ema_email_null"));
                    return;
                }
                if (TextUtils.isEmpty(email)) {
                    ToastHelper.toast(act, ResourceUtil.getInstance(act).getString("ema_email_null"));
                    return;
                }
                // emailCode returns true as soon as the request is dispatched, so the countdown
                // below starts even if the server later answers with a non-zero code.
                if (!emailCode(act, email)) {
                    return;
                }
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The countdown lasts 120000 ms and ticks every 1000 ms. It starts only
                        // when emailCode has sent the code request.
                        new CountDownTimer(1000 * 120, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                final String refreshText = ResourceUtil.getInstance(act).getString("ema_refreshcode");
                                act.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        reCode.setEnabled(false);
                                        // Integer division drops the fraction. With 119500 ms
                                        // left, the label reads the refresh text followed by
                                        // "(119)", and the control stays disabled until onFinish.
                                        reCode.setText(refreshText + "(" + millisUntilFinished / 1000 + ")");
                                    }
                                });

                            }

                            @Override
                            public void onFinish() {
                                final String refreshText = ResourceUtil.getInstance(act).getString("ema_refreshcode");
                                act.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Re-enabling here is the only way the resend control
                                        // becomes clickable again after a request.
                                        reCode.setEnabled(true);
                                        reCode.setText(refreshText);
                                    }
                                });
                            }
                        }.start();
                    }
                });
            }
        });
        bindbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Normalized the same way as in the resend handler; the verification code also has
                // all its spaces removed.
                String email = edit_email.getText().toString().trim().replaceAll(" ", "");
                String verifyCode = code.getText().toString().trim().replaceAll(" ", "");
                //Regex
                if (!LoginNEO.getInstance().isEmail(email)) {
                    ToastHelper.toast(act, ResourceUtil.getInstance(act).getString("ema_email_null"));
                    return;
                }
                if (TextUtils.isEmpty(email)) {
                    ToastHelper.toast(act, ResourceUtil.getInstance(act).getString("ema_email_null"));
                    return;
                }
                if (TextUtils.isEmpty(verifyCode)) {
                    ToastHelper.toast(act, ResourceUtil.getInstance(act).getString("ema_code_null"));
                    return;
                }

                // bindEmail repeats the network and login checks itself before sending anything.
                bindEmail(act, email, verifyCode);

            }
        });

        neobindBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the screen without binding and without calling the callback.
                act.finish();
            }
        });
    }

    /**
     * This requests a verification code for the given address. The network call runs on a worker
     * thread, so the method returns before any response arrives: true once the request is under
     * way, false when it is not sent (no network, not logged in).
     */
    public boolean emailCode(final Activity mAct, final String email) {
        if (!NetWorkUtil.isNetworkAvailable(mAct)) {
            ToastHelper.toast(mAct, ResourceUtil.getInstance(mAct).getString("ema_unNetwork"));
            return false;
        }
        // Checked on the caller's thread so a failure can return false at once. The login info is
        // looked up through the activity held by InitManager, not through mAct.
        UserInfo userInfo = EMAUser.getInstance().getUserLoginInfo(InitManager.getInstance().getActivity());
        if (userInfo == null || userInfo.getAccessToken() == null) {
            ToastHelper.toast(mAct, ResourceUtil.getInstance(mAct).getString("ema_no_login"));
            return false;
        }

        EMALog.d("email:" + email);
        // The dialog is opened on the UI thread, while the code below closes it from inside the
        // runnable.
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressUtil.getInstance().openProgressDialog(mAct);
            }
        });
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    //timestamp
                    String timestamp = EMAUtil.getTimestamp();
                    // An empty timestamp ends the request without a toast. The dialog is closed
                    // here because returning skips the close at the end.
                    if (TextUtils.isEmpty(timestamp)) {
                        ProgressUtil.getInstance().closeProgressDialog(mAct);
                        return;
                    }
                    // Login info is read again inside the runnable, so the request uses the state
                    // current when it actually runs.
                    UserInfo userInfo = EMAUser.getInstance().getUserLoginInfo(InitManager.getInstance().getActivity());
                    if (userInfo == null || userInfo.getAccessToken() == null) {
                        ToastHelper.toast(mAct, ResourceUtil.getInstance(mAct).getString("ema_no_login"));
                        ProgressUtil.getInstance().closeProgressDialog(mAct);
                        return;
                    }
                    HashMap map = new HashMap<>();
                    map.put("client_id", SdkConfig.getInstance().getClient_id());
                    map.put("op_id", "" + ResourceUtil.getOpId(mAct));
                    map.put("game_id", "" + ResourceUtil.getGameId(mAct));
                    map.put("account", userInfo.getAccount());
                    map.put("token", userInfo.getAccessToken());
                    map.put("timestamp", timestamp);
                    map.put("secure_email", email);
                    // getSign receives the map with every other parameter already in it, so any
                    // entry added after this line would not be part of what was signed.
                    map.put("sign", EMAUtil.getSign(map));

                    HttpRequestor httpRequestor = new HttpRequestor();
                    String result = httpRequestor.doPost(CheckUrl.emilCodeUrl(), map);
                    EMALog.i("result:" + result);
                    // A response that is not JSON, or lacks "code" or "msg", throws here. The
                    // catch then tells the user the request did not go through.
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    final String msg = jsonObject.getString("msg");
                    // A zero code shows nothing. Any other code shows the server's msg, through
                    // the activity held by InitManager.
                    if (code != 0) {
                        ToastHelper.toast(InitManager.getInstance().getActivity(), msg);
                    }
                } catch (Exception e) {
                    EMALog.w("emailCode Exception:" + e.getLocalizedMessage());
                    // Every exception, including a failed post or an unparseable reply, shows the
                    // same no-network message.
                    ToastHelper.toast(mAct, ResourceUtil.getInstance(mAct).getString("ema_unNetwork"));
                }
                // Reached after normal completion and after the catch. The early returns above
                // close the dialog themselves.
                ProgressUtil.getInstance().closeProgressDialog(mAct);
            }
        });
        return true;
    }

    /**
     * Follows the same pre-checks and request pattern as emailCode, but reports results to
     * mBaseCallBack: didSuccess on code 0, didFail otherwise. These calls come from inside the
     * runnable and are not posted to the UI thread.
     */
    public void bindEmail(final Activity mAct, final String email, final String code) {
        if (!NetWorkUtil.isNetworkAvailable(mAct)) {
            ToastHelper.toast(mAct, ResourceUtil.getInstance(mAct).getString("ema_unNetwork"));
            return;
        }
        UserInfo userInfo = EMAUser.getInstance().getUserLoginInfo(InitManager.getInstance().getActivity());
        if (userInfo == null || userInfo.getAccessToken() == null) {
            ToastHelper.toast(mAct, ResourceUtil.getInstance(mAct).getString("ema_no_login"));
            return;
        }

        EMALog.d("email:" + email);
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressUtil.getInstance().openProgressDialog(mAct);
            }
        });
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    //timestamp
                    String timestamp = EMAUtil.getTimestamp();
                    if (TextUtils.isEmpty(timestamp)) {
                        ProgressUtil.getInstance().closeProgressDialog(mAct);
                        return;
                    }

                    UserInfo userInfo = EMAUser.getInstance().getUserLoginInfo(InitManager.getInstance().getActivity());
                    if (userInfo == null || userInfo.getAccessToken() == null) {
                        ToastHelper.toast(mAct, ResourceUtil.getInstance(mAct).getString("ema_no_login"));
                        ProgressUtil.getInstance().closeProgressDialog(mAct);
                        return;
                    }
                    HashMap map = new HashMap<>();
                    map.put("client_id", SdkConfig.getInstance().getClient_id());
                    map.put("op_id", "" + ResourceUtil.getOpId(mAct));
                    map.put("game_id", "" + ResourceUtil.getGameId(mAct));
                    map.put("account", userInfo.getAccount());
                    map.put("token", userInfo.getAccessToken());
                    map.put("timestamp", timestamp);
                    // Unlike in emailCode, the address is sent Base64-encoded and trimmed, with
                    // base64_flag alongside it. Both entries are added before the sign.
                    map.put("secure_email", EMAUtil.getBase64(email).trim());
                    // Here code still means the verification code parameter. From the local
                    // declaration below onward, the same name refers to the response code instead.
                    map.put("code", code);
                    map.put("base64_flag", "2");
                    map.put("sign", EMAUtil.getSign(map));

                    HttpRequestor httpRequestor = new HttpRequestor();
                    String result = httpRequestor.doPost(CheckUrl.bindEmailUrl(), map);
                    EMALog.i("result:" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    final int code = jsonObject.getInt("code");
                    final String msg = jsonObject.getString("msg");
                    // The server's msg is toasted whatever the code is, before the callback runs.
                    ToastHelper.toast(InitManager.getInstance().getActivity(), msg);
                    if (code == 0) {
                        // If data is missing, the catch runs before any state changes. If only
                        // bind_email is missing, setIsBind(true) has already run by the time the
                        // catch reports didFail.
                        JSONObject resJsonData = jsonObject.getJSONObject("data");
                        LoginManager.getInstance().setIsBind(true);
                        LoginManager.getInstance().setEmail(resJsonData.getString("bind_email"));
                        ProgressUtil.getInstance().closeProgressDialog(mAct);
                        // A callback must have been set with setmBaseCallBack before a bind
                        // completes.
                        mBaseCallBack.didSuccess();
                        // The bind screen closes only after the callback has returned.
                        mAct.finish();
                    } else {
                        ProgressUtil.getInstance().closeProgressDialog(mAct);
                        mBaseCallBack.didFail(code, msg);
                    }
                } catch (Exception e) {
                    EMALog.w("bindEmail Exception:" + e.getLocalizedMessage());
                    // Any exception reports the fixed code 100004 with the exception message.
                    // Unlike emailCode, no toast is shown here.
                    mBaseCallBack.didFail(100004, "Exception:" + e.getLocalizedMessage());
                }
                // Runs on both the success and failure paths and after the catch, so the dialog is
                // closed even when an exception skipped the closes above.
                ProgressUtil.getInstance().closeProgressDialog(mAct);
            }
        });
    }
}
