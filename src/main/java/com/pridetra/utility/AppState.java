package com.pridetra.utility;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Lifecycle callbacks registered by GlobalDataClass. numStart counts the activities that are
 * started and not yet stopped; the push service shows its own notification only when it is 0.
 */
public class AppState implements Application.ActivityLifecycleCallbacks {

    public static int numStart = 0;

    @Override
    public void onActivityStarted(Activity activity) {
        numStart++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (numStart > 0)
            numStart--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
