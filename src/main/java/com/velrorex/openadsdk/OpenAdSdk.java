/*
 * A lazily created singleton holding a map from channel name to BaseSdk implementation. Lifecycle
 * calls go to every map entry in insertion order, while adEvent follows the caller's channel
 * flags. A channel flagged on but missing from the map is logged and skipped instead of failing.
 */
package com.velrorex.openadsdk;

import android.app.Activity;
import android.app.Application;

import com.velrorex.openadsdk.impl.AdJustImpl;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entry point of the ad and analytics wrapper: passes the app's lifecycle to every channel that
 * has an implementation, and each event to the channels switched on for it. Only adjust has one;
 * events for firebase or facebook are dropped.
 */
public class OpenAdSdk {

    private static OpenAdSdk mInstance = null;
    /**
     * LinkedHashMap keeps registration order, so channels receive lifecycle calls in the order
     * they were put.
     */
    private final Map<String, BaseSdk> mSdks = new LinkedHashMap<String, BaseSdk>();

    private OpenAdSdk() {
        // This is the only registration. Any other channel name has no entry in the map.
        mSdks.put(AdConstants.ADJUST, AdJustImpl.getInstance());
    }

    /**
     * synchronized, so two threads racing here cannot build two instances.
     */
    public static synchronized OpenAdSdk getInstance() {
        if (mInstance == null) {
            mInstance = new OpenAdSdk();
        }
        return mInstance;
    }

    public void activateApplication(Application application) {
        for (BaseSdk sdk : mSdks.values()) {
            sdk.activateApplication(application);
        }
    }

    public void activateActivity(Activity activity) {
        for (BaseSdk sdk : mSdks.values()) {
            sdk.activateActivity(activity);
        }
    }

    public void onStart(Activity activity) {
        for (BaseSdk sdk : mSdks.values()) {
            sdk.onStart(activity);
        }
    }

    public void onStop(Activity activity) {
        for (BaseSdk sdk : mSdks.values()) {
            sdk.onStop(activity);
        }
    }

    /**
     * Sends the event to each channel whose flag in channels is true.
     */
    public void adEvent(Activity activity, HashMap<String, Boolean> channels, String event, HashMap<String, String> data) {
        // The loop runs over the caller's flags, not over the registered channels, so a registered
        // channel missing from channels gets no event.
        for (Map.Entry<String, Boolean> channel : channels.entrySet()) {
            BaseSdk sdk = mSdks.get(channel.getKey());
            // Boolean.TRUE.equals treats a null flag as off instead of throwing while unboxing.
            if (Boolean.TRUE.equals(channel.getValue())) {
                if (sdk != null) {
                    sdk.adEvent(activity, channels, event, data);
                } else {
                    EMAAdLog.d("no sdk for channel " + channel.getKey() + ", event " + event + " dropped");
                }
            }
        }
    }
}
