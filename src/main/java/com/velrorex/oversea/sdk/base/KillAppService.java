/*
 * A started, unbound service. onStartCommand parses its extras and posts one delayed job on the
 * main looper; the job starts the package's launch intent and then stops the service.
 */
package com.velrorex.oversea.sdk.base;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Started by EMAUtil.restartApp just before the app kills its own process: after "Delayed"
 * milliseconds (a string) it starts the launch activity of "PackageName" again and stops itself.
 */
public class KillAppService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent stops the service without relaunching anything.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        final String packageName = intent.getStringExtra("PackageName");
        long delayed = 0;
        try {
            // A missing or non-numeric Delayed, such as null or "2s", throws here and leaves the
            // delay at 0. The relaunch then runs as soon as the main looper reaches it.
            delayed = Long.parseLong(intent.getStringExtra("Delayed"));
        } catch (Exception e) {
            EMALog.w("KillAppService Delayed:" + e.getLocalizedMessage());
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // If there is no package name, or no launchable activity for it, nothing is
                // started, but the service still stops.
                Intent launch = packageName == null ? null : getPackageManager().getLaunchIntentForPackage(packageName);
                if (launch != null) {
                    // NEW_TASK is required to start an activity from a service context. CLEAR_TASK
                    // drops any existing task, so the launch activity starts fresh.
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(launch);
                }
                stopSelf();
            }
        }, delayed);
        // START_NOT_STICKY means the system does not restart this service after its process is
        // killed.
        return START_NOT_STICKY;
    }
}
