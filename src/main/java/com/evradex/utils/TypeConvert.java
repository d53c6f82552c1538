package com.evradex.utils;

/**
 * Parses numbers sent by the H5 page; text that does not parse gives 0.
 */
public class TypeConvert {

    public static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double toDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
