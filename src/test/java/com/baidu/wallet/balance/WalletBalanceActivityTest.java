/*
 * Opens the balance page without a wallet session and checks that only the sign-in prompt shows.
 * Tapping sign-in, with a network, leaves the prompt up and the page open. With no active network,
 * the same tap only shows a toast.
 */
package com.baidu.wallet.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.baidu.apollon.utils.ResUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The balance page without a wallet session (the wallet service can't be reached here) shows only
 * the sign-in prompt; its sign-in button tries to sign in and, as that fails, the prompt stays;
 * with no network the button only says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WalletBalanceActivityTest {

    private static View find(WalletBalanceActivity screen, String name) {
        return screen.findViewById(ResUtils.id(screen, name));
    }

    @Test
    public void signedOutPageShowsSignInPromptThatStaysWhenSignInFails() {
        WalletBalanceActivity screen = Robolectric.buildActivity(WalletBalanceActivity.class).setup().get();

        assertEquals(View.GONE, find(screen, "content").getVisibility());
        assertEquals(View.VISIBLE, find(screen, "bd_wallet_unlogin_layout").getVisibility());
        assertEquals("Sign in to see your balance",
                ((TextView) find(screen, "bd_wallet_empty_view_tip")).getText().toString());

        // The sign-in attempt fails, so the assertions after it check that nothing has changed.
        find(screen, "bd_wallet_balance_loginbtn").performClick();

        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, find(screen, "bd_wallet_unlogin_layout").getVisibility());
        assertEquals(View.GONE, find(screen, "content").getVisibility());
    }

    @Test
    public void signInWithoutNetworkOnlySaysSo() {
        WalletBalanceActivity screen = Robolectric.buildActivity(WalletBalanceActivity.class).setup().get();
        ConnectivityManager connectivity =
                (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the page's network check fails before it tries to sign in.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        find(screen, "bd_wallet_balance_loginbtn").performClick();

        assertEquals("Network unavailable", ShadowToast.getTextOfLatestToast());
        // The missing network is only reported as a toast; the page stays open.
        assertFalse(screen.isFinishing());
    }
}
