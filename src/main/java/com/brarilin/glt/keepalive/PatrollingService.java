/*
 * A foreground service paired with RemoteService so that each side rebinds the other when the
 * binding drops. When a client binds and calls run() on the returned binder, it posts an ongoing
 * notification that opens PatrolTaskActivity, then starts and binds RemoteService and calls run()
 * on it. If that binding is lost, it starts and binds RemoteService again. close() sets a flag
 * that halts this loop, closes the remote side and stops this service. On API 26 and later,
 * onCreate and onStartCommand also call startForeground with a blank notification.
 */
package com.brarilin.glt.keepalive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.brarilin.glt.R;
import com.brarilin.glt.base.BaseApplication;
import com.brarilin.glt.service.IAliveService;
import com.brarilin.glt.ui.patrol.PatrolTaskActivity;
import com.brarilin.glt.util.MLog;

/**
 * 巡护界面服务.
 */
public class PatrollingService extends Service {
    private static final String CHANNEL_ID = "ForestCampTask";
    /**
     * NOTIFY_ID is used by both startNotification and onStartCommand; EMPTY_ID only by onCreate.
     */
    private static final int NOTIFY_ID = 1339;
    private static final int EMPTY_ID = 1333;
    private LocalBinder mLocalBinder;
    private IAliveService remoteService;
    /**
     * Set only by close() and never reset, so once closed, both connection callbacks of this
     * instance do nothing.
     */
    private boolean closeByUser;

    /**
     * One connection object serves every bindService call and the unbindService in close(), which
     * must be given the same instance that was bound.
     */
    private final RemoteConnection remoteConnection = new RemoteConnection();

    public PatrollingService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        mLocalBinder = new LocalBinder();

        // On API 26+ a service started with startForegroundService must call startForeground soon
        // after; the blank notification meets that before run() posts the real one, and any
        // failure is swallowed.
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                startForeground(EMPTY_ID, new Notification());
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mLocalBinder;
    }

    /**
     * Binder handed to clients: run() starts the notification and the partner service, close()
     * tears both down, and getServiceName is what RemoteService logs when it connects here.
     */
    private class LocalBinder extends IAliveService.Stub {

        @Override
        public void run() throws RemoteException {
            startNotification();
        }

        @Override
        public void close() throws RemoteException {
            // Set before anything else is torn down, so neither connection callback restarts or
            // reruns RemoteService afterwards.
            closeByUser = true;// 主动关掉的
            // unbindService throws if this connection was never bound, for example when close()
            // comes before run(); that is swallowed.
            try {
                unbindService(remoteConnection);
            } catch (Throwable ignored) {
            }
            // Tells RemoteService to stop its player and unbind from this service, then drops the
            // proxy; a RemoteException here goes to the caller of close() and skips the stop steps
            // below.
            if (remoteService != null) {
                remoteService.close();
                remoteService = null;
            }
            MLog.report(MLog.LogType.TYPE_PATROL,"[PatrollingService] close() start ...");
            stopForeground(true);
            stopSelf();
            MLog.report(MLog.LogType.TYPE_PATROL,"[PatrollingService] close() successfully ...");
        }

        @Override
        public String getServiceName() throws RemoteException {
            return "LocalService";
        }
    }

    /**
     * Called only from run(): builds the patrol notification, makes this service foreground with
     * it, then starts the partner service.
     */
    private void startNotification() {
        Intent mainIntent = new Intent(this, PatrolTaskActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call,
        // updated in place.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;
        // Before API 26 the builder needs no channel; from 26 on, the channel is created first,
        // and creating it again with the same id on a later run() does not duplicate it.
        if (Build.VERSION.SDK_INT < 26) {
            notification = new Notification.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(BaseApplication.getApplication().getResources().getString(R.string.app_name))
                    .setContentTitle(BaseApplication.getApplication().getResources().getString(R.string.app_name))
                    .setContentIntent(mainPendingIntent)
                    .setContentText("巡护任务进行中")
                    .build();
        } else {
            NotificationChannel importantChannel = new NotificationChannel(CHANNEL_ID, BaseApplication.getApplication().getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(importantChannel);
            notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(BaseApplication.getApplication().getResources().getString(R.string.app_name))
                    .setContentIntent(mainPendingIntent)
                    .setContentTitle(BaseApplication.getApplication().getResources().getString(R.string.app_name))
                    .setContentText("巡护任务进行中")
                    .build();
        }
        // FLAG_NO_CLEAR keeps the notification from being removed by a clear-all.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        // A failure to go foreground is swallowed, and RemoteService is still started below.
        try {
            startForeground(NOTIFY_ID, notification);
        } catch (Throwable t) {

        }
        MLog.report(MLog.LogType.TYPE_PATROL,"[PatrollingService] startNotification() success .");
        startRemoteService();
    }

    /**
     * Follows the binding to RemoteService; both callbacks return at once after close().
     */
    private class RemoteConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (closeByUser) return;

            // Calling run() through this proxy makes RemoteService start its looping audio and
            // bind back to this service, which completes the mutual binding.
            remoteService = IAliveService.Stub.asInterface(service);
            if (remoteService != null) {
                try {
                    MLog.report(MLog.LogType.TYPE_PATROL,"[PatrollingService] " + remoteService.getServiceName() + " is connected.");
                    remoteService.run();
                } catch (RemoteException e) {
                    Log.w("mlog", "onServiceConnected", e);
                }
            } else {
                MLog.report(MLog.LogType.TYPE_PATROL,"[PatrollingService] unknown service is connected.");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system calls this when RemoteService's process goes away; starting and binding
            // it again leads to a new onServiceConnected, which calls run() again.
            if (closeByUser) return;

            MLog.report(MLog.LogType.TYPE_PATROL,"[PatrollingService] Remote service is disconnected.");
            startRemoteService();
        }
    }

    /**
     * Starts RemoteService as a started service, so it outlives the binding, then binds with
     * BIND_IMPORTANT; any exception is swallowed and nothing here retries.
     */
    private void startRemoteService() {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(new Intent(this, RemoteService.class));// 启动 start
            } else {
                startService(new Intent(this, RemoteService.class));// 启动 start
            }
            bindService(new Intent(this, RemoteService.class), remoteConnection, Context.BIND_IMPORTANT);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Every start command re-posts a blank foreground notification under NOTIFY_ID on API 26+,
        // as the startForegroundService contract requires.
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                startForeground(NOTIFY_ID, new Notification());
            } catch (Throwable ignored) {
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand with a null intent; run() is not called again by that path.
        return START_STICKY;
    }
}
