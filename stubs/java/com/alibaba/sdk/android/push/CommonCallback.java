// Stand-in for the Alibaba Cloud push SDK, which is not served: the callback of its calls.
package com.alibaba.sdk.android.push;

public interface CommonCallback {

    void onSuccess(String response);

    void onFailed(String errorCode, String errorMsg);
}
