/*
 * One screen serves two flows, chosen by the isOpenLogin extra. Login passes the e-mail and
 * password to LoginManager.loginVerify and closes at once. Upgrade posts the Base64-encoded
 * credentials with the role extras through EMAUser.postWithLogin. Both flows first require a valid
 * e-mail and a non-empty password. The upgrade runs on a sub-thread behind a progress dialog and
 * returns to the UI thread to call the callback that LoginManager holds.
 */
package com.velrorex.oversea.sdk.module.login.newLogin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.ProgressUtil;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.ToastHelper;
import com.velrorex.oversea.sdk.module.login.EMAUser;
import com.velrorex.oversea.sdk.module.login.LoginManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 账号页面: with "isOpenLogin" true an e-mail login; otherwise the guest's account upgrade to an
 * e-mail and password, for the role in the "server_id", "role_id", "role_name", "custom_data"
 * extras.
 */
public class EMALoginLayoutActivity extends Activity {
    private boolean isOpenLogin;
    private EditText emailEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ResourceUtil resourceUtil = ResourceUtil.getInstance(this);
        setContentView(resourceUtil.getLayoutId("ema_login_layout"));
        // Read once in onCreate; an absent extra means false, which selects the upgrade flow.
        isOpenLogin = getIntent().getBooleanExtra("isOpenLogin", false);
        TextView title = (TextView) findViewById(resourceUtil.getIdentifier("ema_login_title", "id"));
        title.setText(resourceUtil.getString(isOpenLogin ? "ema_acc_login_title" : "ema_acc_upgrade_title"));
        emailEdit = (EditText) findViewById(resourceUtil.getIdentifier("ema_login_email", "id"));
        passwordEdit = (EditText) findViewById(resourceUtil.getIdentifier("ema_login_password", "id"));
        Button submit = (Button) findViewById(resourceUtil.getIdentifier("ema_login_submit", "id"));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEdit.getText().toString().trim().replaceAll(" ", "");
                // Only the ends are trimmed, so spaces inside the password are kept.
                String password = passwordEdit.getText().toString().trim();
                // isEmail also rejects empty input, so this one check covers a blank e-mail field.
                if (!LoginNEO.getInstance().isEmail(email)) {
                    ToastHelper.toast(EMALoginLayoutActivity.this, resourceUtil.getString("ema_email_null"));
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastHelper.toast(EMALoginLayoutActivity.this, resourceUtil.getString("ema_password_null"));
                    return;
                }
                if (isOpenLogin) {
                    // loginVerify stores the login and calls the login callback itself.
                    LoginManager.getInstance().loginVerify(email, password, "", "", CheckUrl.checkLogin());
                    // The screen closes right away and does not wait for or show the verify
                    // result.
                    finish();
                } else {
                    upgrade(email, password);
                }
            }
        });
        findViewById(resourceUtil.getIdentifier("ema_login_close", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 账号升级: code 0 stores the upgraded login and calls didUpgradeSuccess; any other code
     * didUpgradeFail with the platform's code and message, and the screen stays open.
     */
    private void upgrade(final String email, final String password) {
        // Opened on the UI thread before the post, and closed on the sub-thread afterwards for
        // both outcomes.
        ProgressUtil.getInstance().openProgressDialog(this);
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                // Each value is trimmed after encoding, so any whitespace at the ends of the
                // encoded text is dropped.
                params.put("email", EMAUtil.getBase64(email).trim());
                params.put("password", EMAUtil.getBase64(password).trim());
                // The role values come from the launching intent, and an absent extra goes into
                // the map as null.
                params.put("server_id", getIntent().getStringExtra("server_id"));
                params.put("role_id", getIntent().getStringExtra("role_id"));
                params.put("role_name", getIntent().getStringExtra("role_name"));
                params.put("custom_data", getIntent().getStringExtra("custom_data"));
                // Without a stored login this returns 100002 and nothing is posted.
                final JSONObject result = EMAUser.getInstance().postWithLogin(EMALoginLayoutActivity.this, CheckUrl.checkUpgrade(), params);
                final int code = result.optInt("code");
                if (code == 0) {
                    // Stores the new login without calling loginSuccess, so the game hears
                    // didUpgradeSuccess rather than didLoginSuccess.
                    EMAUser.getInstance().saveLoginInfo(EMALoginLayoutActivity.this, result.toString());
                } else {
                    // The failure message is toasted from this sub-thread and is also passed to
                    // didUpgradeFail below.
                    ToastHelper.toast(EMALoginLayoutActivity.this, result.optString("msg"));
                }
                ProgressUtil.getInstance().closeProgressDialog(EMALoginLayoutActivity.this);
                // The game's callback and finish run on the UI thread.
                ThreadUtil.runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            LoginManager.getInstance().getmLoginCallBack().didUpgradeSuccess();
                            finish();
                        } else {
                            LoginManager.getInstance().getmLoginCallBack().didUpgradeFail(code, result.optString("msg"));
                        }
                    }
                });
            }
        });
    }
}
