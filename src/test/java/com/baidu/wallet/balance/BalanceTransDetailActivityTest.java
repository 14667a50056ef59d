/*
 * Passes a trade to the detail page in the intent and reads back the shown fields. The trade's
 * behav picks the income row or the expense row, and the test checks that the other row and its
 * separator are hidden. Opening the page with no trade makes it finish at once.
 */
package com.baidu.wallet.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.apollon.utils.ResUtils;
import com.baidu.wallet.balance.datamodel.BalanceTransResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The balance trade page shows the trade handed to it: the amount in the income or the expense row
 * (by the trade's direction, the other row hidden), and its number, type, remark and time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BalanceTransDetailActivityTest {

    /**
     * Only behav changes between the two trades, so a difference in the page comes from the
     * direction alone.
     */
    private static BalanceTransResponse.AccountInfo trade(int behav) {
        BalanceTransResponse.AccountInfo info = new BalanceTransResponse.AccountInfo();
        info.behav = behav;
        info.amount = "12.50";
        info.trans_di = "2016120100001";
        info.trans_type_name = "Top-up";
        info.remark = "from card";
        info.date = "2016-12-01 10:00";
        return info;
    }

    private static BalanceTransDetailActivity open(BalanceTransResponse.AccountInfo info) {
        Intent intent = new Intent(RuntimeEnvironment.application, BalanceTransDetailActivity.class);
        // putExtra accepts AccountInfo, so that type is Serializable or Parcelable. The page reads
        // it back under this same key.
        intent.putExtra("wallet_balance_trans_info", info);
        return Robolectric.buildActivity(BalanceTransDetailActivity.class, intent).setup().get();
    }

    private static View find(BalanceTransDetailActivity screen, String name) {
        return screen.findViewById(ResUtils.id(screen, name));
    }

    private static String text(BalanceTransDetailActivity screen, String name) {
        // The named view must be a TextView, or the cast throws.
        return ((TextView) find(screen, name)).getText().toString();
    }

    @Test
    public void incomeTradeShowsItsAmountAsIncomeAndItsDetails() {
        // behav 2 shows as income here.
        BalanceTransDetailActivity screen = open(trade(2));

        // The page adds " yuan" to the amount text as it was given.
        assertEquals("12.50 yuan", text(screen, "bd_wallet_balance_trans_detail_income"));
        assertEquals(View.VISIBLE, find(screen, "bd_wallet_balance_trans_detail_income_ll").getVisibility());
        assertEquals(View.GONE, find(screen, "bd_wallet_balance_trans_detail_outcome_ll").getVisibility());
        assertEquals(View.GONE, find(screen, "bd_wallet_balance_trans_detail_outcome_separate").getVisibility());
        assertEquals("2016120100001", text(screen, "bd_wallet_balance_trans_detail_trans_di"));
        assertEquals("Top-up", text(screen, "bd_wallet_balance_trans_detail_trans_type"));
        assertEquals("from card", text(screen, "bd_wallet_balance_trans_detail_remark"));
        assertEquals("2016-12-01 10:00", text(screen, "bd_wallet_balance_trans_detail_time"));
    }

    @Test
    public void expenseTradeShowsItsAmountAsExpenseOnly() {
        // behav 1 shows as expense here.
        BalanceTransDetailActivity screen = open(trade(1));

        assertEquals("12.50 yuan", text(screen, "bd_wallet_balance_trans_detail_outcome"));
        assertEquals(View.VISIBLE, find(screen, "bd_wallet_balance_trans_detail_outcome_ll").getVisibility());
        assertEquals(View.GONE, find(screen, "bd_wallet_balance_trans_detail_income_ll").getVisibility());
        // For an expense, the income row and its separator are both hidden.
        assertEquals(View.GONE, find(screen, "bd_wallet_balance_trans_detail_income_separate").getVisibility());
    }

    @Test
    public void pageWithoutATradeCloses() {
        // No trade extra is added, so the page has nothing to show and finishes during setup.
        Intent intent = new Intent(RuntimeEnvironment.application, BalanceTransDetailActivity.class);
        BalanceTransDetailActivity screen =
                Robolectric.buildActivity(BalanceTransDetailActivity.class, intent).setup().get();

        assertTrue(screen.isFinishing());
    }
}
