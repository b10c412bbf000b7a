/*
 * Contract for screens to show and hide a loading indicator, show a message and close themselves.
 */
package com.taltanix.daijia.consumer.xiaokav4.viewInterface;

import android.content.Context;

public interface BaseViewInterface {

    void showLoading(Context context);

    void hideLoading(Context context);

    void showMessage(Context context, String msg);

    void finishActivity();
}
