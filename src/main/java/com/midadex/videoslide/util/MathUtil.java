package com.midadex.videoslide.util;

import java.math.BigDecimal;

public class MathUtil {

    /** Rounds to scale decimals with a BigDecimal rounding mode (0 up, 4 half up, ...). */
    public static float round(float value, int scale, int roundingMode) {
        return new BigDecimal(Float.toString(value)).setScale(scale, roundingMode).floatValue();
    }

    /** True for a non-empty string of decimal digits. */
    public static boolean isNumeric(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
