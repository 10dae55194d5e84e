package com.velrorex.oversea.sdk.module.login.newLogin;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * 登录输入校验
 */
public class LoginNEO {
    private static LoginNEO loginNEO;

    private LoginNEO() {
    }

    public static synchronized LoginNEO getInstance() {
        if (loginNEO == null) {
            loginNEO = new LoginNEO();
        }
        return loginNEO;
    }

    /**
     * @return true when email has the form of an e-mail address
     */
    public boolean isEmail(String email) {
        // matches() requires the whole string to fit the pattern, not just a part of it.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
