/*
 * Tries to open a lucky money envelope as an account that has no passport token. The test signs in
 * the account and opens `LuckyMoneyActivity` on the envelope fragment, with a
 * `LuckyMoneyTryOpenEvent` as the parcelable extra. It then taps open twice, and after each tap
 * `waitForToasts` polls the main looper until the expected toast count appears. Each tap must
 * toast the system error while the closed envelope stays visible. The second tap must produce its
 * own toast, so the first failure must have left the open button usable. `tearDown` clears the
 * database cache so the inserted account is not seen by later tests.
 */
package com.baidu.hi.luckymoney;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.luckymoney.logic.LuckyMoneyTryOpenEvent;
import com.baidu.hi.push.R;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * A packet's envelope screen: tapping open with no passport token to send (the account signed in
 * without one) sends nothing; the screen says so, stays on the closed envelope and lets the user
 * tap open again.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenEnvelopeFragmentTest {

    @After
    public void tearDown() {
        // Clears cached DAO data after each test so rows inserted here do not carry over into the
        // next test in the same process.
        BaseDao.clearAllDbCache();
    }

    @Test
    public void openingWithoutAPassportTokenShowsTheErrorAndOffersOpenAgain() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 5005L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        // No token is set on this account before it is marked logged in; the expected error
        // depends on the open path finding none.
        UserDbUtil.getInstance().setUserLogin(5005L);

        LuckyMoneyTryOpenEvent packet = new LuckyMoneyTryOpenEvent();
        packet.setMoneyId("m77");
        packet.setBaiduId("sign77");
        packet.setFromChatType(2);
        packet.setFromChatId(900L);
        packet.setDisplayName("Li Lei");
        Intent intent = new Intent(app, LuckyMoneyActivity.class)
                .putExtra(LuckyMoneyActivity.FRAGMENT_KEY, LuckyMoneyActivity.OPEN_ENVELOPE_FRAGMENT)
                .putExtra(LuckyMoneyActivity.PARCELABLE_KEY, packet);
        LuckyMoneyActivity screen = Robolectric.buildActivity(LuckyMoneyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View open = screen.findViewById(R.id.button_open_lucky_money);
        open.performClick();
        waitForToasts(1);
        String error = screen.getString(com.baidu.hi.R.string.lucky_money_system_error);
        // Comparing against the string resource keeps the check tied to the app's own text rather
        // than a literal.
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_lucky_money_envelope).getVisibility());

        // The failed open no longer holds the screen: a second tap tries again.
        open.performClick();
        waitForToasts(2);
        // A count of 2 proves the second tap raised a toast of its own rather than the first one
        // being read again.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }

    private static void waitForToasts(int count) throws InterruptedException {
        // Polls at most 500 rounds, each advancing the looper clock 50 ms and sleeping 10 ms of
        // real time so work on other threads can post back. That bounds the wait at 25 s of looper
        // time and about 5 s of wall time. If the count is never reached it returns silently and
        // the assertions that follow fail.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
