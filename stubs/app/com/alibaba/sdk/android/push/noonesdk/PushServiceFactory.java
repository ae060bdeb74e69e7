package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

/**
 * Stand-in for the Alibaba Cloud push SDK's PushServiceFactory (no Maven registry serves the
 * SDK): init once in the application, then one shared CloudPushService.
 */
public class PushServiceFactory {

    private static final CloudPushService service = new CloudPushService();

    /**
     * Empty here; the SDK's init prepares its push service.
     */
    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
