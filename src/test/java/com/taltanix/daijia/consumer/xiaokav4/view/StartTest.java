/*
 * Robolectric tests for startup and crash handling. The first checks that the launcher intent
 * resolves to BaseActivity, and that a set-up screen becomes AppManager's current activity and
 * installs a CrashHandler as the default. It also checks that destroying the screen takes it off
 * that stack. The second sets up two screens over a recording handler and crashes a background
 * thread. It expects one log file naming the exception and expects the exception to be handed on
 * exactly once.
 */
package com.taltanix.daijia.consumer.xiaokav4.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.taltanix.daijia.consumer.xiaokav4.adapter.AppManager;
import com.taltanix.daijia.consumer.xiaokav4.app.App;
import com.taltanix.daijia.consumer.xiaokav4.utils.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theHostStartsAppAndTheLauncherScreen() {
        // The application under test is an App, so the cast holds.
        App app = (App) RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(BaseActivity.class.getName(), launcher.getComponent().getClassName());

        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class, launcher).setup();
        assertEquals(controller.get(), AppManager.getAppManager().currentActivity());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        controller.destroy();
        assertNotEquals(controller.get(), AppManager.getAppManager().currentActivity());
    }

    @Test
    public void aCrashOnAnyThreadIsWrittenOnceAndHandedOn() throws Exception {
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before any screen, so it is the handler the CrashHandlers pass crashes to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                handedOn.add(ex);
            }
        });
        try {
            Robolectric.buildActivity(BaseActivity.class).setup();
            // Two setups create two CrashHandlers; the second unwraps the first, so the crash is
            // written once and handed on once.
            Robolectric.buildActivity(BaseActivity.class).setup();
            final RuntimeException crash = new RuntimeException("boom");
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw crash;
                }
            });
            thread.start();
            // The default handler runs on the dying thread before join returns, so the file
            // already exists here.
            thread.join();
            File[] files = RuntimeEnvironment.getApplication().getFilesDir().listFiles();
            // Exactly one file is expected, so the files directory must start empty in each test.
            assertEquals(1, files.length);
            assertTrue(new String(Files.readAllBytes(files[0].toPath()), "UTF-8").contains("RuntimeException: boom"));
            assertEquals(Collections.singletonList(crash), handedOn);
        } finally {
            // Restores the earlier default so later tests do not inherit the recorder.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
