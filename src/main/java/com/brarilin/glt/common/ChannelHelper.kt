/*
 * Supplies the port key and base URL for requests, and reads or writes both under the
 * "ForestManager" preferences. When CustomUtils forces the default, getPortNumber stores the
 * default key and a slash-terminated default URL, so later getUrl calls in dev mode read those
 * values. Outside dev mode both methods ignore preferences and return defaults.
 */
package com.brarilin.glt.common

import com.brarilin.glt.CustomUtils
import com.brarilin.glt.util.SharedPreferenceUtil

/**
 * 渠道管理, 提供不同渠道下特定环境的数据信息
 */
object ChannelHelper {

    /**
     * 是否强制为开发环境
     */
    @JvmStatic
    var forceDevMode = false

     @JvmStatic
     fun getPortNumber(): String {
        // This branch writes preferences as a side effect, so the getUrl result can depend on
        // whether getPortNumber ran first.
        if (CustomUtils.forceUserDefaultPortNumber()) {
            CustomUtils.setReLoginFalse()
            val url = "http://service.example:8004/ForestApp/"
            //去除空白并补全末尾斜杠
            val newUrl = url.trim()
            val webUrl = if (!newUrl.endsWith("/")) "$newUrl/" else newUrl
            SharedPreferenceUtil.putData("ForestManager", "BaseUrlKey", "364098".trim())
            SharedPreferenceUtil.putData("ForestManager", "BaseUrl", webUrl)
            return "364098".trim()
        }
        return if (isDevMode) {
            var portNumber: String? = SharedPreferenceUtil.LoadStringData("ForestManager", "BaseUrlKey")
            // A null or empty stored key falls back to the default; otherwise the stored key is
            // trimmed.
            if (!portNumber.isNullOrEmpty()) {
                portNumber = portNumber.trim()
                portNumber
            } else {
                "364098".trim()
            }
        } else {
            "364098".trim()
        }
     }
     @JvmStatic
     fun getUrl(): String {
         if (isDevMode) {
             val url: String? = SharedPreferenceUtil.LoadStringData("ForestManager", "BaseUrl")
             if (!url.isNullOrEmpty()) {
                 // A stored URL is trimmed but not checked for a trailing slash here, unlike the
                 // default below.
                 return url.trim()
             }
         }
         val defaultUrl = "http://service.example:8004/ForestApp/".trim()
         return if (!defaultUrl.endsWith("/")) "$defaultUrl/" else defaultUrl
    }

    @JvmStatic
    fun getChannelName(): String {
        return "Demo_Channel"
    }

/** 测试或预览 */
private const val CHANNEL_ALPHA = "Alpha"

/** 测试 */
private const val CHANNEL_BETA = "Beta"

/**
 * 是否为开发环境
 */
@JvmStatic
val isDevMode: Boolean
    get() = forceDevMode
            || CHANNEL_ALPHA.trim().equals("Demo_Channel", ignoreCase = true)
            || "Demo_Channel".trim().startsWith(CHANNEL_BETA, ignoreCase = true)

}
