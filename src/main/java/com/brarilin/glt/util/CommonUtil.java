/*
 * Returns a fresh random UUID without hyphens, 32 hex digits, on every call; the context is not
 * read.
 */
package com.brarilin.glt.util;

import android.content.Context;

import java.util.UUID;

/**
 * 设备唯一标识, 调用方存到 ForestManager/UniqueId, 作为请求头 appid 和链接参数 Appid
 */
public class CommonUtil {

    public static String getUniqueId(Context context) {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
