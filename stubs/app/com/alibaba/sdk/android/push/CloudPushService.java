package com.alibaba.sdk.android.push;

import android.content.Context;

/**
 * Stand-in for the Alibaba Cloud push SDK's CloudPushService (no Maven registry serves the SDK).
 * There is no push server here: register hands out a device id and bindAccount accepts the
 * account; both report success.
 */
public class CloudPushService {

    private String deviceId;

    public void register(Context context, CommonCallback callback) {
        if (deviceId == null) {
            deviceId = context.getPackageName() + "-" + System.currentTimeMillis();
        }
        callback.onSuccess(deviceId);
    }

    public void bindAccount(String account, CommonCallback callback) {
        callback.onSuccess(account);
    }
}
