/*
 * The partner of PatrollingService in a pair of services that rebind each other. When
 * PatrollingService binds and calls run(), it plays a raw audio resource in a loop and binds back
 * to PatrollingService, then starts and rebinds that service whenever the binding is lost. close()
 * marks the pair as deliberately closed, releases the player and unbinds; onDestroy calls close()
 * as well. Like its partner, it posts a blank foreground notification on API 26+ in onCreate and
 * onStartCommand.
 */
package com.brarilin.glt.keepalive;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.brarilin.glt.R;
import com.brarilin.glt.service.IAliveService;
import com.brarilin.glt.util.MLog;

/**
 * 远程播放音乐，保活服务
 */
public class RemoteService extends Service {
    /**
     * Differs from the ids PatrollingService uses.
     */
    private static final int NOTIFY_ID = 2000;
    /**
     * Set by close() and cleared by run(), so a later run() re-enables the reconnect logic in
     * LocalServiceConnection.
     */
    private boolean closed;
    private LocalServiceConnection localServiceConnection;
    private final RemoteBinder mRemoteBinder = new RemoteBinder();
    /**
     * run(), close() and onDestroy all replace or null this field; it is volatile so a change made
     * on one thread is seen on another.
     */
    private volatile MediaPlayer mMediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= 26) {
            try {
                startForeground(NOTIFY_ID, new Notification());
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mRemoteBinder;
    }

    private class RemoteBinder extends IAliveService.Stub {

        @Override
        public void run() throws RemoteException {
            closed = false;// 复位
            MLog.report(MLog.LogType.TYPE_PATROL,"[PlayMusicService] run()");
            // Any existing player is stopped and released first, so repeated run() calls leave at
            // most one player alive.
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                } catch (Throwable ignored) {
                }
                mMediaPlayer = null;
            }

            if (mMediaPlayer == null) {
                // create returns an already prepared player, so start() can follow without
                // prepare(); setLooping makes the clip repeat until stopped.
                mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.no_notice);
                mMediaPlayer.setLooping(true);
            }
            mMediaPlayer.start();

            // Created lazily and then reused, so unbindService in close() gets the same object
            // that was bound.
            if (localServiceConnection == null) {
                localServiceConnection = new LocalServiceConnection();
            }
            // Binding back to PatrollingService lets this side learn when it dies; each run()
            // binds again with the same connection.
            bindService(new Intent(getApplicationContext(), PatrollingService.class), localServiceConnection, Context.BIND_IMPORTANT);
        }

        @Override
        public void close() throws RemoteException {
            MLog.report(MLog.LogType.TYPE_PATROL,"[PlayMusicService] close() is called.");
            // Set before the player and binding are torn down, so a disconnect seen during
            // teardown does not restart PatrollingService.
            closed = true;// 主动关闭的

            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                } catch (Throwable ignored) {
                }
                mMediaPlayer = null;
            }

            MLog.report(MLog.LogType.TYPE_PATROL,"[PlayMusicService] close() start ...");
            // unbindService throws when the connection is null or was never bound, for example
            // when onDestroy reaches close() without a prior run(); that is swallowed.
            try {
                unbindService(localServiceConnection);
            } catch (Throwable ignored) {
            }
        }

        @Override
        public String getServiceName() throws RemoteException {
            return "RemoteService";
        }
    }

    /**
     * Follows the binding to PatrollingService; both callbacks do nothing after close() until the
     * next run().
     */
    private class LocalServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (closed) return;

            try {
                // Only logs the peer's name; unlike PatrollingService's connection, it calls
                // nothing on the peer.
                MLog.report(MLog.LogType.TYPE_PATROL,"[PlayMusicService] onServiceConnected: " + IAliveService.Stub.asInterface(service).getServiceName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (closed) return;

            if (name != null) {
                MLog.report(MLog.LogType.TYPE_PATROL,"[PlayMusicService] " + name.getShortClassName() + " is disconnected.");
            }

            // Starts and rebinds PatrollingService; the restarted instance posts its patrol
            // notification only when a client calls run() on it.
            startLocalService();
        }
    }

    /**
     * Starts PatrollingService as a started service, with startForegroundService on API 26+, then
     * binds with the shared connection; exceptions are swallowed and not retried.
     */
    private void startLocalService() {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(new Intent(this, PatrollingService.class));
            } else {
                startService(new Intent(this, PatrollingService.class));
            }

            if (localServiceConnection == null) {
                localServiceConnection = new LocalServiceConnection();
            }
            bindService(new Intent(this, PatrollingService.class), localServiceConnection, Context.BIND_IMPORTANT);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (Build.VERSION.SDK_INT >= 26) {
            try {
                startForeground(NOTIFY_ID, new Notification());
            } catch (Throwable ignored) {
            }
        }
        // START_STICKY has the system recreate the service after it is killed; run() and the audio
        // are not restarted by that path.
        return START_STICKY;
    }

    /**
     * Destroyed without close() (stopped by the system or the user): the player and the binding go too.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Calls close() on its own binder object directly, so the catch clause only satisfies
            // the declared RemoteException.
            mRemoteBinder.close();
        } catch (RemoteException ignored) {
        }
    }
}
