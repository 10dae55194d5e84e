/*
 * Shows a full-screen dialog with a JavaScript-enabled WebView loading a URL and a button below it
 * that dismisses the dialog. When isInit is true, a dismiss listener calls InitManager.initSuccess
 * with InitManager's stored init callback. Init therefore finishes only after the dialog goes
 * away.
 */
package com.velrorex.oversea.sdk.module.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.module.init.InitManager;

/**
 * A dialog showing a web page with a button that closes it. For the init notice (isInit true),
 * closing it in any way completes init through InitManager.initSuccess.
 */
public class EMADialog extends Dialog {

    public EMADialog(Activity activity, String url, final boolean isInit) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        // Height 0 with weight 1 lets the WebView take all the vertical space the button leaves.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button close = new Button(activity);
        close.setText(ResourceUtil.getInstance(activity).getString("ema_ok"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Widens the dialog's window itself to the screen, not only its content view.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (isInit) {
            // Registered only for the init notice; any other dialog closes with no side effect.
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    InitManager.getInstance().initSuccess(InitManager.getInstance().getInitCallBack());
                }
            });
        }
    }
}
