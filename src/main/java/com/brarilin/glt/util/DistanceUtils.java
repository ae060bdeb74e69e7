/*
 * Computes the distance in metres between two latitude/longitude points given in degrees on an
 * ellipsoid. It repeats an update of the longitude difference until that value stops changing,
 * then applies a series correction to the minor semi-axis.
 */
package com.brarilin.glt.util;

public class DistanceUtils {

    /**
     * 计算两点之间的距离
     * @param lat1
     * @param lon1
     * @param lat2
     * @param lon2
     * @return 单位为m
     */
    public static float calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        double minor_semi_axis = 6356752.3142; //短半轴
        double oblateness = 0.0033528106718309896;   //扁率
        double M1;
        double sB1;
        double L2;
        // 0.996647189328169 即 1 - 扁率
        double b1 = Math.atan(Math.tan(lat1 * (Math.PI / 180)) * 0.996647189328169);
        double b2 = Math.atan(0.996647189328169 * Math.tan(lat2 * (Math.PI / 180)));
        double cosb1 = Math.cos(b1);
        double cosb2 = Math.cos(b2);
        double sinb1 = Math.sin(b1);
        double sinb2 = Math.sin(b2);
        double cosb1cosb2 = cosb1 * cosb2;
        double sinb1sinb2 = sinb1 * sinb2;
        L2 = lon2 * (Math.PI / 180) - lon1 * (Math.PI / 180);
        double L = L2;
        double sinL;
        double cosL;
        double tSinB;
        double temp = 0.0;
        double t = 0.0D, D = 0.0D, D1 = 0.0D, D2 = 0.0D;
        double A = 0.0D, d = 0.0D;
        int i = 0;
        // Vincenty 迭代，最多 20 次
        while (i < 20) {
            sinL = Math.sin(L);
            cosL = Math.cos(L);
            tSinB = cosb2 * sinL;
            sB1 = cosb1 * sinb2 - sinb1 * cosb2 * cosL;
            temp = Math.sqrt(tSinB * tSinB + sB1 * sB1);
            D = sinb1sinb2 + cosb1cosb2 * cosL;
            t = Math.atan2(temp, D);
            // Avoids division by zero: temp is 0 when the points coincide and D2 is 0 for a path
            // along the equator, and in those cases sinA or D1 falls back to 0.
            double sinA = (temp == 0) ? 0 : ((cosb1cosb2 * sinL) / temp);
            D2 = 1 - sinA * sinA;
            D1 = (D2 == 0) ? 0 : (D - 2 * sinb1sinb2 / D2);

            double usq = D2 * 0.006739496756586903; // 第二偏心率平方

            A = 1 + usq / 16384 * (4096 + usq * (-768 + usq * (320 - 175 * usq)));
            double B = usq / 1024 * (256 + usq * (-128 + usq * (74 - 47 * usq)));
            double f = oblateness / 16 * D2 * (4 + oblateness * (4 - 3 * D2));

            d = B * temp * (D1 + B / 4 * ((2 * D1 * D1 - 1) * D - B / 6 * D1 * (-3 + 4 * temp * temp) * (-3 + 4 * D1 * D1)));

            double c = L;
            L = L2 + (1 - f) * oblateness * sinA * (t + f * temp * (D1 + f * D * (2 * D1 * D1 - 1)));

            // The relative change test divides by L; for identical points L stays 0, the ratio is
            // NaN and never passes, so all 20 passes run, yet t = 0 still gives a distance of 0.
            if (Math.abs((L - c) / L) < 1e-12) {
                break;
            }
            i++;
            }
            // If 20 passes end without the test passing, the last A, t and d are used as they
            // stand.
            M1 = minor_semi_axis * A * (t - d);
            return (float)M1;
    }
}
