/*
 * Shrinks its own window to one pixel in the top-left corner, then waits on the default EventBus
 * and finishes when a stop event arrives. Registration in onCreate is paired with unregistration
 * in onDestroy.
 */
package com.brarilin.glt.keepalive;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One-pixel activity shown while the screen is off during a patrol, so the process counts as
 * foreground; it closes itself when KeepAliveEvent reports the screen on again.
 */
public class KeepAliveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Top-left gravity with x and y of 0 pins the window to the corner.
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        // Registering the same object twice makes EventBus throw, and skipping the unregister in
        // onDestroy would leave the activity referenced by the bus.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventKeepAlive(KeepAliveEvent event) {
        // An event with isStart true leaves the activity open.
        if (!event.isStart()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
