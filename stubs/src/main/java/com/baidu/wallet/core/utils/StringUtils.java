// Stand-in for the wallet SDK's amount helper (com.baidu.wallet.core.utils.StringUtils): yuan and
// fen (1/100 yuan) as text.
package com.baidu.wallet.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StringUtils {

    /** The amount in fen, as whole-number text; "0" for text that isn't a number. */
    public static String yuan2Fen(String yuan) {
        try {
            return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return "0";
        }
    }

    /** The amount in yuan with two decimals; "0.00" for text that isn't a number. */
    public static String fen2Yuan(String fen) {
        try {
            return new BigDecimal(fen.trim()).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return "0.00";
        }
    }

    /** The amount with two decimals; the text as given where it isn't a number. */
    public static String formatAmount(String amount) {
        try {
            return new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return amount;
        }
    }

    /** The number; 0 for text that isn't one. */
    public static float parseFloat(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (RuntimeException e) {
            return 0f;
        }
    }
}
