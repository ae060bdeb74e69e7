/*
 * Holds the Application object and the most recently resumed activity in static fields. On
 * start-up it sets up logging, utilities, the device id, settings, the web kernel and push
 * registration, in that order, but only in the main process. Other processes get the static
 * instance and activity tracking and then return before any of that work. clearWebCache throttles
 * web cache clearing with a time kept in shared preferences.
 */
package com.brarilin.glt.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.blankj.utilcode.util.Utils;
import com.brarilin.glt.BuildConfig;
import com.brarilin.glt.common.AppSettings;
import com.brarilin.glt.util.CommonUtil;
import com.brarilin.glt.util.LogUtils;
import com.brarilin.glt.util.ProcessUtils;
import com.brarilin.glt.util.SharedPreferenceUtil;
import com.brarilin.glt.util.toast.ToastUtils;
import com.tencent.smtt.sdk.QbSdk;

/**
 * The application object: keeps the static instance, tracks the resumed activity and does the
 * start-up work of the main process.
 */
public class BaseApplication extends Application {

    /**
     * Set at the start of onCreate and null before that.
     */
    private static BaseApplication application;

    /**
     * Set on every resume and cleared only when that same activity is destroyed, so a paused or
     * stopped activity stays here until another one resumes.
     */
    private static Activity topActivity;

    public static BaseApplication getApplication() {
        return application;
    }

    /**
     * Returns the same object as getApplication.
     */
    public static BaseApplication getMyApplication() {
        return application;
    }

    /**
     * 当前显示的Activity, 可能为空
     */
    public static Activity getTopActivity() {
        return topActivity;
    }

    /**
     * 清除网页缓存, 30分钟内最多一次, 时间记在 ForestManager/WebCacheTime
     */
    public static void clearWebCache() {
        long lastTime = SharedPreferenceUtil.LoadLongData("ForestManager", "WebCacheTime");
        long currentTime = System.currentTimeMillis();
        // 30 * 60 * 1000 is 1,800,000 ms, so a call 20 minutes after the stored time returns early
        // and a call 31 minutes after it clears the cache and stores the new time.
        if (currentTime - lastTime < 30 * 60 * 1000) {
            return;
        }
        // The time is stored before clearing, so a clear that fails is not retried within the
        // window.
        SharedPreferenceUtil.putData("ForestManager", "WebCacheTime", currentTime);
        QbSdk.clearAllWebViewCache(application, true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that code run later in onCreate can reach the instance through
        // getApplication.
        application = this;
        // Registered before the process check so every process tracks its top activity.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears only when the destroyed activity is the recorded one, so destroying a
                // background activity keeps the current one.
                if (topActivity == activity) {
                    topActivity = null;
                }
            }
        });
        // 埋点、推送等只在主进程初始化, RemoteService 运行在 :remote 进程
        if (!ProcessUtils.isMainProcess(this)) {
            return;
        }
        LogUtils.isDebug = BuildConfig.DEBUG;
        // utilcode 的 ToastUtils/StringUtils 需要 Application (库清单里的 UtilsFileProvider 在设备上做同样的事)
        Utils.init(this);
        ToastUtils.init(this);
        // 获取在线渠道配置, 地址有变化时切换; 请求头 appid 需要 UniqueId
        if (TextUtils.isEmpty(SharedPreferenceUtil.LoadStringData("ForestManager", "UniqueId"))) {
            // Written only when empty, so the same id is kept across later starts.
            SharedPreferenceUtil.putData("ForestManager", "UniqueId", CommonUtil.getUniqueId(this));
        }
        AppSettings.init();
        // X5 网页内核初始化, 没有内核时使用系统WebView
        QbSdk.initX5Environment(this, null);
        // 推送: 初始化并注册设备, 登录后绑定账号
        PushServiceFactory.init(this);
        // Both callbacks only log, so a failed registration is not retried here.
        PushServiceFactory.getCloudPushService().register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtils.d("Init", "推送注册成功");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtils.d("Init", "推送注册失败:" + errorCode + " " + errorMessage);
            }
        });
    }

}
