/*
 * Converts between decimal-degree pairs, with x as longitude and y as latitude, and GeoPoint's
 * integer microdegrees, and formats coordinates as text. Conversions into GeoPoint multiply by 1e6
 * and truncate toward zero, so 116.3974289 becomes 116397428 and the seventh decimal is lost.
 */
package com.fenvalio.maps;

import android.graphics.PointF;

import com.fenvalio.android.maps.GeoPoint;

import java.math.BigDecimal;
import java.util.Locale;

public class GeoPointEx {

    public static GeoPoint PointF2GeoPoint(PointF point) {

        // GeoPoint takes latitude first, so y is passed before x.
        return new GeoPoint((int)((double)point.y * 1000000D), (int)((double)point.x * 1000000D));
    }

    public static GeoPoint Float2GeoPoint(float x, float y) {
        return new GeoPoint((int)((double)y * 1000000D), (int)((double)x * 1000000D));
    }

    public static GeoPoint Double2GeoPoint(double x, double y) {
        return new GeoPoint((int)(y * 1000000D), (int)(x * 1000000D));
    }

    public static PointF GeoPoint2PoinF(GeoPoint p) {
        return new PointF((float)p.getLongitudeE6() / 1000000F,
                (float)p.getLatitudeE6() / 1000000F);
    }

    public static float getfX(GeoPoint p) {
        return (float)p.getLongitudeE6() / 1000000F;
    }

    public static double getdX(GeoPoint p) {
        return (double)p.getLongitudeE6() / 1000000D;
    }

    public static float getfY(GeoPoint p) {
        return (float)p.getLatitudeE6() / 1000000F;
    }

    public static double getdY(GeoPoint p) {
        return (double)p.getLatitudeE6() / 1000000D;
    }

    public static String toDoubleString(GeoPoint p) {
        double x = GeoPointEx.getdX(p);
        double y = GeoPointEx.getdY(p);
        return new StringBuilder(Double.toString(x))
                .append(",").append(Double.toString(y)).toString();
    }

    /**
     * Degrees and minutes come from the absolute value and the sign is prefixed by hand, so -0.5
     * gives "-0°30′0.0″" and keeps its sign despite a zero degree part. E.g. 116.5 gives 116
     * degrees, 30 minutes and 0.0 seconds. Formatting uses the default locale, so the seconds may
     * show a comma as the decimal separator.
     */
    public static String toSexagesimalString(double value) {
        int degree = (int)Math.floor(Math.abs(value));
        double min = GeoPointEx.getDecimalPoint(Math.abs(value)) * 60.0;
        double minInt = Math.floor(min);
        double sec = GeoPointEx.getDecimalPoint(min) * 60.0;
        String strBase = "";

        if(value < 0.0)
            strBase = String.format(Locale.getDefault(),"-%d°%d′%.1f″", degree, (int)minInt, sec);
        else
            strBase = String.format(Locale.getDefault(), "%d°%d′%.1f″", degree, (int)minInt, sec);

        return strBase;
    }

    //获取指定的小数点后的数字
    private static double getDecimalPoint(double value)
    {
        // The fraction is the exact decimal difference between the printed value and its truncated
        // integer (30.25 minus 30 gives 0.25), but floatValue rounds it to float precision before
        // it is returned.
        String strValue = Double.toString(value);

        BigDecimal d1 = new BigDecimal(strValue);
        String intValue = Integer.toString((int)value);
        BigDecimal d2 = new BigDecimal(intValue);

        return d1.subtract(d2).floatValue();
    }
}
