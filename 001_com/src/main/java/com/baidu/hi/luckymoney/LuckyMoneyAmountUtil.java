package com.baidu.hi.luckymoney;

import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsItem;
import com.baidu.hi.utils.StringUtils2;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Input checks and money formatting for sending lucky money. Both validators return a
 * SendCheckResult that holds validity flags, a resultCode naming the last failed rule, the parsed
 * values, and complete, which is set only when every field is non-empty and valid. Empty fields
 * count as valid, so partly typed input shows no error yet. The list copy and the two-decimal
 * helpers serve display; both helpers truncate and never round.
 */
public class LuckyMoneyAmountUtil {

    private static final Pattern INTEGER_PATTERN = Pattern
            .compile("^[-\\+]?[\\d]*$");
    private static final Pattern DECIMAL_PATTERN = Pattern
            .compile("^[-\\+]?[.\\d]*$");

    /**
     * Empty input is valid but never complete. "." is invalid but keeps resultCode 0, and ".5" is
     * parsed as "0.5". Non-numeric text makes parseFloat throw NumberFormatException.
     */
    public static SendCheckResult validateSingleAmount(String moneyStr, int limit) {
        SendCheckResult result = new SendCheckResult();
        // Stays 0 for empty or "." input, and is still copied into the result.
        float money = 0.0F;
        if (StringUtils2.isNull(moneyStr)) {
            result.moneyValid = true;
        } else if (moneyStr.equals(".")) {
            result.moneyValid = false;
        } else {
            if (moneyStr.startsWith(".")) {
                moneyStr = "0" + moneyStr;
            }
            money = Float.parseFloat(moneyStr);
            // For example, "0.001" fails with code 2, and with a limit of 200 "200.5" fails with
            // code 1, while "200" itself passes.
            if (money < 0.01f) {// 小于0.01元
                result.moneyValid = false;
                result.resultCode = 2;
            } else if (money > limit) {// 超过单个红包金额限制的时候
                result.moneyValid = false;
                result.resultCode = 1;
            } else {
                result.moneyValid = true;
            }
        }

        if (result.moneyValid && StringUtils2.isNotNull(moneyStr)) {
            result.complete = true;
        }

        result.money = money;
        // A single packet always counts as one.
        result.num = 1;
        return result;
    }

    /**
     * 验证数量和金额是否正确
     */
    public static SendCheckResult validateAmounts(String numStr, String moneyStr, int numLimit, float minMoney, int maxMoney) {
        // Each failing check overwrites resultCode, so only the last failure's code is kept. For
        // example, a bad count (8) plus too much money (3) reports 3.
        SendCheckResult result = new SendCheckResult();

        // 先验证数目
        int num = 0;
        // An empty count is valid but leaves num at 0, and complete then stays false below.
        if (StringUtils2.isNull(numStr)) {
            result.numValid = true;
        } else {
            // Integer.parseInt throws on non-digit text or on values outside the int range.
            num = Integer.parseInt(numStr);
            // "0" and negatives like "-3" fail with code 8, while "-" alone makes parseInt throw.
            if (num <= 0) {// 小于1，低于0个
                result.numValid = false;
                result.resultCode = 8;
            } else if (num > numLimit) {// 大于红包数目上限
                result.numValid = false;
                result.resultCode = 7;
            } else {
                result.numValid = true;
            }
        }

        // 再验证金额
        float money = 0.0F;
        if (StringUtils2.isNull(moneyStr)) {
            result.moneyValid = true;
        } else if (moneyStr.equals(".")) {
            result.moneyValid = false;
        } else {
            if (moneyStr.startsWith(".")) {
                moneyStr = "0" + moneyStr;
            }
            money = Float.parseFloat(moneyStr);
            // With minMoney 1 and maxMoney 200, "0.5" fails with code 4 and "300" with code 3.
            if (money < minMoney) {// 小于minMoney
                result.moneyValid = false;
                result.resultCode = 4;
            } else if (money > maxMoney) {// 大于最大金额
                result.moneyValid = false;
                result.resultCode = 3;
            } else {
                result.moneyValid = true;
            }
        }

        // 检查数目与金额之间的关系
        if (result.numValid && result.moneyValid && StringUtils2.isNotNull(numStr) && StringUtils2.isNotNull(moneyStr)) {
            // Runs only when both values are present and individually valid. For example, 10
            // packets with 0.05 and a minMoney of 0.01 average 0.005 and fail with code 5. Two
            // packets with 500 average 250 and fail with code 6.
            if (!isAverageValid(num, money, minMoney)) {
                result.resultCode = 5;
                result.moneyValid = false;
            }
            // Both relation checks always run, so when both fail, code 6 overwrites code 5.
            if (!isRatioValid(num, money)) {
                // 平均每个红包金额不能大于200
                result.resultCode = 6;
                result.moneyValid = false;
            }
        }

        // Recomputed here because the relation checks may have cleared moneyValid.
        if (result.numValid && result.moneyValid && StringUtils2.isNotNull(numStr) && StringUtils2.isNotNull(moneyStr)) {
            result.complete = true;
        }
        result.money = money;
        result.num = num;
        return result;
    }

    /**
     * Copies the array into a new list. A null array throws.
     */
    public static List<LuckyMoneyDetailsItem> toList(LuckyMoneyDetailsItem[] obj) {
        ArrayList<LuckyMoneyDetailsItem> items = new ArrayList<>(obj.length);
        Collections.addAll(items, obj);
        return items;
    }

    /**
     * 验证数目与金额之间的平均值不小于minMoney
     */
    private static boolean isAverageValid(int num, float money, float minMoney) {
        // num is at least 1 here: the only caller reaches this after the count passed its own
        // check, so the division never divides by zero.
        float temp = money / num;
        if (temp >= minMoney) {
            return true;
        }
        return false;
    }

    /**
     * 验证数目与金额之间的比率，平均每个红包金额不能大于200
     *
     * @param num   个数
     * @param money 金额
     * @return true 有效，false 无效
     */
    private static boolean isRatioValid(float num, float money) {
        float temp = money / num;
        // The bound is inclusive: an average of exactly 200 passes, while 200.01 fails.
        if (temp <= 200) {
            return true;
        }
        return false;
    }

    /**
     * 格式化货币
     */
    public static String formatCurrency(String money) {
        // Truncates to two decimals before formatting with the China locale's currency symbol. For
        // example, "12.349" shows as 12.34. Non-numeric text makes the BigDecimal constructor
        // throw.
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.CHINA);
        return format.format(new BigDecimal(money).setScale(2, BigDecimal.ROUND_DOWN));
    }

    /**
     * 保留两位小数
     */
    public static float parseMoney(String money) {
        // Truncates rather than rounds, so "1.999" becomes 1.99, then converts to float, which may
        // not hold it exactly.
        return new BigDecimal(money).setScale(2, BigDecimal.ROUND_DOWN).floatValue();
    }
}
