/*
 * Holds one toast, chosen at init by whether notifications are enabled at that moment and styled
 * black. show() moves to the main thread and replaces any message still on screen.
 */
package com.brarilin.glt.util.toast;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.NotificationManagerCompat;

import com.brarilin.glt.base.BaseApplication;
import com.brarilin.glt.util.toast.style.ToastBlackStyle;

/**
 * 全局Toast: 通知权限打开时用系统Toast(XToast), 关闭时用SupportToast; 任意线程可调用
 */
public final class ToastUtils {

    private static BaseToast sToast;

    public static void init(Application application) {
        if (NotificationManagerCompat.from(application).areNotificationsEnabled()) {
            sToast = new XToast(application);
        } else {
            sToast = new SupportToast(application);
        }
        sToast.setStyle(application, new ToastBlackStyle());
    }

    public static void show(int resId) {
        show(BaseApplication.getApplication().getText(resId));
    }

    public static void show(final CharSequence text) {
        // Calls made before init() and null text are ignored.
        if (sToast == null || text == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-enters show() on the main thread through the toast's shared Handler.
            sToast.getHandler().post(() -> show(text));
            return;
        }
        sToast.cancel();
        sToast.setText(text);
        sToast.show();
    }
}
