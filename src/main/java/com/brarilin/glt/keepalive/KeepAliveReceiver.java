/*
 * Turns screen broadcasts into EventBus messages on the default bus: screen off posts a
 * KeepAliveEvent with start true, while screen on or user unlock posts one with start false, each
 * logged first.
 */
package com.brarilin.glt.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brarilin.glt.util.MLog;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class KeepAliveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Objects.equals copes with a null action, which matches neither branch; null and any
        // other action are ignored.
        if (Objects.equals(action, Intent.ACTION_SCREEN_OFF)) {
            MLog.report(MLog.LogType.TYPE_PATROL,"Screen OFF");
            EventBus.getDefault().post(new KeepAliveEvent(true));
        } else if (Objects.equals(action, Intent.ACTION_SCREEN_ON)
                || Objects.equals(action, Intent.ACTION_USER_PRESENT)) {
            MLog.report(MLog.LogType.TYPE_PATROL,"Screen ON");
            EventBus.getDefault().post(new KeepAliveEvent(false));
        }
    }
}
