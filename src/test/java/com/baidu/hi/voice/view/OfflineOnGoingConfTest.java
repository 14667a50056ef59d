/*
 * Fills VoiceManager's private offlineConferences through reflection, then opens
 * OfflineOnGoingConf. It checks that the list adapter yields one name per conference, in order,
 * and that the close button finishes the screen. CoreService is bound before each test, and the
 * list is reset to null after each one. When the list is not set, the screen finishes during
 * setup.
 */
package com.baidu.hi.voice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.ListView;

import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.qr.R;
import com.baidu.hi.voice.entities.Conference;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.presenter.VoiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Calls still going on that the user missed while offline are listed to join, a one-to-one call
 * under its member's name; closing leaves the list. With none, the screen closes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineOnGoingConfTest {

    /** The voice manager's offline calls, as its offline query leaves them. */
    private static void setOfflineConferences(List<Conference> conferences) throws ReflectiveOperationException {
        Field field = VoiceManager.class.getDeclaredField("offlineConferences");
        field.setAccessible(true);
        // Arrays.asList gives a fixed-size list, so any add or remove on it throws
        // UnsupportedOperationException.
        field.set(VoiceManager.getInstance(), conferences);
    }

    /**
     * A conference with one member stands for a one-to-one call, and the list shows that member's
     * nickname.
     */
    private static Conference callWith(String name) {
        Participant member = new Participant();
        // The int hash code is widened to long; the two names used give two different ids.
        member.imid = name.hashCode();
        member.nickname = name;
        Conference conference = new Conference();
        // Only members is filled in; cid and owner keep their defaults.
        conference.members.add(member);
        return conference;
    }

    @Before
    public void bindCore() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
    }

    @After
    public void forget() throws ReflectiveOperationException {
        // Resets the list to null, so a later test starts without offline calls.
        setOfflineConferences(null);
    }

    @Test
    public void missedCallsAreListedByNameAndCloseLeaves() throws ReflectiveOperationException {
        // Two conferences, in the order the rows are expected.
        setOfflineConferences(Arrays.asList(callWith("Ann"), callWith("Bob")));

        OfflineOnGoingConf screen = Robolectric.buildActivity(OfflineOnGoingConf.class).setup().get();
        ListView list = screen.findViewById(R.id.offline_ongoing_list);
        // One row per conference.
        assertEquals(2, list.getAdapter().getCount());
        // Items are the displayed name strings themselves, not Conference objects.
        assertEquals("Ann", list.getAdapter().getItem(0));
        assertEquals("Bob", list.getAdapter().getItem(1));

        // Close only finishes the screen; the list is left as it was set.
        screen.findViewById(R.id.offline_ongoing_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutMissedCallsTheScreenCloses() {
        // offlineConferences is never set in this test, so nothing is pending and setup ends in
        // finish.
        OfflineOnGoingConf screen = Robolectric.buildActivity(OfflineOnGoingConf.class).setup().get();
        assertTrue(screen.isFinishing());
    }
}
