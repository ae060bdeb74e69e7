/*
 * Answers location requests from the platform LocationManager on a private HandlerThread, which
 * the first request starts lazily and destroy() stops. Each one-shot request is a Runnable kept in
 * mPending and posted with a 20-second delay. The listener's next fix drains mPending, cancels
 * those posts and runs the requests at once, while a request that times out falls back to the last
 * known fix. The two location fields are written on the listener thread and read by callers, so
 * they are volatile, and mPending is guarded by the instance lock.
 */
package com.brarilin.glt.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.ActivityCompat;

import com.amap.api.location.AMapLocation;
import com.brarilin.glt.base.BaseApplication;
import com.brarilin.glt.eventbus.GpsStatusEvent;
import com.brarilin.glt.settings.LocalAppSettings;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Location source of the app, on the system LocationManager (GPS, plus the network provider when
 * it is on). Every getCurrentLocation() ends in one callback on this service's own thread: with
 * the latest fix, or after TIMEOUT_MS with the last known fix or null. The satellite count is
 * posted as GpsStatusEvent while the service listens.
 */
public class GPSDataService {

    private static final long TIMEOUT_MS = 20 * 1000;

    private final GPSInfoCallback mCallback;
    /**
     * Continuous mode keeps the fix of an earlier request; a one-shot request waits for a new fix.
     */
    private final boolean mContinuous;
    private final LocationManager mLocationManager;
    private HandlerThread mThread;
    private Handler mHandler;
    /**
     * Requests still waiting for a fix. Each request is also posted with TIMEOUT_MS, so it runs
     * exactly once: either from the listener or from the handler.
     */
    private final List<Runnable> mPending = new ArrayList<>();
    /**
     * The newest fix since listening started, and the newest fix ever; the latter survives destroy().
     */
    private volatile Location mFreshLocation;
    private volatile Location mBestLocation;
    /**
     * Holds a GnssStatus.Callback on API 24 and later, or a GpsStatus.Listener before that. The
     * field is an Object so that one field fits both.
     */
    private Object mStatusListener;

    public GPSDataService(GPSInfoCallback callback) {
        this(callback, false);
    }

    public GPSDataService(GPSInfoCallback callback, boolean continuous) {
        mCallback = callback;
        mContinuous = continuous;
        mLocationManager = (LocationManager) BaseApplication.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    public GPSDataService(OnResultCallback callback) {
        // The cast only selects the other constructor, since OnResultCallback already extends
        // GPSInfoCallback.
        this((GPSInfoCallback) callback);
    }

    public GPSDataService(OnResultCallback callback, boolean continuous) {
        this((GPSInfoCallback) callback, continuous);
    }

    public void getCurrentLocation() {
        getCurrentLocation(0);
    }

    /**
     * The second is handed back unchanged as the callback's second argument.
     */
    public synchronized void getCurrentLocation(final int second) {
        startListening();
        Runnable request = new Runnable() {
            @Override
            public void run() {
                // Taken under the lock because the listener copies and clears mPending under the
                // same lock.
                synchronized (GPSDataService.this) {
                    mPending.remove(this);
                }
                // mFreshLocation is null before the first fix and after destroy(), so a request
                // that timed out uses getLastKnownLocation() instead.
                Location location = mFreshLocation;
                if (location == null) {
                    location = getLastKnownLocation();
                }
                mCallback.onResult(GPSDataService.this, second, location);
                // status is 0 with a fix and -1 without one. Both callbacks receive the same
                // location, once as the platform type and once wrapped in AMapLocation.
                mCallback.onResult2(GPSDataService.this, location != null ? 0 : -1, location != null ? new AMapLocation(location) : null);
            }
        };
        // The request is answered at once when continuous mode already has a fix, or when no
        // permission was granted, because then no listener is registered and no fix can arrive.
        // Otherwise it waits. Example: a fix that arrives 5 s later answers it at that point; with
        // no fix, it runs at 20 s with the last known fix or null.
        if ((mContinuous && mFreshLocation != null) || !hasPermission()) {
            mHandler.post(request);
        } else {
            // Both steps happen under the instance lock, so the listener always sees the request
            // together with its pending timeout post.
            mPending.add(request);
            mHandler.postDelayed(request, TIMEOUT_MS);
        }
    }

    public Location getBestLocation() {
        return mBestLocation;
    }

    /**
     * Stops listening; pending requests get no callback. Safe to call more than once and from the
     * callback itself, and getCurrentLocation() starts listening again.
     */
    @SuppressLint("MissingPermission")
    public synchronized void destroy() {
        // mThread is null before the first request and after an earlier destroy().
        if (mThread == null) {
            return;
        }
        mLocationManager.removeUpdates(mLocationListener);
        if (mStatusListener != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mLocationManager.unregisterGnssStatusCallback((GnssStatus.Callback) mStatusListener);
            } else {
                mLocationManager.removeGpsStatusListener((GpsStatus.Listener) mStatusListener);
            }
            mStatusListener = null;
        }
        // Removing the callbacks cancels every timeout post, and clearing mPending stops a late
        // fix from running the requests.
        mHandler.removeCallbacksAndMessages(null);
        mPending.clear();
        mThread.quitSafely();
        mThread = null;
        mHandler = null;
        // Only the fresh fix is reset. After a restart, continuous mode waits for a new fix, while
        // mBestLocation stays available as the fallback.
        mFreshLocation = null;
    }

    private boolean hasPermission() {
        Context context = BaseApplication.getApplication();
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("MissingPermission")
    private void startListening() {
        // Only getCurrentLocation() calls this, and it holds the lock, so two callers can never
        // create two threads.
        if (mThread != null) {
            return;
        }
        mThread = new HandlerThread("GPSDataService");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        // The thread and handler exist even without permission, because requests are still
        // answered on them. Only the listener registration is skipped, and it is not retried until
        // listening restarts after destroy().
        if (!hasPermission()) {
            return;
        }
        // The setting is multiplied into milliseconds, so 5 becomes 5000 ms between updates. A
        // minimum distance of 0 means every fix is delivered.
        long interval = LocalAppSettings.getLocationFreq() * 1000L;
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0f, mLocationListener, mThread.getLooper());
        // The network provider is added only if it is enabled at this moment. Enabling it later
        // has no effect until listening restarts.
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval, 0f, mLocationListener, mThread.getLooper());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            GnssStatus.Callback callback = new GnssStatus.Callback() {
                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    int count = 0;
                    for (int i = 0; i < status.getSatelliteCount(); i++) {
                        // A satellite counts when its signal strength is above 0. The older branch
                        // below uses the same rule with the signal-to-noise ratio.
                        if (status.getCn0DbHz(i) > 0) {
                            count++;
                        }
                    }
                    EventBus.getDefault().post(new GpsStatusEvent(count));
                }
            };
            mLocationManager.registerGnssStatusCallback(callback, mHandler);
            mStatusListener = callback;
        } else {
            GpsStatus.Listener listener = new GpsStatus.Listener() {
                @Override
                public void onGpsStatusChanged(int event) {
                    if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                        int count = 0;
                        for (GpsSatellite satellite : mLocationManager.getGpsStatus(null).getSatellites()) {
                            if (satellite.getSnr() > 0) {
                                count++;
                            }
                        }
                        EventBus.getDefault().post(new GpsStatusEvent(count));
                    }
                }
            };
            mLocationManager.addGpsStatusListener(listener);
            mStatusListener = listener;
        }
    }

    @SuppressLint("MissingPermission")
    private Location getLastKnownLocation() {
        // A fix already received takes priority over the platform cache. Without permission the
        // platform is not asked, and the result may be null.
        if (mBestLocation != null || !hasPermission()) {
            return mBestLocation;
        }
        // GPS is preferred. The network provider's last fix is used only when GPS has none and
        // that provider is enabled.
        Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null && mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mFreshLocation = location;
            mBestLocation = location;
            List<Runnable> pending;
            synchronized (GPSDataService.this) {
                // The list is copied and cleared under the lock, and the requests run after the
                // lock is released, so callbacks never run while this instance is locked.
                pending = new ArrayList<>(mPending);
                mPending.clear();
                if (mHandler != null) {
                    for (Runnable request : pending) {
                        // Cancels each request's timeout post, so the request is not answered a
                        // second time 20 seconds later.
                        mHandler.removeCallbacks(request);
                    }
                }
            }
            for (Runnable request : pending) {
                // Runs directly on the listener thread. Each run also tries to remove itself from
                // the already cleared mPending and finds nothing to remove.
                request.run();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Fixes go to both methods; implement the one that fits.
     */
    public interface GPSInfoCallback {
        /**
         * The empty default bodies let an implementation override just one of the two methods.
         */
        default void onResult(GPSDataService service, int second, Location location) {
        }

        default void onResult2(GPSDataService service, int status, AMapLocation location) {
        }
    }

    /**
     * GPSInfoCallback as a lambda: (service, second, location) -> ...
     */
    public interface OnResultCallback extends GPSInfoCallback {
        /**
         * Re-declaring onResult without a body makes it the single abstract method.
         */
        @Override
        void onResult(GPSDataService service, int second, Location location);
    }
}
