/*
 * Screen that an order-confirm notice opens; it only inherits BaseActivity.
 */
package com.taltanix.daijia.consumer.xiaokav4.view;

public class PostPaid extends BaseActivity {
}
