/*
 * Base Android activity that the app's screens share for order push dialogs, loading indicators,
 * snackbars, preference access and runtime permission checks. onCreate records the activity with
 * AppManager and onDestroy removes it. onStart registers seven receivers for app-defined broadcast
 * actions and onStop unregisters the same seven, so these dialogs appear only while the activity
 * is started. Each order receiver reads title, message and usually orderId and orderType extras,
 * then shows an AlertDialog. On confirmation it navigates to the running-order, post-payment,
 * review or order-list screen, depending on the name returned by Utils.getCurrentActivityName. The
 * accept, arrive, confirm and pay receivers share the alertDialog field and dismiss the previous
 * dialog before showing their own, so at most one of their dialogs stays open per activity.
 */
package com.taltanix.daijia.consumer.xiaokav4.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.taltanix.daijia.consumer.xiaokav4.R;
import com.taltanix.daijia.consumer.xiaokav4.adapter.AppManager;
import com.taltanix.daijia.consumer.xiaokav4.app.Api;
import com.taltanix.daijia.consumer.xiaokav4.app.App;
import com.taltanix.daijia.consumer.xiaokav4.app.Application;
import com.taltanix.daijia.consumer.xiaokav4.data.ShenBuOrder;
import com.taltanix.daijia.consumer.xiaokav4.snackbar.SnackBar;
import com.taltanix.daijia.consumer.xiaokav4.utils.CrashHandler;
import com.taltanix.daijia.consumer.xiaokav4.utils.ToastUtil;
import com.taltanix.daijia.consumer.xiaokav4.utils.Utils;
import com.taltanix.daijia.consumer.xiaokav4.viewInterface.BaseViewInterface;
import com.taltanix.daijia.consumer.xiaokav4.widget.ProgressHUD;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Subclasses inherit the BaseViewInterface loading, message and finish methods, and receive
 * SnackBar taps through onMessageClick.
 */
public class BaseActivity extends FragmentActivity implements BaseViewInterface, SnackBar.OnMessageClickListener {

    /**
     * Intent actions for the seven receivers below; senders must use these exact strings and hold
     * NOTICE_PERMISSION for delivery. ORDER_FINISHED is handled by OrderPayCompleteReceiver, not
     * by a receiver with a matching name.
     */
    public static final String NEW_NOTICE_ARRIVED = "com.taltanix.daijia.consumer.xiaokav4.view.activity.NEW_NOTICE_ARRIVED";
    public static final String NEW_ACTIVITY_ARRIVED = "com.taltanix.daijia.consumer.xiaokav4.view.activity.NEW_ACTIVITY_ARRIVED";
    public static final String ORDER_ACCEPT = "com.taltanix.daijia.consumer.xiaokav4.view.activity.ORDER_ACCEPT";
    public static final String ORDER_ARRIVE = "com.taltanix.daijia.consumer.xiaokav4.view.activity.ORDER_ARRIVE";
    public static final String ORDER_CONFIRM = "com.taltanix.daijia.consumer.xiaokav4.view.activity.ORDER_CONFIRM";
    public static final String ORDER_FINISHED = "com.taltanix.daijia.consumer.xiaokav4.view.activity.ORDER_FINISHED";
    public static final String ORDER_CANCEL = "com.taltanix.daijia.consumer.xiaokav4.view.activity.ORDER_CANCEL";
    //只收本应用(同签名)发出的通知
    public static final String NOTICE_PERMISSION = "com.taltanix.daijia.consumer.xiaokav4.permission.NOTICE";


    /**
     * Last dialog shown by the accept, arrive, confirm or pay receivers; each of them dismisses it
     * first, so a newer order event replaces the older prompt. Notice, activity and cancel dialogs
     * are not stored here.
     */
    AlertDialog alertDialog;
    /**
     * Loading indicator created by the first showLoading call and reused after that.
     */
    ProgressHUD dialog;
    String message = "";
    /**
     * Recreated in every onStart and unregistered in onStop, so between those two callbacks these
     * fields hold the instances that are actually registered.
     */
    protected NewNoticeBroadcastReceiver newNoticeReceiver;
    protected NewActivityBroadcastReceiver newActivityReceiver;
    protected OrderAcceptBroadcastReceiver orderAcceptReceiver;
    protected OrderArriveBroadcastReceiver orderArriveReceiver;
    protected OrderConfirmBroadcastReceiver orderConfirmBroadcastReceiver;
    protected OrderCancelBroadcastReceiver orderCancelBroadcastReceiver;
    protected OrderPayCompleteReceiver orderPayCompleteReceiver;
    /**
     * Order parsed by findOne's success callback, with its type overwritten by the type argument
     * passed to findOne.
     */
    private ShenBuOrder mOrder;
    protected Application mApp;
    /**
     * Most recent snackbar from snackBarShow; onMessageClick closes only this one.
     */
    SnackBar snackBar;


    /**
     * Builds and shows a SnackBar with this activity as its click listener, so a tap reaches
     * onMessageClick. The 2000 duration is cast to short, and each call replaces the snackBar
     * field.
     */
    public void snackBarShow(String message) {
        snackBar = new SnackBar.Builder(this)
                .withOnClickListener(this)
                .withMessage(message)
                .withStyle(SnackBar.Style.DEFAULT)
                .withBackgroundColorId(R.color.sb__snack_bkgnd)
                .withDuration((short) 2000)
                .show();
    }

    /**
     * Makes the status bar translucent on Lollipop and later, and marks the first child of the
     * content frame to fit system windows so that child is padded below the bar. Because it reads
     * that child, it must run after setContentView; with no child, only the window flag is added.
     * Below Lollipop nothing happens.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStateBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup mContentView = findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                // 注意不是设置 ContentView 的 FitsSystemWindows, 而是设置 ContentView 的第一个子 View . 使其不为系统 View 预留空间.
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy; AppManager tracks the activity between these
        // two calls.
        AppManager.getAppManager().addActivity(this);
        //activity 添加
        mApp = (Application) Application.getContext();
        // A CrashHandler is constructed with the application on every activity creation; the
        // instance is not kept in a field.
        new CrashHandler(mApp);
    }


    @Override
    protected void onStart() {
        super.onStart();
        //系统新消息
        newNoticeReceiver = new NewNoticeBroadcastReceiver();
        IntentFilter newNoticeFilter = new IntentFilter(
                NEW_NOTICE_ARRIVED);
        this.registerReceiver(newNoticeReceiver, newNoticeFilter, NOTICE_PERMISSION, null);
        newActivityReceiver = new NewActivityBroadcastReceiver();
        IntentFilter newActivityFilter = new IntentFilter(
                NEW_ACTIVITY_ARRIVED);
        this.registerReceiver(newActivityReceiver, newActivityFilter, NOTICE_PERMISSION, null);
        orderAcceptReceiver = new OrderAcceptBroadcastReceiver();
        IntentFilter orderAcceptFilter = new IntentFilter(
                ORDER_ACCEPT);
        this.registerReceiver(orderAcceptReceiver, orderAcceptFilter, NOTICE_PERMISSION, null);
        orderArriveReceiver = new OrderArriveBroadcastReceiver();
        IntentFilter orderArriveFilter = new IntentFilter(
                ORDER_ARRIVE);
        this.registerReceiver(orderArriveReceiver, orderArriveFilter, NOTICE_PERMISSION, null);
        orderConfirmBroadcastReceiver = new OrderConfirmBroadcastReceiver();
        IntentFilter orderConfirmFilter = new IntentFilter(
                ORDER_CONFIRM);
        this.registerReceiver(orderConfirmBroadcastReceiver, orderConfirmFilter, NOTICE_PERMISSION, null);
        orderCancelBroadcastReceiver = new OrderCancelBroadcastReceiver();
        IntentFilter orderCancelFilter = new IntentFilter(
                ORDER_CANCEL);
        this.registerReceiver(orderCancelBroadcastReceiver, orderCancelFilter, NOTICE_PERMISSION, null);
        orderPayCompleteReceiver = new OrderPayCompleteReceiver();
        IntentFilter orderPayFilter = new IntentFilter(
                ORDER_FINISHED);
        // The receivers registered here are the same set unregistered in onStop; adding a receiver
        // means updating both places, or unregisterReceiver will fail or a registration will leak.
        this.registerReceiver(orderPayCompleteReceiver, orderPayFilter, NOTICE_PERMISSION, null);
    }

    //系统消息处理
    class NewNoticeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // This dialog is not stored in alertDialog, so a later order dialog does not close it.
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Routing depends on the "em" preferences. Without isAgreed the agreement
                    // screen opens; otherwise a logged-in user goes to MessageNotifiActionActivity
                    // with message=true, and anyone else goes to LoginActivity. Both flags default
                    // to false, so with no stored values the agreement screen opens.
                    SharedPreferences sp = getMyPreferences();
                    boolean isLogin = sp.getBoolean("login", false);
                    boolean isAgreed = sp.getBoolean("isAgreed", false);
                    if (isAgreed) {
                        if (isLogin) {
                            Intent intent1 = new Intent();
                            intent1.setClass(BaseActivity.this, MessageNotifiActionActivity.class);
                            intent1.putExtra("message", true);
                            startActivity(intent1);
                        } else {
                            Intent intent2 = new Intent();
                            intent2.setClass(BaseActivity.this, LoginActivity.class);
                            startActivity(intent2);
                        }
                    } else {
                        Intent intent = new Intent(BaseActivity.this, AgreementActivity.class);
                        startActivity(intent);
                    }
                }
            }).show();
        }
    }

    //系统活动
    class NewActivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same dialog and routing as the notice receiver, including the isAgreed and login
            // checks; the only difference is that message=false is passed to
            // MessageNotifiActionActivity.
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SharedPreferences sp = getMyPreferences();
                    boolean isLogin = sp.getBoolean("login", false);
                    boolean isAgreed = sp.getBoolean("isAgreed", false);
                    if (isAgreed) {
                        if (isLogin) {
                            Intent intent1 = new Intent();
                            intent1.setClass(BaseActivity.this, MessageNotifiActionActivity.class);
                            intent1.putExtra("message", false);
                            startActivity(intent1);
                        } else {
                            Intent intent2 = new Intent();
                            intent2.setClass(BaseActivity.this, LoginActivity.class);
                            startActivity(intent2);
                        }
                    } else {
                        Intent intent = new Intent(BaseActivity.this, AgreementActivity.class);
                        startActivity(intent);
                    }

                }
            }).show();
        }
    }

    //订单接取
    class OrderAcceptBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Closing the previous order dialog keeps a newer order event from stacking on top of
            // an older one.
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            // Missing extras default to 0 for both orderId and orderType, and those zeros are
            // forwarded unchanged to the next screen.
            final Long orderID = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    // If the current screen is already OrderDetailRunning, this activity is
                    // finished before a new OrderDetailRunning is started, so the running screen
                    // reopens with the new orderId and orderType. From any other screen, the
                    // details simply open on top.
                    if (!currentName.equals("com.taltanix.daijia.consumer.xiaokav4.view.OrderDetailRunning")) {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", type);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", type);
                        finish();
                        startActivity(intent);
                    }
                }
            });
            alertDialog = builder.show();
        }
    }

    /**
     * Arrive events are handled exactly like accept events: same extras, same dismiss-then-show on
     * alertDialog, same routing to OrderDetailRunning.
     */
    class OrderArriveBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            final Long orderId = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    if (!currentName.equals("com.taltanix.daijia.consumer.xiaokav4.view.OrderDetailRunning")) {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderType", type);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderType", type);
                        finish();
                        startActivity(intent);
                    }
                }
            });
            alertDialog = builder.show();
        }
    }

    class OrderConfirmBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final long orderId = intent.getLongExtra("orderId", 0);
            final int orderType = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            // Not cancelable, so back or an outside touch cannot close it; the user must pick
            // ensure or cancel.
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    // Ensure opens PostPaid with the order unless PostPaid is already current. If
                    // the current screen is OrderDetailRunning, this activity is also finished, so
                    // PostPaid takes its place.
                    if (!currentName.equals("com.taltanix.daijia.consumer.xiaokav4.view.PostPaid")) {
                        Intent intent = new Intent(context, PostPaid.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderType", orderType);
                        startActivity(intent);
                    }
                    if (currentName.equals("com.taltanix.daijia.consumer.xiaokav4.view.OrderDetailRunning")) {
                        finish();
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Cancel still leaves OrderDetailRunning, without opening the payment screen.
                    String currentName = Utils.getCurrentActivityName(context);
                    if (currentName.equals("com.taltanix.daijia.consumer.xiaokav4.view.OrderDetailRunning")) {

                        finish();
                    }
                }
            });
            alertDialog = builder.show();
        }
    }

    //订单取消
    class OrderCancelBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            // serviceType is passed to MyOrderActivity unchanged and is null if the sender omitted
            // it.
            final String serviceType = intent.getStringExtra("serviceType");
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            // Not cancelable, and not stored in alertDialog, so other order events do not dismiss
            // it.
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    // If this activity is itself MyOrderActivity, its list is refreshed in place
                    // instead of opening another copy; otherwise MyOrderActivity is started with
                    // serviceType. This test uses the receiving activity's own type, while the
                    // finish check below uses the current-name lookup.
                    if (!(BaseActivity.this instanceof MyOrderActivity)) {
                        Intent intent = new Intent(context, MyOrderActivity.class);
                        intent.putExtra("serviceType", serviceType);
                        startActivity(intent);
                    } else {
                        MyOrderActivity mActivity = (MyOrderActivity) BaseActivity.this;
                        mActivity.onRefresh();
                    }
                    if (currentName.equals("com.taltanix.daijia.consumer.xiaokav4.view.OrderDetailRunning")) {
                        finish();
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        }
    }

    class OrderPayCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            final Long orderId = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    // Review opens only when the current screen is neither OrderDetailReview nor
                    // PostPaid, so a user already reviewing or paying is not moved; on those
                    // screens the dialog just closes.
                    if (!currentName.equals("com.taltanix.daijia.consumer.xiaokav4.view.OrderDetailReview") && !currentName.equals("com.taltanix.daijia.consumer.xiaokav4.view.PostPaid")) {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailReview.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderType", type);
                        startActivity(intent);
                    }
                }
            });
            alertDialog = builder.show();
        }
    }

    /**
     * Maps the order type to its lookup endpoint. Types 0 to 3 select four different services; any
     * other value makes no request and shows no loading indicator.
     */
    private void findOnOrder(long orderId, int type) {
        if (type == 0) {
            findOne("http://wx.service.example/api/daijia/findOne?", orderId, type);
        } else if (type == 1) {
            findOne("http://wx.service.example/api/zhuanche/findOne?", orderId, type);
        } else if (type == 2) {
            findOne("http://wx.service.example/api/freight/findByOrderId?", orderId, type);
        } else if (type == 3) {
            findOne("http://wx.service.example/api/errand/v2/orders/findOne?", orderId, type);
        }
    }

    private void findOne(String urlHost, long orderId, final int type) {
        // Shows the shared loading indicator before the request. On success, the JSON is parsed
        // into ShenBuOrder with Gson and kept in mOrder, with the given type set on it.
        showLoading(BaseActivity.this);
        Api.getInstance().findOne(urlHost, orderId, new Api.ApiCallbackJson1() {
            @Override
            public void doSuccess(JsonElement data) {
                Gson gson = new Gson();
                mOrder = gson.fromJson(data, ShenBuOrder.class);
                mOrder.setType(type);
            }

            @Override
            public void doError(String message) {
                Message msg = new Message();
                msg.what = 15;
                msg.obj = message;
            }

            @Override
            public void connErr() {
                Message msg = new Message();
                msg.what = 15;
                msg.obj = getResources().getString(R.string.conn_error);
            }
        });
    }

    /**
     * Screens share the private "em" preferences file, which holds the login and isAgreed flags
     * read by the notice dialogs.
     */
    public SharedPreferences getMyPreferences() {
        return this.getSharedPreferences("em", Context.MODE_PRIVATE);
    }

    /**
     * Returns a fresh editor on each call; changes persist only after the caller commits or
     * applies it, which is why the lint warning is suppressed.
     */
    @SuppressLint("CommitPrefEdits")
    public SharedPreferences.Editor getPreferencesEditor() {
        return getMyPreferences().edit();
    }

    @Override
    public void showLoading(Context context) {
        // Does nothing while finishing. The first call creates the ProgressHUD with the given
        // context and the please_wait text; later calls reuse it and only reshow it if it is
        // hidden, so the context argument matters only on the first call.
        if (!this.isFinishing()) {
            if (dialog == null) {
                dialog = ProgressHUD.show(context, getResources().getString(R.string.please_wait),
                        false, true, null);
            } else if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    @Override
    public void hideLoading(Context context) {
        // Dismisses only a visible dialog on a live activity; the dialog object is kept so
        // showLoading can reuse it.
        if (dialog != null && dialog.isShowing()
                && !this.isFinishing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void showMessage(Context context, String msg) {
        ToastUtil.showMessage(context, msg);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    /**
     * Any tap on the snackbar clears and hides the most recent one; the token is ignored.
     */
    @Override
    public void onMessageClick(Parcelable token) {
        if (snackBar != null) {
            snackBar.clear();
            snackBar.hide();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the seven receivers registered in onStart; because onStart recreates them,
        // each start and stop pair uses fresh instances.
        unregisterReceiver(newNoticeReceiver);
        unregisterReceiver(newActivityReceiver);
        unregisterReceiver(orderAcceptReceiver);
        unregisterReceiver(orderArriveReceiver);
        unregisterReceiver(orderConfirmBroadcastReceiver);
        unregisterReceiver(orderCancelBroadcastReceiver);
        unregisterReceiver(orderPayCompleteReceiver);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so AppManager stops tracking the activity as it is torn
        // down.
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Public, with a View parameter, so a layout can bind it through android:onClick.
     */
    public void backAction(View view) {
        finish();
    }

    /**
     * Checks every permission and calls callback.perAccept only when all of them are already
     * granted; with an empty array canNext stays true and the callback runs at once. Otherwise the
     * user is prompted or redirected, and this method does not call the callback.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void myCheckPermission(final String[] permissions, String shouldShowStr, String refuseStr,
                                     final int requestCode, View rootView, PermissionCallback callback) {
        int[] permissionInt = new int[permissions.length];
        boolean canNext = true;
        for (int i = 0; i < permissions.length; i++) {
            permissionInt[i] = ContextCompat.checkSelfPermission(this, permissions[i]);
            // The &= keeps canNext true only if every check returns PERMISSION_GRANTED; a single
            // denial, for example the second of three, makes it false.
            canNext &= permissionInt[i] == PackageManager.PERMISSION_GRANTED;
        }


        if (!canNext) {
            // Only the first permission in the array decides whether a rationale is shown.
            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
            Log.e("shouldShow", shouldShow + "");
            if (shouldShow) {
                // Rationale path: a long snackbar shows shouldShowStr, and its ensure action
                // requests every permission with requestCode.
                Snackbar.make(rootView, shouldShowStr,
                        Snackbar.LENGTH_LONG)
                        .setAction(R.string.ensure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(BaseActivity.this, permissions, requestCode);
                            }
                        })
                        .show();
            } else {
                // Without a rationale, the request is either the first one or follows a refusal; a
                // flag per request code in App's preferences tells them apart. For requestCode 3
                // the key is notFirstLocPer3.
                SharedPreferences preferences = App.me().getSharedPreferences();
                SharedPreferences.Editor editor = preferences.edit();
                boolean notFirstShow = preferences.getBoolean("notFirstLocPer" + requestCode, false);
                // Flag already set: a request was made before, so refuseStr is shown with an
                // action that opens this app's system details screen.
                if (notFirstShow) {
                    Snackbar.make(rootView, refuseStr,
                            Snackbar.LENGTH_LONG)
                            .setAction(R.string.ensure, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //调转设置页
                                    PackageManager packageManager = getPackageManager();
                                    String packageName = "";
                                    try {
                                        // If the package lookup throws, the stack trace is printed
                                        // and packageName keeps its initial value.
                                        PackageInfo packageInfo = packageManager.getPackageInfo(
                                                getPackageName(), 0);
                                        packageName = packageInfo.packageName;
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    Uri packageURI = Uri.parse("package:" + packageName);
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            packageURI);
                                    startActivity(intent);
                                }
                            })
                            .show();
                } else {
                    // First time for this requestCode: request directly, then record the flag so
                    // later calls take the settings path. This Activity.requestPermissions call is
                    // the API 23 method, hence the TargetApi annotation.
                    requestPermissions(permissions, requestCode);
                    editor.putBoolean("notFirstLocPer" + requestCode, true);
                    editor.apply();
                }
            }
        } else {
            callback.perAccept();
        }
    }

    /**
     * Single-method callback that myCheckPermission runs synchronously when every requested
     * permission is already granted.
     */
    public interface PermissionCallback {
        void perAccept();
    }
}
