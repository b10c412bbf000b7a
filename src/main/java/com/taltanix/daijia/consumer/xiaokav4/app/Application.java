/*
 * Stores the running application object in a static field during onCreate, so getContext returns
 * null before that.
 */
package com.taltanix.daijia.consumer.xiaokav4.app;

import android.content.Context;

public class Application extends android.app.Application {

    private static Application context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
