/*
 * Stand-in for the Facebook SDK's ShareDialog (share API). It hands the content to the Facebook
 * app (package com.facebook.katana) for a result; the app's answer, delivered to the activity's
 * onActivityResult and passed to the CallbackManager, becomes onSuccess (RESULT_OK, post id in
 * extra "postId"), onError (extra "error_message") or onCancel. Without the app, or with content
 * that cannot be posted, it reports onError at once.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 0xface + 1;
    static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    static final String ACTION_SHARE = "com.facebook.platform.PLATFORM_ACTIVITY";

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra("error_message");
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("postId")));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareContent content) {
        String invalid = content == null ? "Must provide non-null content to share" : content.validate();
        if (invalid != null) {
            fail(invalid);
            return;
        }
        try {
            // For a link, the SDK's dialog falls back to a web share when the app is missing; here
            // any content fails.
            activity.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            fail("Facebook app is not installed");
            return;
        }
        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(FACEBOOK_PACKAGE);
        content.writeTo(intent);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            fail("Facebook app cannot share");
        }
    }

    private void fail(String message) {
        if (callback != null) {
            callback.onError(new FacebookException(message));
        }
    }
}
