/*
 * Calls the static checks in LuckyMoneyAmountUtil with typed strings and reads SendCheckResult.
 * moneyValid and numValid flag each field, complete says whether the send can go on, and
 * resultCode names the rule that failed. In validateAmounts the checks run in a fixed order, and a
 * later failure overwrites an earlier code.
 */
package com.baidu.hi.luckymoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The send screens check what the user types before the send button unlocks: one envelope's
 * amount against the per-envelope limit, and a count with a total against the count limit, a
 * minimum share of 0.01 and at most 200 a share.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyMoneyAmountUtilTest {

    @Test
    public void singleAmountUnlocksSendingOnlyWithinOneCentAndTheLimit() {
        // A leading dot is read as 0.5, which is at least one cent and within the limit of 200.
        SendCheckResult ok = LuckyMoneyAmountUtil.validateSingleAmount(".5", 200);
        assertTrue(ok.moneyValid);
        assertTrue(ok.complete);
        assertEquals(0.5f, ok.money, 0f);

        SendCheckResult tooSmall = LuckyMoneyAmountUtil.validateSingleAmount("0.001", 200);
        assertFalse(tooSmall.moneyValid);
        assertFalse(tooSmall.complete);
        // 0.001 is below one cent, giving code 2.
        assertEquals(2, tooSmall.resultCode);

        SendCheckResult tooBig = LuckyMoneyAmountUtil.validateSingleAmount("200.01", 200);
        assertFalse(tooBig.complete);
        // 200.01 is above the limit of 200, giving code 1.
        assertEquals(1, tooBig.resultCode);

        // Nothing typed yet is no error, but nothing to send either.
        SendCheckResult empty = LuckyMoneyAmountUtil.validateSingleAmount("", 200);
        assertTrue(empty.moneyValid);
        assertFalse(empty.complete);
        assertEquals(0, empty.resultCode);
    }

    @Test
    public void countAndTotalMustGiveEachEnvelopeBetweenOneCentAndTwoHundred() {
        // The arguments are count, total, count limit, minimum share and total limit; 9 over 3
        // gives a share of 3.
        SendCheckResult ok = LuckyMoneyAmountUtil.validateAmounts("3", "9", 100, 0.01f, 20000);
        assertTrue(ok.complete);
        assertEquals(3, ok.num);

        SendCheckResult noCount = LuckyMoneyAmountUtil.validateAmounts("0", "9", 100, 0.01f, 20000);
        assertFalse(noCount.numValid);
        // A count of 0 gives code 8.
        assertEquals(8, noCount.resultCode);

        SendCheckResult tooMany = LuckyMoneyAmountUtil.validateAmounts("101", "9", 100, 0.01f, 20000);
        // 101 envelopes is above the count limit of 100, giving code 7.
        assertEquals(7, tooMany.resultCode);

        SendCheckResult shareTooSmall = LuckyMoneyAmountUtil.validateAmounts("10", "0.05", 100, 0.01f, 20000);
        assertFalse(shareTooSmall.complete);
        // 0.05 over 10 is a share of 0.005, below 0.01, giving code 5.
        assertEquals(5, shareTooSmall.resultCode);

        SendCheckResult shareTooBig = LuckyMoneyAmountUtil.validateAmounts("2", "500", 100, 0.01f, 20000);
        assertFalse(shareTooBig.complete);
        // 500 over 2 is a share of 250, above 200, giving code 6.
        assertEquals(6, shareTooBig.resultCode);

        // With both wrong, the later check (the total) decides the code shown.
        SendCheckResult both = LuckyMoneyAmountUtil.validateAmounts("0", "30000", 100, 0.01f, 20000);
        assertEquals(3, both.resultCode);
    }

    @Test
    public void amountsAreCutToCentsNotRounded() {
        // 1.999 becomes 1.99, not 2.00.
        assertEquals(1.99f, LuckyMoneyAmountUtil.parseMoney("1.999"), 0f);
        // 12.349 is shown as 12.34.
        assertTrue(LuckyMoneyAmountUtil.formatCurrency("12.349").contains("12.34"));
    }
}
