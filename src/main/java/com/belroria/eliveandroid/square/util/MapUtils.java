package com.belroria.eliveandroid.square.util;

public class MapUtils {
    // Direction angle from point a to point b, in degrees
    public static double gps2d(double lat_a, double lng_a, double lat_b, double lng_b) {

        // Inputs are in degrees and are converted to radians.
        double a1 = Math.PI * lat_a / 180.0;
        double a2 = Math.PI * lng_a / 180.0;
        double b1 = Math.PI * lat_b / 180.0;
        double b2 = Math.PI * lng_b / 180.0;
        // atan2 of the bearing's sine and cosine gives -180 to 180 degrees, 0 due north and 180 due
        // south. Identical points make the denominator 0, giving NaN.
        double sin = Math.sqrt(1-(Math.sin(a1)*Math.sin(b1)+Math.cos(a1)*Math.cos(b1)*Math.cos(b2-a2))*(Math.sin(a1)*Math.sin(b1)+Math.cos(a1)*Math.cos(b1)*Math.cos(b2-a2)));
        return Math.atan2(Math.cos(b1)*Math.sin(b2-a2)/sin, (Math.cos(a1)*Math.sin(b1)-Math.sin(a1)*Math.cos(b1)*Math.cos(b2-a2))/sin) * 180.0 / Math.PI;
    }
}
