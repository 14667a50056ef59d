/*
 * Opens the sticker preview for a chat message that carries a sticker file, and checks that the
 * market button appears and leads to the expression market. The test binds the core service and
 * logs a user in first, and passes the message through the intent extra. It then pumps the main
 * looper until a worker thread has made the button visible, or until the loop runs out.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.baidu.hi.R;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * A sticker from a chat that the user hasn't got among their own expressions offers the way to
 * the expression market.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionPreviewTest {

    @Test
    public void stickerTheUserLacksLeadsToTheMarket() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);

        ChatMessage2 sticker = new ChatMessage2();
        // The message gets type 6 and a local file name only, and this test saves no expression
        // packages for the user.
        sticker.setMsgType(6);
        sticker.setLocalFileName("0a1b2c.gif");
        ExpressionPreview screen = Robolectric.buildActivity(ExpressionPreview.class,
                new Intent(app, ExpressionPreview.class).putExtra(ExpressionPreview.KEY_CHAT_INFORMATION_OBJECT, sticker))
                .setup().get();
        // The user's own expressions are counted on a worker thread.
        for (int i = 0; i < 1000 && screen.mButton.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // The loop ends either when the button shows or after 1000 passes; this assert is what
        // fails on a timeout.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.goto_market).getVisibility());

        screen.mButton.performClick();
        // getNextStartedActivity pops the intent the click started; if nothing was started it is
        // null, and getComponent throws.
        Intent market = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExpressionMarket.class.getName(), market.getComponent().getClassName());
        // Only the presence of the needUpdate extra is checked, not its value.
        assertTrue(market.hasExtra("needUpdate"));
    }
}
