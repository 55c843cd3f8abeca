// Stand-in for the Alibaba Cloud push SDK, which is not served: the push service's called members.
package com.alibaba.sdk.android.push;

public interface CloudPushService {

    void bindAccount(String account, CommonCallback callback);

    void unbindAccount(CommonCallback callback);
}
