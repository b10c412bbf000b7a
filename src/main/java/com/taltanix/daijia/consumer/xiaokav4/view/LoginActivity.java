/*
 * Screen that notices open when the login preference is false; it only inherits BaseActivity.
 */
package com.taltanix.daijia.consumer.xiaokav4.view;

public class LoginActivity extends BaseActivity {
}
