/*
 * Drives the downloaded-expressions screen through Robolectric against its real databases. The
 * test binds the core service, stores and logs in a user, and saves two packages. It then builds
 * the activity and waits for the adapter to fill, checks a row, taps delete, confirms in the
 * dialog, and waits again for the list and the database to shrink. Two helpers support this:
 * waitFor pumps the main looper while background work finishes, and tap finds a dialog button by
 * its label.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.EmotionPackageDBUtil;
import com.baidu.hi.entity.EmotionPackage;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * "My expressions" lists the user's downloaded packages in their order; checking one enables the
 * delete button, and a confirmed delete takes the package off the list and out of the downloaded
 * ones.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionMineUITest {

    /**
     * Builds a package the way the test stores every downloaded one: status 3 and the given order.
     * Order, not save order, decides its row, as the later asserts show.
     */
    private static EmotionPackage downloaded(int id, String name, int order) {
        EmotionPackage pack = new EmotionPackage();
        pack.setEmotionId(id);
        pack.setName(name);
        pack.setOrder(order);
        pack.setStatus(3);
        return pack;
    }

    @Test
    public void checkedPackageIsDeletedAfterConfirming() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric binds CoreService only if its binder is registered first; the shadow then
        // hands this binder to any bindService call for that component.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        // The user is stored and logged in before any activity is built, so the screen starts with
        // an account in place.
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);
        EmotionPackageDBUtil.getInstance().saveEntity(downloaded(7, "Cats", 2));
        // Dogs has order 1 and Cats order 2, so Dogs is expected in row 0 even though it was saved
        // second.
        EmotionPackageDBUtil.getInstance().saveEntity(downloaded(8, "Dogs", 1));

        ExpressionMineUI screen = Robolectric.buildActivity(ExpressionMineUI.class).setup().get();
        // The adapter is null until the worker-thread load hands back, so the null check must come
        // before getCount.
        waitFor(() -> screen.mListAdapter != null && screen.mListAdapter.getCount() == 2);
        Button delete = screen.findViewById(R.id.delete_button);
        assertEquals(View.GONE, screen.findViewById(R.id.no_express).getVisibility());
        // With nothing checked, the delete button starts disabled.
        assertFalse(delete.isEnabled());

        ViewGroup parent = new FrameLayout(screen);
        // Rows are inflated straight from the adapter into a detached parent; the list view itself
        // is never laid out or scrolled.
        View first = screen.mListAdapter.getView(0, null, parent);
        assertEquals("Dogs", ((TextView) first.findViewById(R.id.express_name)).getText().toString());
        ((CheckBox) first.findViewById(R.id.click_remove)).performClick();
        assertTrue(delete.isEnabled());

        delete.performClick();
        // The dialog wires its buttons once it is shown.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm button is found by its label text; tap returns false if no view carries that
        // label, which fails this assert.
        assertTrue(tap(confirm.getWindow().getDecorView(), app.getString(R.string.expression_delete_left_button)));
        waitFor(() -> screen.mListAdapter.getCount() == 1);
        assertEquals("Cats", ((TextView) screen.mListAdapter.getView(0, null, parent)
                .findViewById(R.id.express_name)).getText().toString());
        List<EmotionPackage> left = EmotionPackageDBUtil.getInstance().getAllPackages();
        assertEquals(1, left.size());
        // Only package 7 (Cats) is left in the database, so the confirmed delete removed the
        // stored row and not just the list item.
        assertEquals(7, left.get(0).getEmotionId());
    }

    private interface Condition {
        boolean met();
    }

    /** The lists are read and written on a worker thread that hands back to the main looper. */
    private static void waitFor(Condition condition) throws InterruptedException {
        // Each pass runs the main looper 50 ms ahead and sleeps 10 ms of real time so the worker
        // thread can post. After 1000 passes it gives up, having waited about ten seconds of real
        // time.
        for (int i = 0; i < 1000 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // Checking once more after the loop turns a timeout into a test failure instead of a
        // silent pass.
        assertTrue(condition.met());
    }

    /**
     * Depth-first search for the first TextView whose text equals the label. It returns
     * performClick's result, which is true only if that view has a click listener.
     */
    private static boolean tap(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
