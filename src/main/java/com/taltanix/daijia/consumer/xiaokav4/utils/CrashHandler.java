/*
 * Writes each uncaught exception to a timestamped log file in the app's files directory, then
 * passes it to the handler that was installed before. The constructor installs itself as the
 * process default. A CrashHandler found there is unwrapped to its own predecessor rather than
 * chained.
 */
package com.taltanix.daijia.consumer.xiaokav4.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        //每个 onCreate 都新建一个, 只接上原来的, 一次崩溃只写一次
        defaultHandler = handler instanceof CrashHandler ? ((CrashHandler) handler).defaultHandler : handler;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Millisecond precision gives crashes in different milliseconds distinct file names.
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(new Date());
        File file = new File(context.getFilesDir(), "crash-" + time + ".log");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println(time);
            ex.printStackTrace(writer);
        } catch (Exception e) {
            // A failed write is only logged, so the crash still reaches the previous handler.
            Log.e("CrashHandler", "crash not written", e);
        }
        // With no earlier handler, the crash stops here once it has been written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
