/*
 * Returns the fully qualified class name of the activity on top of AppManager's stack, or an empty
 * string when the stack is empty.
 */
package com.taltanix.daijia.consumer.xiaokav4.utils;

import android.app.Activity;
import android.content.Context;

import com.taltanix.daijia.consumer.xiaokav4.adapter.AppManager;

public class Utils {

    public static String getCurrentActivityName(Context context) {
        Activity activity = AppManager.getAppManager().currentActivity();
        return activity == null ? "" : activity.getClass().getName();
    }
}
