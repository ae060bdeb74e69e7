/*
 * Converts a GCJ-02 coordinate to an approximate WGS-84 one by computing the GCJ-02 offset at the
 * given point and subtracting it once. delta returns the result in a map under the keys "lat" and
 * "lon". The two private helpers give the raw offsets, and delta scales them into degrees.
 */
package com.brarilin.glt.util;

import java.util.HashMap;

public class GCJ2WGS {
    private static double PI = 3.14159265358979324;

    // 计算GCJ-02偏移量并反向扣除，近似得到WGS-84坐标
    public static HashMap<String, Double> delta(double lat, double lng) {
        // The helpers work on the point's position relative to 35°N, 105°E, with longitude as x
        // and latitude as y.
        double dLat = lat - 35.0;
        double dLng = lng - 105.0;

        // The latitude-dependent factor scales the raw offsets into degrees; the longitude scale
        // also uses cos(radLat) because a degree of longitude shrinks toward the poles.
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - 0.006693421622965943 * magic * magic;
        double sqrtMagic = Math.sqrt(magic);

        double offsetLat = transformLat(dLng, dLat);
        double offsetLng = transformLon(dLng, dLat);
        double deltaLat = offsetLat * 180.0 / (6335552.717000426 / (magic * sqrtMagic) * PI);
        double deltaLng = offsetLng * 180.0 / (6378245.0 / sqrtMagic * Math.cos(radLat) * PI);

        HashMap<String, Double> map = new HashMap<>();
        // The offset is computed at the input point and subtracted once, with no iteration, so the
        // result is only approximate. The longitude key is "lon", not "lng".
        map.put("lat", lat - deltaLat);
        map.put("lon", lng - deltaLng);
        return map;
    }

    private static double transformLon(double x, double y) {
        double z = x + 300.0 + y * 2.0 + x * 0.1 * x + x * 0.1 * y + Math.sqrt(Math.abs(x)) * 0.1;
        z += ((20.0 * Math.sin(6.0 * x * PI)) + (20.0 * Math.sin(2.0 * x * PI))) * 2.0 / 3.0;
        z += ((20.0 * Math.sin(x * PI)) + (40.0 * Math.sin(x / 3.0 * PI))) * 2.0 / 3.0;
        z += ((150.0 * Math.sin(x / 12.0 * PI)) + (300.0 * Math.sin(x / 30.0 * PI))) * 2.0 / 3.0;
        return z;
    }

    private static double transformLat(double x, double y) {
        double z = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + Math.sqrt(Math.abs(x)) * 0.2;
        z += ((20.0 * Math.sin(6.0 * x * PI)) + (20.0 * Math.sin(2.0 * x * PI))) * 2.0 / 3.0;
        z += ((20.0 * Math.sin(y * PI)) + (40.0 * Math.sin(y / 3.0 * PI))) * 2.0 / 3.0;
        z += ((160.0 * Math.sin(y / 12.0 * PI)) + (320 * Math.sin(y * PI / 30.0))) * 2.0 / 3.0;
        return z;
    }
}
