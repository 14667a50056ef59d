/*
 * Puts a client list in the MultiPeerUtil singleton before opening the screen, and that list
 * decides whether the screen stays open or closes during setup. The first test also checks that
 * the switch stores the push setting in SettingLogic and that the assistant button starts a chat
 * and closes the screen.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.baidu.hi.R;
import com.baidu.hi.bean.command.UserSetDeviceCommand;
import com.baidu.hi.common.MultiPeerUtil;
import com.baidu.hi.entity.ClientInfo;
import com.baidu.hi.logic.SettingLogic;
import com.baidu.hi.widget.Switch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * While the user is also online on a desktop, this screen sets whether messages still reach the
 * phone and opens the file assistant; with no desktop online it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePushSettingActivityTest {

    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
        // The singleton outlives each test, so the peer list is emptied here; a desktop left from
        // one test would otherwise keep the screen open in the next.
        MultiPeerUtil.getInstance().setPeers(new ArrayList<ClientInfo>());
    }

    @Test
    public void withADesktopOnlineTheSwitchSetsThePushAndTheAssistantOpens() {
        ClientInfo desktop = new ClientInfo();
        // One peer with platform 8 is enough for the screen to stay open.
        desktop.platform = 8;
        List<ClientInfo> peers = new ArrayList<>();
        peers.add(desktop);
        MultiPeerUtil.getInstance().setPeers(peers);

        OnlinePushSettingActivity screen = Robolectric.buildActivity(OnlinePushSettingActivity.class).setup().get();
        assertFalse(screen.isFinishing());
        Switch push = screen.findViewById(R.id.switch_push);
        assertFalse(push.isChecked());
        // setChecked alone, with no click, stores ONLINE_PUSH_OPEN in SettingLogic.
        push.setChecked(true);
        assertEquals(UserSetDeviceCommand.ONLINE_PUSH_SWITCH.ONLINE_PUSH_OPEN, SettingLogic.getInstance().getOnlinePushSwitch());

        screen.findViewById(R.id.btn_file_assistant).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        // The imid is read with a default of 0, so a missing extra fails the check instead of
        // passing.
        assertEquals(2248282820L, chat.getLongExtra("chatUserImid", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withNoDesktopOnlineTheScreenCloses() {
        // With the peer list empty, the screen finishes during setup.
        OnlinePushSettingActivity screen = Robolectric.buildActivity(OnlinePushSettingActivity.class).setup().get();
        assertTrue(screen.isFinishing());
    }
}
