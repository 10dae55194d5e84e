/*
 * Sends share requests to Facebook, Twitter or Instagram and reports the outcome to an
 * EMAShareCallBack. Facebook shares go through FBShare, and its callback is passed on to the
 * EMAShareCallBack that was current when the share began. Twitter and Instagram get an ACTION_SEND
 * text intent aimed at their package. setShareCallBack must be called before a share for that
 * share to report anywhere; with a null callback, results are only logged or dropped.
 */
package com.velrorex.oversea.sdk.module.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.callback.EMAShareCallBack;
import com.velrorex.oversea.sdk.callback.FBShareCallBack;

/**
 * Third-party sharing (Constants.SHARE_FOR_*): Facebook through FBShare, Twitter and Instagram by
 * handing the text to their apps. The result goes to the callback set last: the Facebook answer,
 * or for the apps the hand-over itself (they send none back); an app that is not installed gives
 * didError.
 */
public class EMAShareManager {

    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    /**
     * Created lazily and guarded by the synchronized getInstance, so every caller shares one
     * callback slot.
     */
    private static EMAShareManager shareManager;
    /**
     * Each share reads this once when it starts, so replacing it later does not redirect a share
     * already in progress.
     */
    private EMAShareCallBack shareCallBack;

    private EMAShareManager() {

    }

    public static synchronized EMAShareManager getInstance() {
        if (shareManager == null) {
            shareManager = new EMAShareManager();
        }
        return shareManager;
    }

    public void setShareCallBack(EMAShareCallBack callBack) {
        this.shareCallBack = callBack;
    }

    /**
     * Facebook: the video's link when there is one, else the link.
     */
    public void shareForFaceBook(String link, String videoUrl) {
        // An empty or null videoUrl falls back to link: ("L", "") shares L, while ("L", "V")
        // shares V.
        shareToFacebook(TextUtils.isEmpty(videoUrl) ? link : videoUrl);
    }

    /**
     * Facebook: the link.
     */
    public void shareForFBLink(String link, String videoUrl) {
        shareToFacebook(link);
    }

    public void shareForTwitter(Activity act, String link, String imageUrl, String videoUrl) {
        // Joins the non-empty parts with single spaces and no leading space: link "L", image null
        // and video "V" give "L V"; link null and image "I" give "I".
        StringBuilder text = new StringBuilder(link == null ? "" : link);
        for (String url : new String[]{imageUrl, videoUrl}) {
            if (!TextUtils.isEmpty(url)) {
                text.append(text.length() > 0 ? " " : "").append(url);
            }
        }
        shareToApp(act, TWITTER_PACKAGE, "Twitter", text.toString());
    }

    public void shareForIns(Activity act, String link) {
        shareToApp(act, INSTAGRAM_PACKAGE, "Instagram", link);
    }

    private void shareToFacebook(String link) {
        // Captured here so Facebook's later answer goes to the callback that was current at this
        // call.
        final EMAShareCallBack callBack = shareCallBack;
        FBShare.getInstance().shareLinkContent(link, null, new FBShareCallBack() {
            @Override
            public void didSuccess() {
                if (callBack != null) {
                    callBack.didSuccess();
                }
            }

            @Override
            public void didCancel() {
                if (callBack != null) {
                    callBack.didCanel();
                }
            }

            @Override
            public void didError(String msg) {
                if (callBack != null) {
                    callBack.didError(msg);
                }
            }
        });
    }

    private void shareToApp(Activity act, String packageName, String appName, String text) {
        EMAShareCallBack callBack = shareCallBack;
        try {
            // Throws NameNotFoundException when the package is absent, which ends in didError
            // without starting anything.
            act.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            EMALog.e(appName + " is not installed");
            if (callBack != null) {
                callBack.didError(appName + " is not installed");
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // setPackage limits the intent to that one app, so no chooser appears; if the app has no
        // matching activity, startActivity throws ActivityNotFoundException.
        intent.setPackage(packageName);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            act.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            EMALog.e(appName + " cannot share:" + e.getMessage());
            if (callBack != null) {
                callBack.didError(appName + " cannot share");
            }
            return;
        }
        // Reached only after startActivity returned, so didSuccess here marks the hand-over and
        // not a posted share.
        if (callBack != null) {
            callBack.didSuccess();
        }
    }
}
