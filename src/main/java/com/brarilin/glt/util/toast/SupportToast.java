/*
 * Shows toast text through a ToastHelper instead of the base show path. show schedules this object
 * on the base handler after 300 ms, and run then copies the text into the message view and lets
 * the helper display it.
 */
package com.brarilin.glt.util.toast;

import android.app.Application;

/**
 * Toast兼容类，通过ToastHelper显示
 */
final class SupportToast extends BaseToast {

    private ToastHelper mToastHelper;

    SupportToast(Application application) {
        super(application);
        mToastHelper = new ToastHelper(this, application);
    }

    @Override
    public void show() {
        // Dropping any pending run first means rapid repeated calls show only once, with the
        // latest text.
        getHandler().removeCallbacks(this);
        getHandler().postDelayed(this, 300);
    }

    @Override
    public void run() {
        getMessageView().setText(getText());
        mToastHelper.show();
    }

    @Override
    public void cancel() {
        getHandler().removeCallbacks(this);
        mToastHelper.cancel();
    }
}
