/*
 * Fills the MultiPeerUtil singleton with a client list before opening the screen, whose adapter
 * shows one row per client. It then puts a shorter list in the singleton, posts a UI event and
 * idles the main looper, so the screen's handler runs and the same adapter reports the new count.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.ClientInfo;
import com.baidu.hi.common.MultiPeerUtil;
import com.baidu.hi.utils.UIEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in devices screen lists the user's other clients with a "force offline" button each,
 * marks this phone instead, and follows the list when the core reports a change.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiPeerSettingTest {

    /** The system hands the program its message core when it binds the core service. */
    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    /**
     * Only the platform code and the device name differ between rows; the location and time are
     * fixed so they play no part in the checks.
     */
    private static ClientInfo peer(int platform, String device) {
        ClientInfo info = new ClientInfo();
        info.platform = platform;
        info.device = device;
        info.location = "Beijing";
        info.time = 1797156000L;
        return info;
    }

    /**
     * Builds a new row with a null convertView each call, so no recycled view carries over text
     * from another position.
     */
    private static String button(ListAdapter adapter, int position, ListView list) {
        return ((TextView) adapter.getView(position, null, list).findViewById(R.id.btn_kickout)).getText().toString();
    }

    @Test
    public void listsTheOtherClientsAndFollowsAnUpdate() {
        List<ClientInfo> peers = new ArrayList<>();
        // Rows keep the list order: the 0x08 entry at position 0 must show the this-device label,
        // and the 0x02 entry at position 1 the force-offline button.
        peers.add(peer(0x08, "This phone"));
        peers.add(peer(0x02, "Office PC"));
        MultiPeerUtil.getInstance().setPeers(peers);

        MultiPeerSetting screen = Robolectric.buildActivity(MultiPeerSetting.class).setup().get();
        ListView list = screen.findViewById(R.id.multipeer_setting_list);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals(screen.getString(R.string.this_device), button(adapter, 0, list));
        assertEquals(screen.getString(R.string.force_offline), button(adapter, 1, list));
        // The row's platform field shows the device name given in the ClientInfo.
        assertEquals("Office PC", ((TextView) adapter.getView(1, null, list)
                .findViewById(R.id.tv_multipeer_platform)).getText().toString());

        // The PC went offline: the core hands over a new list and reports the change.
        List<ClientInfo> now = new ArrayList<>();
        now.add(peer(0x08, "This phone"));
        // The new list is in place before the event is sent, so the handler reads it when it runs.
        MultiPeerUtil.getInstance().setPeers(now);
        UIEvent.getInstance().sendEmptyMessage(262146);
        // The event is queued on the main looper and takes effect only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter fetched before the update now reports one row.
        assertEquals(1, adapter.getCount());
    }
}
