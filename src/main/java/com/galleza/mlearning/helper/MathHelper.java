package com.galleza.mlearning.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class MathHelper {
    /**
     * <p>Rounds a given input <code>value</code> to specified number of decimal places<p>
     *
     * <pre>
     * 3.13475  -> round(3.13475,   2) -> 3.13
     * 3.1  -> round(3.1, 3) -> 3.1
     * </pre>
     *
     * @param  value value to round
     * @param  decimalPlaces number of decimal places to round to
     * @return value rounded to given number of decimal places, or value unchanged if decimalPlaces is negative
     */
    public static double round(double value, int decimalPlaces) {
        if (decimalPlaces >= 0) {
            // new BigDecimal(double) uses the exact binary value, so round(2.675, 2) gives 2.67,
            // because 2.675 is stored as 2.67499999….
            return new BigDecimal(value).setScale(decimalPlaces, RoundingMode.HALF_UP).doubleValue();
        } else {
            return value;
        }
    }
}
