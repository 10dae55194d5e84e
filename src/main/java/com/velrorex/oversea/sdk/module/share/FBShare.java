/*
 * Builds Facebook share content, either a link with an optional quote or one photo with a caption,
 * and shows it in a ShareDialog on the UI thread. One CallbackManager is created on the first show
 * and kept afterwards, and every dialog registers on it. Results arrive only if the host forwards
 * its onActivityResult calls here. The callback methods are invoked without a null check, so
 * callers must pass a non-null FBShareCallBack.
 */
package com.velrorex.oversea.sdk.module.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.callback.FBShareCallBack;
import com.velrorex.oversea.sdk.module.init.InitManager;

/**
 * Facebook link and photo sharing through the Facebook SDK's ShareDialog, on the game's activity.
 * The result arrives through onActivityResult (EMAManager forwards it) and goes to the callback
 * of the last share.
 */
public class FBShare {

    private static FBShare fbShare;
    /**
     * Null until the first share; after that it is never cleared, so onActivityResult does nothing
     * before any share.
     */
    private CallbackManager callbackManager;

    private FBShare() {

    }

    public static synchronized FBShare getInstance() {
        if (fbShare == null) {
            fbShare = new FBShare();
        }
        return fbShare;
    }

    /**
     * 分享链接
     */
    public void shareLinkContent(String url, String quote, FBShareCallBack callBack) {
        // An empty or null url leaves the content URL null instead of parsing an empty Uri.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(TextUtils.isEmpty(url) ? null : Uri.parse(url))
                .setQuote(quote)
                .build();
        show(content, callBack);
    }

    /**
     * 分享图片
     */
    public void sharePhoto(Bitmap image, String caption, FBShareCallBack callBack) {
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .setCaption(caption)
                .build();
        // Each call shares exactly one photo.
        show(new SharePhotoContent.Builder().addPhoto(photo).build(), callBack);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void show(final ShareContent content, final FBShareCallBack callBack) {
        // Read on the caller's thread before posting, so the dialog binds to whatever activity
        // InitManager holds at call time.
        final Activity act = InitManager.getInstance().getActivity();
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                if (callbackManager == null) {
                    callbackManager = CallbackManager.Factory.create();
                }
                // A new dialog for each share, registered on the shared CallbackManager, so each
                // share's result reaches its own callBack.
                ShareDialog shareDialog = new ShareDialog(act);
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        EMALog.i("FB share success, postId:" + result.getPostId());
                        callBack.didSuccess();
                    }

                    @Override
                    public void onCancel() {
                        EMALog.i("FB share cancel");
                        callBack.didCancel();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        EMALog.e("FB share error:" + error.getMessage());
                        callBack.didError(error.getMessage());
                    }
                });
                shareDialog.show(content);
            }
        });
    }
}
