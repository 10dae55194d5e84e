/*
 * Hosts the bind-email screen: onCreate passes this Activity and its ResourceUtil to the
 * BindEmailView singleton, which builds the content.
 */
package com.velrorex.oversea.sdk.module.bindemail;

import android.app.Activity;
import android.os.Bundle;

import com.velrorex.oversea.sdk.base.ResourceUtil;

/**
 * 绑定邮箱页面: its content is BindEmailView's bind view, which finishes it once bound.
 */
public class BindEmailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BindEmailView.getInstance().showBindView(this, ResourceUtil.getInstance(this));
    }
}
