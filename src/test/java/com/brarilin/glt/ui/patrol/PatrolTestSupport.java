package com.brarilin.glt.ui.patrol;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.widget.TextView;
import android.widget.Toast;

import com.brarilin.glt.db.AppDatabase;
import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.network.bean.login.LoginData;
import com.brarilin.glt.service.UploadJobService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * What the patrol tests share: the stand-in server, a logged-in ranger, location permission, a
 * fresh database and event bus, GPS fixes, and the device's delivery of queued upload work.
 */
public final class PatrolTestSupport {

    static final double LAT = 30.25, LON = 120.15;
    /** About 20 m of latitude. */
    static final double STEP = 0.00018;

    private static long fixNanos = 1_000_000_000L;

    static StandInServer setUp() {
        StandInServer server = StandInServer.start();
        AppDatabase database = ReflectionHelpers.getStaticField(AppDatabase.class, "INSTANCE");
        if (database != null) {
            database.close();
        }
        ReflectionHelpers.setStaticField(AppDatabase.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        synchronized (PatrolJobSchedulerShadow.WORK) {
            PatrolJobSchedulerShadow.WORK.clear();
        }
        // JobIntentService keeps the job scheduler of the first application that queued work
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.getSharedPreferences("ForestManager", Context.MODE_PRIVATE).edit().putString("UniqueId", "patrol-test").commit();
        try {
            LoginData login = HttpService.getInstance().login(StandInServer.RANGER, StandInServer.RANGER_PASSWORD).execute().body().getData();
            LoginData.save(login, StandInServer.RANGER, StandInServer.RANGER_PASSWORD);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return server;
    }

    /** A GPS fix n steps (about 20 m each) north of the start, 15 s after the previous one. */
    static Location fix(int n) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT + n * STEP);
        location.setLongitude(LON);
        location.setAccuracy(5);
        location.setAltitude(100);
        location.setTime(System.currentTimeMillis());
        fixNanos += 15_000_000_000L;
        location.setElapsedRealtimeNanos(fixNanos);
        return location;
    }

    static void sendFix(Location location) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    /** Runs the main looper and waits (up to 15 s) until the condition holds. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The text of the last toast; the app's toast shows 300 ms after it is asked for. */
    static String toastText() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /** The debounce of ClickableUtils lets one tap through every 500 ms. */
    static void pauseBetweenTaps() throws InterruptedException {
        Thread.sleep(550);
    }

    static List<Intent> queuedWork() {
        synchronized (PatrolJobSchedulerShadow.WORK) {
            return new ArrayList<>(PatrolJobSchedulerShadow.WORK);
        }
    }

    /** The device runs the queued upload work, as the job system would, on a worker thread. */
    public static void runQueuedWork() throws Exception {
        List<Intent> work;
        synchronized (PatrolJobSchedulerShadow.WORK) {
            work = new ArrayList<>(PatrolJobSchedulerShadow.WORK);
            PatrolJobSchedulerShadow.WORK.clear();
        }
        UploadJobService service = Robolectric.setupService(UploadJobService.class);
        Method onHandleWork = UploadJobService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        for (Intent intent : work) {
            Exception[] failure = new Exception[1];
            Thread worker = new Thread(() -> {
                try {
                    onHandleWork.invoke(service, intent);
                } catch (Exception e) {
                    failure[0] = e;
                }
            });
            worker.start();
            while (worker.isAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                worker.join(20);
            }
            if (failure[0] != null) {
                throw failure[0];
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PatrolTestSupport() {
    }
}
