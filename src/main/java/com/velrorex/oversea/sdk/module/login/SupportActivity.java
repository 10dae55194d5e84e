package com.velrorex.oversea.sdk.module.login;

/**
 * 联系客服页面: the same page as EmaLoginActivity, showing the signed support URL.
 */
public class SupportActivity extends EmaLoginActivity {
}
