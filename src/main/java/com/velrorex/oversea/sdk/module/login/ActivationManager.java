/*
 * Redeems gift codes and activates accounts through login-signed posts made by
 * EMAUser.postWithLogin. showActivation and activate form a loop: the dialog runs on the UI thread
 * and the post on a sub-thread. Each empty or rejected code reopens the dialog, until a successful
 * code hands the stored login to LoginManager.loginSuccess.
 */
package com.velrorex.oversea.sdk.module.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.ToastHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 礼包码与账号激活. giftCode and activationAccount block on the network, so callers run them off
 * the UI thread.
 */
public class ActivationManager {
    private static ActivationManager activationManager;

    private ActivationManager() {
    }

    public static synchronized ActivationManager getInstance() {
        if (activationManager == null) {
            activationManager = new ActivationManager();
        }
        return activationManager;
    }

    /**
     * 领取礼包码
     *
     * @return the platform's code: 0 redeemed; 100002 with no login, 100001 when the request fails
     */
    public int giftCode(Activity act, String code, String serverId, String roleId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("server_id", serverId);
        params.put("role_id", roleId);
        // optInt reads a reply without a code as 0, the same value as a redeemed code.
        return EMAUser.getInstance().postWithLogin(act, CheckUrl.checkCodeUrl(), params).optInt("code");
    }

    /**
     * @return 0 when the account is active
     */
    public int activationAccount(Activity act) {
        // Sends only the login params, with no activation code, and returns the platform's code,
        // or 100002 or 100001 from postWithLogin.
        return EMAUser.getInstance().postWithLogin(act, CheckUrl.activationUrl(), new HashMap<String, String>()).optInt("code");
    }

    /**
     * Asks for an activation code until one activates the account, then the login goes on.
     */
    public void showActivation(final Activity act) {
        // The dialog is built on the UI thread because activate calls this method again from its
        // sub-thread.
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                final ResourceUtil resourceUtil = ResourceUtil.getInstance(act);
                final EditText editText = new EditText(act);
                editText.setHint(resourceUtil.getString("ema_acc_activation_hint"));
                // The dialog cannot be cancelled and has only a positive button, so the user must
                // submit a code to leave it.
                new AlertDialog.Builder(act)
                        .setTitle(resourceUtil.getString("ema_acc_activation_title"))
                        .setView(editText)
                        .setCancelable(false)
                        .setPositiveButton(resourceUtil.getString("ema_ok"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String code = editText.getText().toString().trim();
                                if (TextUtils.isEmpty(code)) {
                                    ToastHelper.toast(act, resourceUtil.getString("ema_code_null"));
                                    // An empty entry opens a fresh dialog, because the button has
                                    // already dismissed the one that was clicked.
                                    showActivation(act);
                                } else {
                                    // onClick runs on the UI thread, so activate moves the
                                    // blocking post to a sub-thread.
                                    activate(act, code);
                                }
                            }
                        }).show();
            }
        });
    }

    private void activate(final Activity act, final String code) {
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("code", code);
                JSONObject result = EMAUser.getInstance().postWithLogin(act, CheckUrl.activationUrl(), params);
                if (result.optInt("code") == 0) {
                    // Code 0 means postWithLogin found a stored login, so that login is read again
                    // and handed to loginSuccess.
                    LoginManager.getInstance().loginSuccess(EMAUser.getInstance().getUserLoginInfo(act));
                } else {
                    // The toast shows the platform's message, or postWithLogin's own text such as
                    // "Not logged in!" for 100002.
                    ToastHelper.toast(act, result.optString("msg"));
                    showActivation(act);
                }
            }
        });
    }
}
