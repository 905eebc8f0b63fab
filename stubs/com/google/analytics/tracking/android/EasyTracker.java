// Stand-in for Google Analytics' EasyTracker: there is no analytics service, so it only logs.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
    private static final String LOG_TAG = "EasyTracker";
    private static final EasyTracker INSTANCE = new EasyTracker();

    /**
     * Ignores the context, which the real EasyTracker uses for setup.
     */
    public static EasyTracker getInstance(Context context) {
        return INSTANCE;
    }

    public void activityStart(Activity activity) {
        Log.d(LOG_TAG, "activityStart " + activity.getLocalClassName());
    }

    public void activityStop(Activity activity) {
        Log.d(LOG_TAG, "activityStop " + activity.getLocalClassName());
    }
}
