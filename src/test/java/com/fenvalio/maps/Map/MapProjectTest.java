/*
 * Checks Project's great-circle distance directly, with longitude first in float degrees, and
 * through MulchUtil's two entry points, which put latitude first.
 */
package com.fenvalio.maps.Map;

import static org.junit.Assert.assertEquals;

import com.brarilin.glt.util.MulchUtil;
import com.fenvalio.android.maps.GeoPoint;

import org.junit.Test;

/** Job 2: Project.getDistanceMeters gives great-circle metres. */
public class MapProjectTest {

    @Test
    public void distanceIsGeodesicMetres() {
        // Floats near 40 step by about 3.8e-6 degrees, roughly 0.4 m, hence the 2 m tolerance on
        // the 30 m case.
        Project project = new Project();
        // one degree of latitude along a meridian: 111.19 km on the mean-radius sphere
        assertEquals(111195, project.getDistanceMeters(116.4f, 39.5f, 116.4f, 40.5f), 100);
        // one degree of longitude at 60 N is half a degree at the equator
        assertEquals(55597, project.getDistanceMeters(10f, 60f, 11f, 60f), 100);
        // a patrol step of about 30 m near Beijing (0.00027 deg of latitude)
        assertEquals(30.0, project.getDistanceMeters(116.40f, 39.90f, 116.40f, 39.90027f), 2.0);
    }

    /** The app reaches Project through MulchUtil: latitude first in degrees, or GeoPoints in micro-degrees. */
    @Test
    public void mulchUtilPassesLatitudeAndLongitudeInTheirPlaces() {
        // 0.001 deg of longitude at 60 N is 55.6 m; swapped with latitude it would be 111.2 m
        assertEquals(55.6, MulchUtil.calDistance(60.0, 10.0, 60.0, 10.001), 1.0);
        // Micro-degrees, latitude first: 10001000 is 10.001 degrees, the same pair as the line
        // above.
        assertEquals(55.6, MulchUtil.calDistance(new GeoPoint(60000000, 10000000), new GeoPoint(60000000, 10001000)), 1.0);
    }
}
