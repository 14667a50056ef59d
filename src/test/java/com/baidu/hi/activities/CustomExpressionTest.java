package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.EmotionDBUtil;
import com.baidu.hi.entity.CustomEmotion;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The user's own stickers are counted and listed with an "add" cell at the end; in edit mode the
 * add cell goes away, and picking a sticker enables the delete button with the number picked.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomExpressionTest {

    private static CustomEmotion sticker(int id, String md5) {
        CustomEmotion emotion = new CustomEmotion();
        emotion.setId(id);
        emotion.setMd5(md5);
        emotion.setPackageId(0);
        emotion.setStatus(0);
        return emotion;
    }

    /** Signs the account in with two stickers stored and opens the screen once it counts them. */
    private static CustomExpression openWithTwoStickers(Application app) throws InterruptedException {
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);
        EmotionDBUtil.getInstance().insertEntity(sticker(1, "aaa"));
        EmotionDBUtil.getInstance().insertEntity(sticker(2, "bbb"));
        CustomExpression screen = Robolectric.buildActivity(CustomExpression.class).setup().get();
        TextView count = screen.findViewById(R.id.count);
        String two = app.getString(R.string.cface_manage_size, 2);
        waitFor(() -> two.equals(count.getText().toString()));
        return screen;
    }

    @Test
    public void stickersAreCountedAndPickedForDeletingInEditMode() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        CustomExpression screen = openWithTwoStickers(app);
        assertEquals(3, screen.mList.size());
        assertEquals(3, screen.mList.get(2).displayType);
        Button delete = screen.findViewById(R.id.delete_button);
        assertFalse(delete.isEnabled());

        screen.findViewById(R.id.bt_forward).performClick();
        waitFor(() -> screen.mList.size() == 2);
        assertTrue(screen.isEditMode);
        screen.mDraggableView.performItemClick(null, 1, 1);
        assertTrue(delete.isEnabled());
        assertEquals(app.getString(R.string.cface_manage_deleted_nums, 1), delete.getText().toString());
    }

    /**
     * The add cell still shown while the stickers are read again for edit mode opens the picture
     * picker when tapped; the list then drops it.
     */
    @Test
    public void theAddCellTappedWhileEditModeLoadsOpensThePicker() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        CustomExpression screen = openWithTwoStickers(app);

        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = pool.getCompletedTaskCount();
        screen.findViewById(R.id.bt_forward).performClick();
        // The stickers are read again on the worker thread; the grid is not redrawn yet.
        for (int i = 0; i < 1000 && pool.getCompletedTaskCount() == done; i++) {
            Thread.sleep(10);
        }
        screen.mDraggableView.performItemClick(null, 2, 2);

        assertNotNull(shadowOf(screen).getNextStartedActivity());
        waitFor(() -> screen.mList.size() == 2);
        assertFalse(screen.isFinishing());
    }

    private interface Condition {
        boolean met();
    }

    /** The stickers are read on a worker thread that hands back to the main looper. */
    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(condition.met());
    }
}
