// Stand-in for the Alibaba Cloud push SDK, which is not served: there is no push service here, so every
// call reports failure to its callback.
package com.alibaba.sdk.android.push.noonesdk;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public class PushServiceFactory {

    public static CloudPushService getCloudPushService() {
        return new CloudPushService() {
            @Override
            public void bindAccount(String account, CommonCallback callback) {
                callback.onFailed("unavailable", "no push service (stand-in)");
            }

            @Override
            public void unbindAccount(CommonCallback callback) {
                callback.onFailed("unavailable", "no push service (stand-in)");
            }
        };
    }
}
