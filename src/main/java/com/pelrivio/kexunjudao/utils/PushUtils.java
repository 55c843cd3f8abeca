/*
 * Wraps account binding and unbinding on the cloud push service from PushServiceFactory, logging
 * each asynchronous outcome under the push tag. The service is looked up again on every call
 * rather than stored.
 */
package com.pelrivio.kexunjudao.utils;

import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public class PushUtils {
    private CloudPushService getPushService() {
        return PushServiceFactory.getCloudPushService();
    }

    /**
     * 绑定账号
     */
    private void bindAccount(String account) {
        // The result arrives later through the callback, so this method returns before binding
        // completes; on failure errorCode and errorMsg are not logged.
        getPushService().bindAccount(account, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i("push", account + "==>绑定成功");
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                Log.e("push", account + "==>绑定失败");
            }
        });
    }

    /**
     * 解绑账号
     */
    private void unBindAccount() {
        // Unbinding passes no account argument and, like binding, only logs the result.
        getPushService().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.i("push", "解绑成功");
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                Log.e("push", "解绑失败");
            }
        });
    }
}
