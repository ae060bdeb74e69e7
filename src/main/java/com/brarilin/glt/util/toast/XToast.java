/*
 * Shows toast text through the base class after a short delay. show schedules this object on the
 * base handler after 300 ms, and run copies the current text into the message view before calling
 * the base show.
 */
package com.brarilin.glt.util.toast;

import android.app.Application;

/**
 * Toast增强类
 */
final class XToast extends BaseToast {

    XToast(Application application) {
        super(application);
    }

    @Override
    public void show() {
        // Removing the pending run first collapses rapid calls into one display that uses the last
        // text set.
        getHandler().removeCallbacks(this);
        getHandler().postDelayed(this, 300);
    }

    @Override
    public void run() {
        getMessageView().setText(getText());
        super.show();
    }

    @Override
    public void cancel() {
        getHandler().removeCallbacks(this);
        super.cancel();
    }
}
