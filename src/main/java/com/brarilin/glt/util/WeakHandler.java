/*
 * Wraps a main-thread Handler so that messages reach a callback the wrapper itself keeps alive.
 */
package com.brarilin.glt.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程Handler: 回调由本对象持有, 内部Handler只弱引用它, 排队的消息不会让页面无法回收
 */
public class WeakHandler {

    private final Handler.Callback callback;

    private final Handler handler;

    public WeakHandler(Handler.Callback callback) {
        // This strong reference keeps the callback alive while the WeakHandler is reachable;
        // without it the weak reference could clear at once.
        this.callback = callback;
        final WeakReference<Handler.Callback> callbackRef = new WeakReference<>(callback);
        handler = new Handler(Looper.getMainLooper(), msg -> {
            Handler.Callback cb = callbackRef.get();
            // Once the callback is collected, messages are reported as not handled.
            return cb != null && cb.handleMessage(msg);
        });
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }

    public boolean sendMessageDelayed(Message msg, long delayMillis) {
        return handler.sendMessageDelayed(msg, delayMillis);
    }
}
