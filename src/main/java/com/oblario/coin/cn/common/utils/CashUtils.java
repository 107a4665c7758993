package com.oblario.coin.cn.common.utils;

import java.text.DecimalFormat;

public final class CashUtils {

    private CashUtils() {
    }

    /**
     * Whole amounts have no decimals: 1.0 gives "1", 0.3 gives "0.3".
     */
    public static String toCashString(double cash) {
        return new DecimalFormat("0.##").format(cash);
    }
}
