/*
 * Divides an integer coordinate by one million and returns its decimal text, e.g. 116397000
 * becomes "116.397".
 */
package com.brarilin.glt.util;

/**
 * Geo位置转换 Geopoint
 *
 */

public class GeoFormatUtils {

    public static String formatPoint(int ePoint) {
        return String.valueOf(((double) ePoint / 1000000));
    }
}
