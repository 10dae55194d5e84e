/*
 * Full-screen WebView page that loads the URL from the webUrl extra with JavaScript enabled, and
 * shows a close button only when asked. SupportActivity reuses it unchanged.
 */
package com.velrorex.oversea.sdk.module.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrorex.oversea.sdk.base.ResourceUtil;

/**
 * 网页页面: shows the "webUrl" extra, with a close control when "showCloseView" is true.
 */
public class EmaLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceUtil resourceUtil = ResourceUtil.getInstance(this);
        setContentView(resourceUtil.getLayoutId("ema_webview"));
        // The ids are looked up by name at runtime, so the ema_webview layout must define ema_web
        // and ema_web_close.
        WebView webView = (WebView) findViewById(resourceUtil.getIdentifier("ema_web", "id"));
        View close = findViewById(resourceUtil.getIdentifier("ema_web_close", "id"));
        // The extra defaults to false, so the close button appears only when the caller asks for
        // it.
        close.setVisibility(getIntent().getBooleanExtra("showCloseView", false) ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("webUrl"));
    }
}
