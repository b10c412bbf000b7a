/*
 * me casts the stored application context to App, and getSharedPreferences opens the private
 * preference file named em.
 */
package com.taltanix.daijia.consumer.xiaokav4.app;

import android.content.Context;
import android.content.SharedPreferences;

public class App extends Application {

    public static App me() {
        return (App) getContext();
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences("em", Context.MODE_PRIVATE);
    }
}
