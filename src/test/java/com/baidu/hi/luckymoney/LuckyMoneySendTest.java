package com.baidu.hi.luckymoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.hi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The send screen opened for a like packet shows the like page: its title, and the packet form
 * whose total follows what the user types.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyMoneySendTest {

    @Test
    public void likePacketPageShowsItsTitleAndTotalsTheAmountTyped() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LuckyMoneySend.class);
        intent.putExtra("key_start_for", "for_multi_getter_like");
        intent.putExtra("key_chat_type", 2);
        intent.putExtra("key_chat_id", 1001L);
        LuckyMoneySend screen = Robolectric.buildActivity(LuckyMoneySend.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        TextView title = (TextView) screen.findViewById(R.id.lucky_money_title);
        assertEquals(screen.getString(R.string.lucky_money_send_title_like), title.getText().toString());

        ((EditText) screen.findViewById(R.id.lucky_money_send_num)).setText("3");
        ((EditText) screen.findViewById(R.id.lucky_money_send_money)).setText("1.5");
        String total = ((TextView) screen.findViewById(R.id.lucky_money_total)).getText().toString();
        assertTrue(total, total.endsWith("1.50"));
    }
}
