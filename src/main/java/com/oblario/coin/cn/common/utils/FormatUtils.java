/*
 * Formats a whole number with grouping separators from the default locale; negatives keep their
 * sign, so -1000 gives "-1,000".
 */
package com.oblario.coin.cn.common.utils;

import java.text.DecimalFormat;

public final class FormatUtils {

    private FormatUtils() {
    }

    /**
     * Groups thousands: 12345 gives "12,345".
     */
    public static String formatNumber(long number) {
        return new DecimalFormat("#,##0").format(number);
    }
}
