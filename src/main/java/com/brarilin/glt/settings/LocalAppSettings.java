/*
 * Reads and writes two report-distance bounds and a location frequency in the "ForestAppSettings"
 * preference store. Each getter replaces an unusable stored value with a built-in default. A
 * stored zero counts as unset for the distances, and any value of zero or below counts as unset
 * for the frequency.
 */
package com.brarilin.glt.settings;

import com.brarilin.glt.util.SharedPreferenceUtil;

public class LocalAppSettings {

    private static final int MAX_DISTANCE_REPORT = 50;
    private static final int MIN_DISTANCE_REPORT = 5;
    public static final int DEFAULT_LOCATION_FREQ = 10;

    private static final String SP_SETTINGS = "ForestAppSettings";
    private static final String KEY_MIN_REPORT_DISTANCE = "minDistance";
    private static final String KEY_MAX_REPORT_DISTANCE = "maxDistance";
    private static final String KEY_LOCATION_FREQ = "locationFreq";


    public static int getMinDistance() {

        // Distances are saved as longs by saveReportDistance and read back the same way. A stored
        // 0 is treated as unset, so saving a minimum of 0 reads back as 5.
        long distance = SharedPreferenceUtil.LoadLongData(SP_SETTINGS, KEY_MIN_REPORT_DISTANCE);
        if (distance == 0)
            distance = MIN_DISTANCE_REPORT;

        return (int) distance;
    }

    public static int getMaxDistance() {

        // A stored 0 maps to 50. For example, saveReportDistance(5, 0) makes this getter return
        // 50.
        long distance = SharedPreferenceUtil.LoadLongData(SP_SETTINGS, KEY_MAX_REPORT_DISTANCE);
        if (distance == 0)
            distance = MAX_DISTANCE_REPORT;

        return (int) distance;

    }

    /**
     * Both bounds are written exactly as given. The getters narrow them to int on read.
     */
    public static void saveReportDistance(long minDistance, long maxDistance) {

        SharedPreferenceUtil.putData(SP_SETTINGS, KEY_MIN_REPORT_DISTANCE, minDistance);
        SharedPreferenceUtil.putData(SP_SETTINGS, KEY_MAX_REPORT_DISTANCE, maxDistance);

    }

    public static void saveLocationFreq(int freq) {
        SharedPreferenceUtil.putData(SP_SETTINGS, KEY_LOCATION_FREQ, freq);
    }

    public static int getLocationFreq() {
        int freq = SharedPreferenceUtil.LoadIntData(SP_SETTINGS, KEY_LOCATION_FREQ);
        // Zero and negative values both fall back to 10. For example, a stored -3 reads as 10.
        if (freq <= 0) {
            freq = DEFAULT_LOCATION_FREQ;
        }
        return freq;
    }


}
