/*
 * Hosts a patrol session screen. onCreate fixes portrait orientation and screen-on, puts
 * MapFragment into R.id.content, takes a partial wake lock, and registers a screen-state broadcast
 * receiver and an EventBus subscriber that opens KeepAliveActivity on a start KeepAliveEvent. The
 * patrol fragment reports itself through register(), and both the back button and the back key
 * consult it so the user cannot leave while a task is running. onDestroy releases the wake lock
 * and undoes both registrations. Most other lifecycle callbacks only log through MLog, tagged with
 * a per-instance id.
 */
package com.brarilin.glt.ui.patrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Window;

import com.brarilin.glt.R;
import com.brarilin.glt.base.BaseApplication;
import com.brarilin.glt.keepalive.KeepAliveActivity;
import com.brarilin.glt.keepalive.KeepAliveEvent;
import com.brarilin.glt.keepalive.KeepAliveReceiver;
import com.brarilin.glt.ui.patrol.MapFragment.MapFragment;
import com.brarilin.glt.util.ClickableUtils;
import com.brarilin.glt.util.DisplayUtil;
import com.brarilin.glt.util.MLog;
import com.brarilin.glt.util.StatusBarColorUtils;
import com.brarilin.glt.util.StatusBarUtils;
import com.brarilin.glt.util.toast.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PatrolTaskActivity extends AppCompatActivity implements OnPatrollingAction {

    /**
     * Log prefix built once per instance from the creation time in milliseconds, so reports from
     * successive instances of this activity can be told apart in MLog output.
     */
    private final String id;
    /**
     * Set only through register() by whichever PatrollingFragment calls it, and cleared in
     * onDestroy; while it is null both back guards let the user leave.
     */
    private PatrollingFragment mFragment;
    /**
     * Non-null exactly while this activity holds the lock, so acquireWakeLock and releaseWakeLock
     * use null as the "not held" marker.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Kept in a field so the same object is passed to EventBus register and unregister.
     */
    private final KeepAliveEventImpl mKeepAliveEvent = new KeepAliveEventImpl();
    /**
     * Kept in a field because unregisterReceiver in onDestroy must receive the same instance that
     * registerReceiver got here.
     */
    private final KeepAliveReceiver mKeepAliveReceiver = new KeepAliveReceiver();

    {
        id = "PatrolTaskActivity_" + System.currentTimeMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarColorUtils.darkenStatusBar(this, R.color.white);
        StatusBarUtils.setStatusBarDarkFontMode(this);
        findViewById(Window.ID_ANDROID_CONTENT).setKeepScreenOn(true);

        setContentView(R.layout.patrol_task_activity);
        // Same guard as onKeyDown: while the registered fragment reports a running task, a toast
        // is shown and the activity stays open; otherwise finish() runs, which also logs. The
        // handler returns early unless ClickableUtils.clickable() allows the click.
        findViewById(R.id.back).setOnClickListener(view -> {
            if (ClickableUtils.clickable()) {
                if (mFragment != null && mFragment.isTaskRunning()) {
                    ToastUtils.show("巡护任务进行中，退出请先结束巡护");
                    return;
                }
                finish();
            }
        });
        if (null != getSupportActionBar()) {
            getSupportActionBar().hide();
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        DisplayUtil.setCustomDensity(this, BaseApplication.getMyApplication());

        // commitAllowingStateLoss lets the transaction go through even after state has been saved,
        // at the cost of that transaction not being kept on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, MapFragment.getInstance()).commitAllowingStateLoss();

        // Taken here and again in onResume; the null check inside acquireWakeLock keeps the second
        // call from acquiring a second time.
        acquireWakeLock();

        // Screen on/off reach only receivers registered at run time; while the screen is off
        // KeepAliveActivity is shown.
        mKeepAliveEvent.register();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(mKeepAliveReceiver, filter);
    }

    /**
     * Creates and acquires a partial wake lock, which keeps the CPU running while the screen may
     * be off, and holds it with no timeout until releaseWakeLock. Android wake locks are reference
     * counted by default, so acquiring again would need two releases; the null check keeps it at
     * one acquire per release.
     */
    @SuppressLint("InvalidWakeLockTag")
    public void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "myapp:PostLocationService");
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * Releases the lock taken by acquireWakeLock and clears the field so a later acquireWakeLock
     * takes a new one; when nothing is held it does nothing.
     */
    public void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Logged after super.finish(), so exits through finish(), including the back button's click
     * handler, leave a trace in the patrol log.
     */
    @Override
    public void finish() {
        super.finish();
        MLog.report(MLog.LogType.TYPE_PATROL, id + " finish().");
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        MLog.report(MLog.LogType.TYPE_LIFE_CYCLE, id + " onSaveInstanceState() " + outPersistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        MLog.report(MLog.LogType.TYPE_LIFE_CYCLE, id + " onRestoreInstanceState() " + savedInstanceState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MLog.report(MLog.LogType.TYPE_LIFE_CYCLE, id + " onLowMemory()." +
                " freeMemory:" + Runtime.getRuntime().freeMemory() +
                ",maxMemory:" + Runtime.getRuntime().maxMemory() +
                ",totalMemory:" + Runtime.getRuntime().totalMemory());
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        MLog.report(MLog.LogType.TYPE_LIFE_CYCLE, id + " onTrimMemory()." + " level:" + level);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        MLog.report(MLog.LogType.TYPE_LIFE_CYCLE, id + " onRestoreInstanceState()." + persistentState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MLog.report(MLog.LogType.TYPE_LIFE_CYCLE, id + " onRestart().");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key while a task runs, so the default back handling
        // that would close the activity never sees it; other keys and the idle case fall through
        // to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFragment != null && mFragment.isTaskRunning()) {
                ToastUtils.show("巡护任务进行中，退出请先结束巡护");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called back by the patrol fragment through OnPatrollingAction; each call overwrites the
     * reference, so the last caller wins.
     */
    @Override
    public void register(PatrollingFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public PatrollingFragment getPatrolFragment() {
        return mFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        acquireWakeLock();
        MLog.report(MLog.LogType.TYPE_LIFE_CYCLE, id + " onResume().");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MLog.report(MLog.LogType.TYPE_LIFE_CYCLE, id + " onPause().");
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy: the wake lock is released and the receiver and
        // EventBus subscriber are unregistered, each undone once to pair with the single
        // registration in onCreate.
        releaseWakeLock();
        unregisterReceiver(mKeepAliveReceiver);
        mKeepAliveEvent.unRegister();
        super.onDestroy();
        // Dropped so the destroyed activity no longer holds on to the fragment.
        mFragment = null;
        MLog.report(MLog.LogType.TYPE_LIFE_CYCLE, id + " onDestroy().");
    }

    /**
     * Separate subscriber object so only onEventKeepAlive is exposed to EventBus, while as an
     * inner class it can still call the activity's startActivity.
     */
    public class KeepAliveEventImpl {

        public void register() {
            EventBus.getDefault().register(this);
        }

        public void unRegister() {
            EventBus.getDefault().unregister(this);
        }

        /**
         * Delivered on the main thread; only events whose isStart() is true open
         * KeepAliveActivity, and all others are ignored here.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventKeepAlive(KeepAliveEvent event) {
            if (event.isStart()) {
                startActivity(new Intent(getApplicationContext(), KeepAliveActivity.class));
            }
        }
    }
}
