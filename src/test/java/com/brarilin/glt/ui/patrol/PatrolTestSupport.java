/*
 * Static helpers with shared static state: setUp gives a server and a fresh app process with a
 * logged-in ranger, fix and sendFix feed GPS fixes through Robolectric's shadow LocationManager,
 * and queuedWork and runQueuedWork read and drain the upload work held in
 * PatrolJobSchedulerShadow.WORK.
 */
package com.brarilin.glt.ui.patrol;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.brarilin.glt.ShellHost;
import com.brarilin.glt.service.UploadJobService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * What the patrol tests share: the stand-in server, a new run of the app with a logged-in ranger
 * and location permission, GPS fixes, and the device's delivery of queued upload work.
 */
public final class PatrolTestSupport {

    static final double LAT = 30.25, LON = 120.15;
    /** About 20 m of latitude. */
    static final double STEP = 0.00018;

    /**
     * Elapsed-realtime clock for fixes, never reset, so it keeps rising across every test that
     * shares this class.
     */
    private static long fixNanos = 1_000_000_000L;

    static StandInServer setUp() {
        StandInServer server = StandInServer.start();
        ShellHost.newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShellHost.logIn(StandInServer.RANGER, StandInServer.RANGER_PASSWORD);
        return server;
    }

    /** A GPS fix n steps (about 20 m each) north of the start, 15 s after the previous one. */
    static Location fix(int n) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // For n = 3 the latitude is 30.25 + 3 × 0.00018 = 30.25054; a negative n moves south.
        location.setLatitude(LAT + n * STEP);
        location.setLongitude(LON);
        location.setAccuracy(5);
        location.setAltitude(100);
        location.setTime(System.currentTimeMillis());
        // Incremented first, so the first fix is at 16 s and each later one 15 s on, whichever
        // test made it.
        fixNanos += 15_000_000_000L;
        location.setElapsedRealtimeNanos(fixNanos);
        return location;
    }

    static void sendFix(Location location) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    static List<Intent> queuedWork() {
        synchronized (PatrolJobSchedulerShadow.WORK) {
            return new ArrayList<>(PatrolJobSchedulerShadow.WORK);
        }
    }

    /** The device runs the queued upload work, as the job system would, on a worker thread. */
    public static void runQueuedWork() throws Exception {
        List<Intent> work;
        // Copy and clear under one lock, so work queued meanwhile waits for the next call.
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
                    // invoke wraps anything onHandleWork throws in InvocationTargetException, so
                    // that wrapper is what the caller gets.
                    failure[0] = e;
                }
            });
            worker.start();
            // Idles the main looper every 20 ms while the worker lives, so what the work posts to
            // the main thread runs.
            while (worker.isAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                worker.join(20);
            }
            if (failure[0] != null) {
                // The first failure ends the loop; the intents after it are not run and are
                // already off the queue.
                throw failure[0];
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PatrolTestSupport() {
    }
}
