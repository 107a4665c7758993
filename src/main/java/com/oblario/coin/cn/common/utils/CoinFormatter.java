/*
 * Formats with at most two decimals and no trailing zeros: 2.50 gives "2.5" and 3.0 gives "3".
 */
package com.oblario.coin.cn.common.utils;

import java.text.DecimalFormat;

public final class CoinFormatter {

    private CoinFormatter() {
    }

    public static String format(double value) {
        return new DecimalFormat("0.##").format(value);
    }
}
