/*
 * Shows a toast's view as a window on the top Activity instead of going through the system toast
 * service. show first cancels any earlier display, then adds the view with the toast's gravity and
 * offsets. It posts itself to remove the view after 3500 ms for LENGTH_LONG or 2000 ms otherwise,
 * and run and cancel share the same removal path.
 */
package com.brarilin.glt.util.toast;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.brarilin.glt.base.BaseApplication;

/**
 * 不经过通知服务显示Toast: 把Toast的View加到当前Activity的窗口上, 到时间后移除
 */
final class ToastHelper implements Runnable {

    private final Toast mToast;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private WindowManager mWindowManager;

    ToastHelper(Toast toast, Application application) {
        mToast = toast;
    }

    void show() {
        cancel();
        Activity activity = BaseApplication.getTopActivity();
        // With no live Activity there is no window to attach to, so the toast is skipped without
        // notice.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = android.R.style.Animation_Toast;
        // Not focusable and not touchable, so the toast never takes input from the Activity
        // beneath it.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.gravity = mToast.getGravity();
        params.x = mToast.getXOffset();
        params.y = mToast.getYOffset();
        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(mToast.getView(), params);
        mHandler.postDelayed(this, mToast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000);
    }

    void cancel() {
        mHandler.removeCallbacks(this);
        View view = mToast.getView();
        // Removing a view that is not attached would throw, so only an attached view is removed;
        // the manager is cleared because the next show may use another Activity.
        if (mWindowManager != null && view != null && view.getParent() != null) {
            mWindowManager.removeView(view);
        }
        mWindowManager = null;
    }

    @Override
    public void run() {
        cancel();
    }
}
