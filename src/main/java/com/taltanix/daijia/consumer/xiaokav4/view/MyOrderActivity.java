/*
 * onRefresh rebuilds this screen through recreate, so a fresh instance replaces the current one.
 */
package com.taltanix.daijia.consumer.xiaokav4.view;

public class MyOrderActivity extends BaseActivity {

    public void onRefresh() {
        recreate();
    }
}
