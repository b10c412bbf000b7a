/*
 * Keeps a process-wide stack of activities: callers push with addActivity and drop with
 * removeActivity, and currentActivity returns the newest one still held, or null when empty.
 */
package com.taltanix.daijia.consumer.xiaokav4.adapter;

import android.app.Activity;

import java.util.Stack;

public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Stack.remove drops only the first equal entry, and does nothing for an activity never
        // added.
        activityStack.remove(activity);
    }

    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }
}
