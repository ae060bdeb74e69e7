/*
 * Turns the platform connectivity broadcast into a NetworkChangedEvent on the EventBus, carrying
 * whether a network is connected. A single receiver is kept in static fields. register() first
 * removes any previous receiver, so repeated calls never stack receivers.
 */
package com.brarilin.glt.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brarilin.glt.eventbus.NetworkChangedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts NetworkChangedEvent whenever connectivity changes. Registered in code by the main screens,
 * one receiver at a time; unRegister() needs no context because the receiver keeps its own.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private static NetworkChangeReceiver sReceiver;
    private static Context sContext;

    public static synchronized void register(Context context) {
        unRegister();
        // The application context outlives the screen that registered, so unRegister() still works
        // after that screen is gone.
        sContext = context.getApplicationContext();
        sReceiver = new NetworkChangeReceiver();
        sContext.registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized void unRegister() {
        if (sReceiver != null) {
            try {
                sContext.unregisterReceiver(sReceiver);
            } catch (IllegalArgumentException e) {
                // Not registered any more with this context: nothing to undo.
            }
            sReceiver = null;
            sContext = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast delivered on registration reports no change.
        if (isInitialStickyBroadcast()) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which is reported as disconnected. A network that is still
        // connecting also reports false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        EventBus.getDefault().post(new NetworkChangedEvent(info != null && info.isConnected()));
    }
}
