package com.obleno.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks whether one of the app's activities is resumed, through the application's activity
 * lifecycle callbacks.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground mInstance;

    private int mResumedActivities;

    /**
     * Registers the callbacks once; later calls return the same instance.
     */
    public static synchronized Foreground init(Application application) {
        if (mInstance == null) {
            mInstance = new Foreground();
            application.registerActivityLifecycleCallbacks(mInstance);
        }
        return mInstance;
    }

    /**
     * Null until init has run.
     */
    public static Foreground get() {
        return mInstance;
    }

    public boolean isForeground() {
        return mResumedActivities > 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mResumedActivities++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (mResumedActivities > 0) {
            mResumedActivities--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
