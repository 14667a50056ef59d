/*
 * Starts the links screen against an in-process core service with no active network. It then
 * checks which of three views is shown: the error view, the empty message or the list.
 */
package com.baidu.hi.msgsearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.baidu.hi.R;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.widget.GifView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The links shared in a chat come from the server: with no network the screen shows the
 * no-network state rather than an empty list.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgSearchLinksActivityTest {

    @Test
    public void offlineLinksShowNoNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        // Binding the core in-process lets the screen start without a separate service process.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Unlike the member screen, this one takes the chat id and type as long and int extras.
        Intent intent = new Intent(app, MsgSearchLinksActivity.class)
                .putExtra("chat_intent_chatId", 300L).putExtra("chat_intent_type", 2);
        MsgSearchLinksActivity screen = Robolectric.buildActivity(MsgSearchLinksActivity.class, intent).setup().get();
        // Runs what the screen posted to the main looper during setup, so the views have been
        // updated before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        GifView error = screen.findViewById(R.id.links_gif);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(GifView.TYPE_NO_NETWORK, error.getCurrentType());
        // With both the empty message and the list gone, the no-network view is the only one of
        // the three that is visible.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_empty_msg).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.links_list).getVisibility());
    }
}
