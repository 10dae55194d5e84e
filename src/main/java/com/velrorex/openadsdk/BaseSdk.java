/*
 * An implementation receives the application and activity lifecycle calls from OpenAdSdk
 * unconditionally. It receives adEvent only when its own channel flag is true, and the full flag
 * map is passed along with it.
 */
package com.velrorex.openadsdk;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;

/**
 * One tracking channel (see AdConstants) that OpenAdSdk forwards the app's lifecycle and events
 * to.
 */
public abstract class BaseSdk {

    public abstract void activateApplication(Application application);

    public abstract void activateActivity(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onStop(Activity activity);

    /**
     * channels holds every channel's on/off flag; event names the event and data its values.
     */
    public abstract void adEvent(Activity activity, HashMap<String, Boolean> channels, String event, HashMap<String, String> data);
}
