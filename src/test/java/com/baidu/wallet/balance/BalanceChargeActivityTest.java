/*
 * Opens the top-up activity and works its amount field, its clear button and its top-up button.
 * The field's text decides two separate things: the clear button shows for any text, and top-up is
 * enabled only for an amount above zero. Without a wallet session, tapping top-up shows the
 * sign-in toast.
 */
package com.baidu.wallet.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.baidu.apollon.utils.ResUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The top-up page keeps at most two decimals in the amount, offers top-up only for an amount above
 * zero, clears the amount with its clear button, and, without a wallet session (the wallet service
 * can't be reached here), answers a top-up with the sign-in message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BalanceChargeActivityTest {

    /**
     * Resolves a view by its resource name through ResUtils.id, because these ids are looked up at
     * runtime.
     */
    private static View find(BalanceChargeActivity screen, String name) {
        return screen.findViewById(ResUtils.id(screen, name));
    }

    private static BalanceChargeActivity open() {
        return Robolectric.buildActivity(BalanceChargeActivity.class).setup().get();
    }

    @Test
    public void amountKeepsTwoDecimalsAndEnablesTopUpUntilCleared() {
        BalanceChargeActivity screen = open();
        EditText amount = (EditText) find(screen, "bd_wallet_charge_account");

        // The field's own watcher trims the input as it is set, so "12.345" comes back as "12.34".
        amount.setText("12.345");

        assertEquals("12.34", amount.getText().toString());
        assertTrue(find(screen, "bd_wallet_gotocharge_btn").isEnabled());
        // The clear button shows as soon as there is any text.
        assertEquals(View.VISIBLE, find(screen, "bd_wallet_charge_account_del").getVisibility());

        // Clearing the text switches off both top-up and the clear button.
        find(screen, "bd_wallet_charge_account_del").performClick();

        assertEquals("", amount.getText().toString());
        assertFalse(find(screen, "bd_wallet_gotocharge_btn").isEnabled());
        assertEquals(View.GONE, find(screen, "bd_wallet_charge_account_del").getVisibility());
    }

    @Test
    public void zeroAmountKeepsTopUpDisabled() {
        BalanceChargeActivity screen = open();
        EditText amount = (EditText) find(screen, "bd_wallet_charge_account");

        // "0.00" is not empty, so the clear button shows, but zero keeps top-up disabled. The two
        // views follow different rules.
        amount.setText("0.00");

        assertFalse(find(screen, "bd_wallet_gotocharge_btn").isEnabled());
        assertEquals(View.VISIBLE, find(screen, "bd_wallet_charge_account_del").getVisibility());
    }

    @Test
    public void topUpWithoutWalletSessionAsksToSignIn() {
        BalanceChargeActivity screen = open();
        ((EditText) find(screen, "bd_wallet_charge_account")).setText("20");

        find(screen, "bd_wallet_gotocharge_btn").performClick();

        // The toast text is compared exactly, so changing that string resource breaks this test.
        assertEquals("用户未登陆，请先登陆后再重试", ShadowToast.getTextOfLatestToast());
    }
}
