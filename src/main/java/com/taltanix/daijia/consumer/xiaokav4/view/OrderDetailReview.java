/*
 * Screen that a finished-order notice opens; it only inherits BaseActivity.
 */
package com.taltanix.daijia.consumer.xiaokav4.view;

public class OrderDetailReview extends BaseActivity {
}
