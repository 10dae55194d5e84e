/*
 * Checks shares where the SDK hands content to another app. install registers packages with
 * Robolectric's package manager so that the SDK finds its target apps. handedOver then reads the
 * next intent the init activity started. The Facebook test feeds activity results with
 * ShareDialog's request code to EMAOverseasSDK.onActivityResult to reach the callback. No
 * Instagram package is ever installed, so type 3 and shareForThirdParty(3, ...) take the
 * not-installed path.
 */
package com.velrorex.oversea.sdk.module.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.cydemex.rpg.eternal.sword.m.MainActivity;
import com.facebook.share.widget.ShareDialog;
import com.velrorex.oversea.sdk.EMAOverseasSDK;
import com.velrorex.oversea.sdk.callback.EMAShareCallBack;
import com.velrorex.oversea.sdk.callback.FBShareCallBack;
import com.velrorex.oversea.sdk.module.init.InitManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

/** SDKShare (types 1-4) and the Facebook link share the game reaches through EMAOverseasSDK. */
public class EMAShareManagerTest extends AppTest {

    /**
     * Filled on the test thread, because the callbacks here run during the calls the test makes.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * Each package is registered with only its package name and application info; that is enough
     * for it to count as installed.
     */
    private static void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** What the SDK's activity (the game's first, kept since init) handed to an app, before the console takes it. */
    private static Intent handedOver() {
        // Runs pending main-thread work first so that an activity start the SDK posted has
        // happened.
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the activity's private mInstrumentation by reflection. Robolectric's
        // getNextStartedActivity removes the intent it returns, so each call sees the next start
        // and null when there is none.
        Instrumentation started = ReflectionHelpers.getField(InitManager.getInstance().getActivity(), "mInstrumentation");
        return ReflectionHelpers.callInstanceMethod(shadowOf(started), "getNextStartedActivity");
    }

    @Test
    public void shareTypesHandTheContentToTheirApps() {
        install("com.facebook.katana", "com.twitter.android");
        // Type 1 sends the "tags" value as the link extra; imagePath is not the link here.
        MainActivity.SDKShare("{\"imagePath\":\"https://g.example/p\",\"TEXT\":\"https://g.example/i.png\",\"tags\":\"https://g.example/v\"}", 1);
        assertEquals("https://g.example/v", handedOver().getStringExtra("link"));
        // Type 2 joins imagePath and text with a space into EXTRA_TEXT and addresses the intent to
        // the installed package.
        MainActivity.SDKShare("{\"imagePath\":\"https://g.example/p\",\"text\":\"https://g.example/i.png\"}", 2);
        Intent twitter = handedOver();
        assertEquals("com.twitter.android", twitter.getPackage());
        assertEquals("https://g.example/p https://g.example/i.png", twitter.getStringExtra(Intent.EXTRA_TEXT));
        MainActivity.SDKShare("{\"imagePath\":\"https://g.example/p\"}", 3);
        // Type 3 starts nothing, since its app is absent.
        assertNull(handedOver());
        MainActivity.SDKShare("{\"imagePath\":\"https://g.example/p\",\"tags\":\"https://g.example/v\"}", 4);
        // Type 4 sends imagePath as the link even though tags is given.
        assertEquals("https://g.example/p", handedOver().getStringExtra("link"));
    }

    @Test
    public void facebookAnswerReachesTheLinkShareCallback() {
        install("com.facebook.katana");
        EMAOverseasSDK.getInstance().shareLinkContent("https://g.example/p", "Join me", new FBShareCallBack() {
            @Override
            public void didSuccess() {
                results.add("success");
            }

            @Override
            public void didCancel() {
                results.add("cancel");
            }

            @Override
            public void didError(String msg) {
                results.add(msg);
            }
        });
        Intent share = handedOver();
        // The share text reaches the started intent as its "quote" extra.
        assertEquals("Join me", share.getStringExtra("quote"));
        // RESULT_OK with a postId gives didSuccess, and RESULT_CANCELED with no data gives
        // didCancel, recorded in the order the results came.
        EMAOverseasSDK.getInstance().onActivityResult(ShareDialog.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("postId", "p1"));
        EMAOverseasSDK.getInstance().onActivityResult(ShareDialog.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("[success, cancel]", results.toString());
    }

    @Test
    public void absentAppGivesTheShareError() {
        EMAOverseasSDK.getInstance().shareForThirdParty(3, "https://g.example/p", "", "", new EMAShareCallBack() {
            @Override
            public void didSuccess() {
                results.add("success");
            }

            @Override
            public void didCanel() {
                results.add("cancel");
            }

            @Override
            public void didError(String s) {
                results.add(s);
            }
        });
        // The error reaches didError as a plain message string.
        assertEquals("[Instagram is not installed]", results.toString());
    }
}
