/*
 * Robolectric tests for BaseActivity's helpers: the bottom message bar, translucent status bar,
 * loading dialog, toast, closing, preferences and the location permission flow. Each test gets a
 * fresh activity run through setup, and content is its root content frame, where a newly shown bar
 * is added as the last child. Pending main-thread work runs only when a test idles the main
 * Looper, so timed hides and posted Snackbars happen at points the test chooses.
 */
package com.taltanix.daijia.consumer.xiaokav4.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltanix.daijia.consumer.xiaokav4.R;
import com.taltanix.daijia.consumer.xiaokav4.app.App;
import com.taltanix.daijia.consumer.xiaokav4.widget.ProgressHUD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    private BaseActivity activity;
    private ViewGroup content;
    /**
     * Counts perAccept calls across all check calls within one test.
     */
    private int accepted;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
    }

    private View bar() {
        // A shown bar is appended to content, so the last child is the newest bar.
        return content.getChildAt(content.getChildCount() - 1);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageBarShowsAtTheBottomForTwoSecondsAndHidesOnTap() {
        activity.snackBarShow("hello");
        TextView bar = (TextView) bar();
        assertEquals("hello", bar.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.sb__snack_bkgnd), ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) bar.getLayoutParams()).gravity);
        // At 1900 ms the bar is still attached and 100 ms more reaches 2000 ms, which pins the
        // hide delay to exactly two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertSame(content, bar.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(bar.getParent());

        activity.snackBarShow("again");
        bar = (TextView) bar();
        // Tapping clears the text and removes the bar at once, without waiting for the timer.
        bar.performClick();
        assertEquals("", bar.getText().toString());
        assertNull(bar.getParent());
    }

    @Test
    public void statusBarIsTranslucentAndTheFirstChildFitsSystemWindows() {
        View child = new FrameLayout(activity);
        activity.setContentView(child);
        // Runs after setContentView so the content frame has a first child to mark.
        activity.setStateBar();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        assertTrue(child.getFitsSystemWindows());
    }

    @Test
    public void loadingToastAndClose() {
        activity.showLoading(activity);
        ProgressHUD loading = activity.dialog;
        // Hiding before showing twice checks that showLoading reuses the first dialog rather than
        // building another.
        activity.hideLoading(activity);
        assertFalse(loading.isShowing());
        activity.showLoading(activity);
        activity.showLoading(activity);
        assertSame(loading, activity.dialog);
        assertTrue(loading.isShowing());
        assertEquals(activity.getString(R.string.please_wait),
                ((TextView) loading.findViewById(R.id.message)).getText().toString());
        activity.hideLoading(activity);
        assertFalse(loading.isShowing());

        activity.showMessage(activity, "toast");
        assertEquals("toast", ShadowToast.getTextOfLatestToast());

        activity.finishActivity();
        assertTrue(activity.isFinishing());
        BaseActivity other = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // backAction with a null view still finishes the screen.
        other.backAction(null);
        assertTrue(other.isFinishing());
    }

    @Test
    public void preferencesAreThePrivateFileEm() {
        // commit writes synchronously, so the read right after it sees the value.
        activity.getPreferencesEditor().putBoolean("login", true).commit();
        assertTrue(activity.getSharedPreferences("em", Context.MODE_PRIVATE).getBoolean("login", false));
        // Reading through App.me shows the editor and App use the same em file.
        assertTrue(App.me().getSharedPreferences().getBoolean("login", false));
    }

    private void check(int requestCode) {
        // content is the view the permission Snackbar attaches to.
        activity.myCheckPermission(LOCATION, "why", "refused", requestCode, content, new BaseActivity.PermissionCallback() {
            @Override
            public void perAccept() {
                accepted++;
            }
        });
        // Idling lets a posted Snackbar appear before the caller looks for it.
        idle();
    }

    private void pressSnackbar(String text) {
        assertEquals(text, ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // The action button either opens settings after a refusal or asks again after a rationale.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle();
    }

    @Test
    public void permissionCheckBranches() {
        // First ask with code 5: the permission is requested and notFirstLocPer5 is saved, while
        // code 6 stays unset because the flag is kept per request code.
        check(5);
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(App.me().getSharedPreferences().getBoolean("notFirstLocPer5", false));
        assertFalse(App.me().getSharedPreferences().getBoolean("notFirstLocPer6", false));

        // Second ask with code 5, still not granted and with no rationale, counts as a lasting
        // refusal, so the refused Snackbar leads to the app details settings page.
        check(5);
        pressSnackbar("refused");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // With a rationale expected, the why Snackbar shows and its action requests again with
        // code 6.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], true);
        check(6);
        pressSnackbar("why");
        assertEquals(6, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The permission was never granted in any branch so far, so perAccept has not run.
        assertEquals(0, accepted);

        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        // Once granted, check calls perAccept directly, raising the count to 1.
        check(7);
        assertEquals(1, accepted);
    }
}
