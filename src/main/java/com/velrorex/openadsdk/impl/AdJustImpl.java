/*
 * Connects the BaseSdk lifecycle hooks to the Adjust SDK through a lazily created singleton.
 * activateApplication builds an AdjustConfig from values fetched with Utils.getString and starts
 * Adjust. activateActivity initializes Firebase and hands the FCM registration token to Adjust.
 * onStart and onStop map to Adjust resume and pause, and adEvent turns an event name into a
 * tracked Adjust event. Each hook catches exceptions itself and only logs or prints them.
 */
package com.velrorex.openadsdk.impl;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.velrorex.openadsdk.BaseSdk;
import com.velrorex.openadsdk.EMAAdLog;
import com.velrorex.openadsdk.Utils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

public class AdJustImpl extends BaseSdk {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AdJustImpl mInstance = null;
    /**
     * Set by activateApplication and null until then.
     */
    public String token;

    public static AdJustImpl getInstance() {
        if (mInstance == null) {
            mInstance = new AdJustImpl();

        }
        return mInstance;
    }

    @Override
    public void activateApplication( Application application ) {
        try {
            EMAAdLog.i("adjust activateApplication ");
            token = Utils.getString(application,"adjusttoken","string");
            String tracker = Utils.getString(application,"adtrackertoken","string");
            // The environment is fixed to "production" for every build.
            AdjustConfig config = new AdjustConfig(application, token, "production");
            config.setDefaultTracker(tracker);
            EMAAdLog.i("adjust trackertoken tracker: " + tracker);
            // Returning true lets Adjust go on to open the received deeplink after it has been
            // logged.
            config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
                @Override
                public boolean launchReceivedDeeplink(Uri deeplink) {
                    EMAAdLog.d("Deep link URL: " + deeplink);
                    return true;
                }
            });
            // Each of the five values goes through Long.valueOf. A missing or non-numeric one
            // throws NumberFormatException, and the catch below then skips setSendInBackground and
            // Adjust.onCreate, so Adjust is never started.
            config.setAppSecret(
                    Long.valueOf(Utils.getString(application,"adjustsecretId","string")),
                    Long.valueOf(Utils.getString(application,"adjustinfo1","string")),
                    Long.valueOf(Utils.getString(application,"adjustinfo2","string")),
                    Long.valueOf(Utils.getString(application,"adjustinfo3","string")),
                    Long.valueOf(Utils.getString(application,"adjustinfo4","string"))
            );
            // Lets Adjust keep sending tracking data while the app is in the background.
            config.setSendInBackground(true);
            Adjust.onCreate(config);
            EMAAdLog.i("Adjust init end! ");

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void activateActivity( Activity activity ) {

        EMAAdLog.d("Adjust FirebaseApp initializeApp!");
        try {
            // initializeApp returns null when no Firebase options can be found. In that case no
            // token is requested and Adjust gets no push token.
            if (FirebaseApp.initializeApp(activity) != null) {
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // The token fetch completes asynchronously. A failure is only logged, and
                        // Adjust keeps whatever push token it had before.
                        if (!task.isSuccessful()) {
                            EMAAdLog.e("Fetching FCM registration token failed" + task.getException());
                            return;
                        }
                        String pushToken = task.getResult();
                        if (!TextUtils.isEmpty(pushToken)) {
                            EMAAdLog.i("Adjust pushToken: " + pushToken);
                            Adjust.setPushToken(pushToken, activity.getApplicationContext());
                        }
                    }
                });
            }
        } catch (Throwable t) {
            EMAAdLog.e("Adjust FirebaseApp Throwable!" + t.getLocalizedMessage());
            t.printStackTrace();
        }

    }

    @Override
    public void onStart(Activity activity) {
        try {
            EMAAdLog.d("Adjust  onStart!");
            Adjust.onResume();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStop(Activity activity) {
        try {
            EMAAdLog.d("Adjust  onStop!");
            Adjust.onPause();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void adEvent( Activity activity, HashMap<String, Boolean> mAdStatus, @NonNull String event, HashMap<String, String> data ) {
        EMAAdLog.d("in !");

        try {

            String eventToken = data.get(event);
            // An event name with no non-empty entry in data tracks nothing, and only the final log
            // line runs.
            if (!TextUtils.isEmpty(eventToken)) {

                AdjustEvent adjustEvent = new AdjustEvent(eventToken);
                if (data != null) {
                    // Every entry becomes a callback parameter, including the one that supplied
                    // the event token.
                    for (Map.Entry<String, String> entry : data.entrySet()) {
                        adjustEvent.addCallbackParameter(entry.getKey(), entry.getValue());
                        EMAAdLog.d(entry.getKey() + " : " + entry.getValue());
                    }
                }
                Adjust.trackEvent(adjustEvent);
                EMAAdLog.d("Adjust adEvent end:" + event);
            }
            EMAAdLog.d("adEvent end:" + event);
        } catch (Throwable e) {

            e.printStackTrace();
        }
    }

}
