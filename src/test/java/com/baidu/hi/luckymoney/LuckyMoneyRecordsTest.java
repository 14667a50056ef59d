/*
 * Opens the lucky money screen the way the Me page does and checks its records page. `open()`
 * binds the message core, stores and signs in an account, builds `LuckyMoneyActivity` with the
 * records fragment named in its intent extra, and drains the main looper so queued fragment work
 * has run. Both tests start from `open()` and share that signed-in state. The first checks the
 * year label against server time and that back finishes the screen. The second recreates the
 * activity first, then checks that exactly one back-stack entry survives and that back still
 * closes.
 */
package com.baidu.hi.luckymoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.baidu.hi.activities.PeopleScreens;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.ServerTimeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

/**
 * The Me page's lucky money entry opens the lucky money screen on the records of this year's
 * received packets; back from that single page closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyMoneyRecordsTest {

    /**
     * The same imid is inserted into the user table and then passed to `setUserLogin`, so the
     * signed-in account is the one built in `open()`.
     */
    private static final long ME = 1001L;

    /** Signed in, with the message core bound, the lucky money screen opens on the records page. */
    private static ActivityController<LuckyMoneyActivity> open() {
        Application app = PeopleScreens.bindCore();
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = ME;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);

        Intent intent = new Intent(app, LuckyMoneyActivity.class)
                .putExtra(LuckyMoneyActivity.FRAGMENT_KEY, LuckyMoneyActivity.ALL_LUCKY_MONEY_FRAGMENT);
        ActivityController<LuckyMoneyActivity> controller = Robolectric.buildActivity(LuckyMoneyActivity.class, intent).setup();
        // Idling runs posted main-thread work, such as fragment transactions, before the caller
        // inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void opensOnThisYearsRecordsAndBackCloses() {
        LuckyMoneyActivity screen = open().get();

        assertEquals(LuckyMoneyActivity.ALL_LUCKY_MONEY_FRAGMENT, screen.getTopFragment());
        // The fragment is looked up by its type number turned into a string, the tag the activity
        // is expected to have used when adding it.
        AllLuckyMoneyFragment records = (AllLuckyMoneyFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(LuckyMoneyActivity.ALL_LUCKY_MONEY_FRAGMENT));
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(ServerTimeManager.getInstance().getServerTime());
        // The expected label shows the later of 2018 and the server's current year. With server
        // time in 2017 the text is 2018 plus the year tag; in 2025 it is 2025 plus the tag.
        int newest = Math.max(2018, now.get(Calendar.YEAR));
        assertEquals(newest + screen.getString(R.string.lucky_money_list_item_year_tag),
                records.yearText.getText().toString());

        // With a single page on the stack, back is expected to finish the activity rather than pop
        // to an empty container.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void afterTheScreenTurnsBackStillCloses() {
        ActivityController<LuckyMoneyActivity> controller = open();
        // The user turns the device: the screen is made again from its saved state.
        controller.recreate();
        // After `recreate()` restores fragments from saved state, idling lets the restored
        // transactions settle before the stack is counted.
        shadowOf(Looper.getMainLooper()).idle();
        LuckyMoneyActivity screen = controller.get();

        assertEquals(LuckyMoneyActivity.ALL_LUCKY_MONEY_FRAGMENT, screen.getTopFragment());
        // A count of exactly 1 shows the restored records page was not added a second time on top
        // of the saved one. With 2 entries, the next back would pop a page instead of closing.
        assertEquals(1, screen.getSupportFragmentManager().getBackStackEntryCount());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
