/*
 * A process-wide list of live activities, kept in the order they arrived. Every method is
 * synchronized on the single instance, so a push or pop from another thread cannot interleave with
 * finishAll.
 */
package com.cydemex.rpg.eternal.sword.m;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, pushed in onCreate and popped in onDestroy, so that finishAll can
 * close every one of them (cancel in the permission settings dialog leaves the app).
 */
public class ActivityStack {

    private static ActivityStack mInstance = null;
    private final List<Activity> mActivities = new ArrayList<Activity>();

    public static synchronized ActivityStack getInstance() {
        if (mInstance == null) {
            mInstance = new ActivityStack();
        }
        return mInstance;
    }

    public synchronized void push(Activity activity) {
        // Null activities and repeated pushes are ignored, so each activity appears at most once
        // and one pop removes it fully.
        if (activity != null && !mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public synchronized void pop(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * Finishes the activities from the newest to the oldest and empties the stack.
     */
    public synchronized void finishAll() {
        // The loop walks backwards by index, so the newest activity is finished first. isFinishing
        // skips activities that are already closing.
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is cleared here instead of waiting for each onDestroy pop, so it is empty as
        // soon as finishAll returns.
        mActivities.clear();
    }
}
