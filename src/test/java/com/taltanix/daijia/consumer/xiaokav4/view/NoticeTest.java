/*
 * Robolectric tests for how BaseActivity reacts to notices broadcast within the app. notice sends
 * an intent carrying a title, a message, order id 7, order type 2 and service type daijia, idles
 * the main Looper, and returns the latest dialog. press taps a button and returns the next started
 * screen, or null. The tests check which screen opens and whether the current one finishes,
 * depending on the action, the stored preferences and which screen is in front.
 */
package com.taltanix.daijia.consumer.xiaokav4.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.taltanix.daijia.consumer.xiaokav4.adapter.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /**
     * Kept across start calls within one test so the previous screen can be paused and stopped.
     */
    private ActivityController<? extends BaseActivity> controller;
    private BaseActivity activity;

    //上一个画面停下, 如同宿主打开新画面时
    private BaseActivity start(Class<? extends BaseActivity> screen) {
        if (controller != null) {
            controller.pause().stop();
        }
        controller = Robolectric.buildActivity(screen).setup();
        activity = controller.get();
        return activity;
    }

    private AlertDialog notice(String action) {
        activity.sendBroadcast(new Intent(action).putExtra("title", "T").putExtra("message", "M")
                .putExtra("orderId", 7L).putExtra("orderType", 2).putExtra("serviceType", "daijia"));
        // Receivers run on the main thread, so idling is needed before the dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when no dialog has been shown in the test, which the stop and foreign-app cases
        // rely on.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private Intent press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each button press must dismiss the dialog, whatever else it does.
        assertFalse(dialog.isShowing());
        // Null here means the button started no screen.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent ensure(String action) {
        // Presses the positive button, the one that opens a screen.
        return press(notice(action), DialogInterface.BUTTON_POSITIVE);
    }

    private void preferences(boolean isAgreed, boolean login) {
        activity.getPreferencesEditor().putBoolean("isAgreed", isAgreed).putBoolean("login", login).commit();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static void assertOrder(Class<?> screen, Intent intent) {
        assertOpens(screen, intent);
        // 7 and 2 are the values notice sends, so this checks the extras are passed through.
        assertEquals(7L, intent.getLongExtra("orderId", 0));
        assertEquals(2, intent.getIntExtra("orderType", 0));
    }

    @Test
    public void systemNoticeOpensItsMessages() {
        start(BaseActivity.class);
        preferences(true, true);
        AlertDialog dialog = notice(BaseActivity.NEW_NOTICE_ARRIVED);
        assertEquals("M", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Intent intent = press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertOpens(MessageNotifiActionActivity.class, intent);
        // The message extra is true for system notices; the next test expects false for activity
        // notices.
        assertTrue(intent.getBooleanExtra("message", false));
    }

    @Test
    public void activityNoticeOpensItsMessages() {
        start(BaseActivity.class);
        preferences(true, true);
        Intent intent = ensure(BaseActivity.NEW_ACTIVITY_ARRIVED);
        assertOpens(MessageNotifiActionActivity.class, intent);
        assertFalse(intent.getBooleanExtra("message", true));
    }

    @Test
    public void noticesAskForAgreementThenLogin() {
        start(BaseActivity.class);
        for (String action : new String[]{BaseActivity.NEW_NOTICE_ARRIVED, BaseActivity.NEW_ACTIVITY_ARRIVED}) {
            // Agreement is checked before login: with isAgreed false, login true still leads to
            // the agreement screen.
            preferences(false, true);
            assertOpens(AgreementActivity.class, ensure(action));
            preferences(true, false);
            assertOpens(LoginActivity.class, ensure(action));
        }
    }

    @Test
    public void orderAcceptedClosesTheDialogBeforeAndOpensTheRunningOrder() {
        start(BaseActivity.class);
        // A second accept notice dismisses the first dialog, so only one is showing.
        AlertDialog before = notice(BaseActivity.ORDER_ACCEPT);
        AlertDialog dialog = notice(BaseActivity.ORDER_ACCEPT);
        assertFalse(before.isShowing());
        assertOrder(OrderDetailRunning.class, press(dialog, DialogInterface.BUTTON_POSITIVE));
        // From a screen other than the running order, the current screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void driverArrivedOpensTheRunningOrder() {
        start(BaseActivity.class);
        assertOrder(OrderDetailRunning.class, ensure(BaseActivity.ORDER_ARRIVE));
    }

    @Test
    public void onTheRunningOrderAcceptedAndArrivedReopenIt() {
        for (String action : new String[]{BaseActivity.ORDER_ACCEPT, BaseActivity.ORDER_ARRIVE}) {
            // On the running order screen, the same screen reopens with the new order and the old
            // instance finishes.
            start(OrderDetailRunning.class);
            assertOrder(OrderDetailRunning.class, ensure(action));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void orderToConfirmCannotBeCancelledAndOpensPayment() {
        start(BaseActivity.class);
        AlertDialog dialog = notice(BaseActivity.ORDER_CONFIRM);
        // Confirm dialogs cannot be cancelled by back or an outside tap, only closed through a
        // button.
        assertFalse(shadowOf(dialog).isCancelable());
        assertOrder(PostPaid.class, press(dialog, DialogInterface.BUTTON_POSITIVE));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void orderToConfirmDependsOnTheCurrentScreen() {
        start(PostPaid.class);
        // Already on payment, the positive button opens nothing and the screen stays.
        assertNull(ensure(BaseActivity.ORDER_CONFIRM));
        assertFalse(activity.isFinishing());

        start(OrderDetailRunning.class);
        assertOrder(PostPaid.class, ensure(BaseActivity.ORDER_CONFIRM));
        assertTrue(activity.isFinishing());

        start(OrderDetailRunning.class);
        // On the running order, the negative button still finishes the screen while opening
        // nothing.
        assertNull(press(notice(BaseActivity.ORDER_CONFIRM), DialogInterface.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());

        start(BaseActivity.class);
        // Elsewhere the negative button only closes the dialog.
        assertNull(press(notice(BaseActivity.ORDER_CONFIRM), DialogInterface.BUTTON_NEGATIVE));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void orderCancelledOpensMyOrders() {
        start(BaseActivity.class);
        AlertDialog dialog = notice(BaseActivity.ORDER_CANCEL);
        assertFalse(shadowOf(dialog).isCancelable());
        Intent intent = press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertOpens(MyOrderActivity.class, intent);
        // serviceType from the notice is passed on to the order list.
        assertEquals("daijia", intent.getStringExtra("serviceType"));
        assertNull(press(notice(BaseActivity.ORDER_CANCEL), DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void orderCancelledRefreshesMyOrdersAndClosesTheRunningOrder() {
        BaseActivity myOrders = start(MyOrderActivity.class);
        // On the order list, nothing is started; the list recreates itself, so AppManager's top
        // becomes a new MyOrderActivity instance.
        assertNull(ensure(BaseActivity.ORDER_CANCEL));
        assertNotSame(myOrders, AppManager.getAppManager().currentActivity());
        assertEquals(MyOrderActivity.class, AppManager.getAppManager().currentActivity().getClass());

        start(OrderDetailRunning.class);
        // From the running order, the order list opens and the running screen finishes.
        assertOpens(MyOrderActivity.class, ensure(BaseActivity.ORDER_CANCEL));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void orderFinishedOpensTheReview() {
        start(BaseActivity.class);
        assertOrder(OrderDetailReview.class, ensure(BaseActivity.ORDER_FINISHED));
    }

    @Test
    public void orderFinishedOpensNoReviewOverPaymentOrReview() {
        start(PostPaid.class);
        // Over payment or review screens, no review opens.
        assertNull(ensure(BaseActivity.ORDER_FINISHED));
        start(OrderDetailReview.class);
        assertNull(ensure(BaseActivity.ORDER_FINISHED));
    }

    @Test
    public void noNoticeAfterStop() {
        start(BaseActivity.class);
        controller.pause().stop();
        // A stopped screen shows no dialog; after start it shows notices again.
        assertNull(notice(BaseActivity.NEW_NOTICE_ARRIVED));
        controller.start();
        AlertDialog dialog = notice(BaseActivity.ORDER_FINISHED);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void noNoticeFromAnotherApp() throws Exception {
        start(BaseActivity.class);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(activity.getPackageManager()).installPackage(other);
        // A broadcast sent from another package's context produces no dialog.
        activity.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(BaseActivity.ORDER_ACCEPT));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
