/*
 * Stores itself in a static field during onCreate, so code without a context can still get one. It
 * also tracks the front activity through lifecycle callbacks. An activity becomes current when it
 * is created or resumed. The field is cleared only when the activity being destroyed is still the
 * one held.
 */
package com.zalvivex.keyuanbao.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/** The application: keeps its context and the activity now in front. */
public class App extends Application {
    private static App instance;
    private static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Setting it on creation as well makes a new activity current before its first
                // resume.
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The identity check stops the later destruction of an older activity from
                // clearing a newer current one.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    public static Context getContext() {
        // Returns null until Application.onCreate has run.
        return instance;
    }

    public static Activity getCurrentActivity() {
        // May be null when no activity is alive. It may also be an activity that is paused or
        // stopped, because neither callback clears it.
        return currentActivity;
    }
}
