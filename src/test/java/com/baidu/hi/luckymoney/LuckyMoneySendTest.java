/*
 * Walks from a group chat to the lucky money send screen. The test binds a `CoreService` binder so
 * the app's bind calls reach it, signs in, opens `Chat` with chat extras, taps an operation and
 * takes the intent the chat started. That same intent builds `LuckyMoneySend`, whose title is
 * checked. Count and amount are then typed, and the total field is expected to follow the amount,
 * formatted to two decimals.
 */
package com.baidu.hi.luckymoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.activities.Chat;
import com.baidu.hi.activities.ChatOperationsTest;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.webapp.core.webview.views.BridgePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The send screen opened from a group chat's operations panel for a like packet shows the like
 * page: its title, and the packet form whose total follows what the user types.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyMoneySendTest {

    @Test
    public void likePacketPageShowsItsTitleAndTotalsTheAmountTyped() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not bind services by itself; registering this binder for the component
        // lets the app's `bindService` calls receive it.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        BridgePage.signIn(4004L);
        Intent open = new Intent(app, Chat.class)
                .putExtra("chatUserImid", 1001L).putExtra("chat_intent_type", 2);
        Chat chat = Robolectric.buildActivity(Chat.class, open).setup().get();
        // Among the group's operations, the lucky money the likes share.
        ChatOperationsTest.tap(chat, "-15");
        // `getNextStartedActivity` takes the intent the chat asked to start. Building the send
        // screen from it gives the screen exactly the extras the chat passed.
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(LuckyMoneySend.class.getName(), intent.getComponent().getClassName());
        LuckyMoneySend screen = Robolectric.buildActivity(LuckyMoneySend.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        TextView title = (TextView) screen.findViewById(R.id.lucky_money_title);
        assertEquals(screen.getString(R.string.lucky_money_send_title_like), title.getText().toString());

        ((EditText) screen.findViewById(R.id.lucky_money_send_num)).setText("3");
        ((EditText) screen.findViewById(R.id.lucky_money_send_money)).setText("1.5");
        String total = ((TextView) screen.findViewById(R.id.lucky_money_total)).getText().toString();
        // With count 3 and amount 1.5 the total must end in "1.50", so it equals the amount typed
        // and not 3 × 1.5 = 4.50. The message argument prints the actual text when the check
        // fails.
        assertTrue(total, total.endsWith("1.50"));
    }
}
