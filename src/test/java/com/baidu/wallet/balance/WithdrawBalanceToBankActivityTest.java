/*
 * Types amounts into the withdraw page and checks how it trims them, the state of the withdraw
 * button, the over-limit tip and the clear button. After that, idling the main looper delivers the
 * failed card and limit query, and the page finishes. The amount checks must come before that
 * idle, because the page closes once the failure is handled.
 */
package com.baidu.wallet.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.apollon.utils.ResUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The withdraw page checks the typed amount: it keeps two decimals and enables the withdraw
 * button for an amount within the limit, and over the limit (the balance, 0 until the service
 * answers) it disables the button and says so. When the card/limit query fails (the wallet
 * service can't be reached here) the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawBalanceToBankActivityTest {

    @Test
    public void typedAmountIsCheckedAndFailedQueryClosesThePage() {
        WithdrawBalanceToBankActivity screen =
                Robolectric.buildActivity(WithdrawBalanceToBankActivity.class).setup().get();
        EditText amount = (EditText) screen.findViewById(ResUtils.id(screen, "bd_wallet_withdraw_how_much"));
        Button withdraw = (Button) screen.findViewById(ResUtils.id(screen, "bd_wallet_withdraw_btn"));
        View clear = screen.findViewById(ResUtils.id(screen, "bd_wallet_clear_withdraw_amount"));

        // The amount keeps two decimals, so "12.345" comes back as "12.34".
        amount.setText("12.345");

        assertEquals("12.34", amount.getText().toString());
        assertTrue(withdraw.isEnabled());
        assertEquals(View.VISIBLE, clear.getVisibility());

        // 3000 is over the limit, so the button is disabled and the tip shows the over-balance
        // text.
        amount.setText("3000");

        assertFalse(withdraw.isEnabled());
        TextView tip = (TextView) screen.findViewById(ResUtils.id(screen, "bd_wallet_time_tip"));
        assertEquals("The amount is over your balance", tip.getText().toString());

        // Clearing leaves the amount empty, which keeps withdraw disabled.
        clear.performClick();

        assertEquals("", amount.getText().toString());
        assertFalse(withdraw.isEnabled());

        // Only now are the queued results of the query handled; its failure makes the page finish.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }
}
