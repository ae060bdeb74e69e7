/*
 * Adds the older GpsStatus listener API to Robolectric's LocationManager shadow. Listeners are
 * kept in a list, and getGpsStatus builds a GpsStatus from the last GnssStatus supplied.
 * simulateSatellites stores that status, passes it to the GNSS callbacks, then tells each
 * GpsStatus listener that satellite status changed. A listener that calls getGpsStatus from its
 * callback therefore sees the new satellites.
 */
package com.brarilin.glt.ui.patrol;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The location hardware of the device: Robolectric's, plus the GpsStatus API of apps that target
 * SDK 25 (this app), fed by simulateSatellites.
 */
@Implements(LocationManager.class)
public class PatrolLocationShadow extends ShadowLocationManager {

    private final List<GpsStatus.Listener> gpsStatusListeners = new ArrayList<>();
    private GnssStatus gnssStatus;

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.add(listener);
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.remove(listener);
    }

    /**
     * The passed-in status is ignored; a new GpsStatus is built through reflection from the stored
     * GnssStatus. Before any simulateSatellites call, that stored value is null.
     */
    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return ReflectionHelpers.callStaticMethod(GpsStatus.class, "create",
                ClassParameter.from(GnssStatus.class, gnssStatus), ClassParameter.from(int.class, 0));
    }

    public void simulateSatellites(GnssStatus status) {
        // Stored before any listener runs, so a getGpsStatus call inside a callback reads the new
        // satellites.
        gnssStatus = status;
        simulateGnssStatus(status);
        // Iterates over a copy, so a listener that removes itself during its callback does not
        // disturb the loop.
        for (GpsStatus.Listener listener : new ArrayList<>(gpsStatusListeners)) {
            listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }
    }
}
