/*
 * Opens the global search from a main screen reached through a real sign-in. It checks that the
 * voice panel appears only after the voice button is pressed, and that neither screen closes.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The search screen that the chats tab's search button opens: its voice button opens the voice
 * input panel, with the button to hold while speaking.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchVoiceTest {

    @After
    public void tearDown() {
        PeopleScreens.signOut();
        // Resets the application-wide status as well, so the next test starts from OFFLINE.
        HiApplication.setAppStatus(HiApplication.AppStatus.OFFLINE);
    }

    @Test
    public void theVoiceButtonOpensTheVoiceInputPanel() throws Exception {
        MainActivity main = PeopleScreens.signInThroughLogin();
        GlobalSearchActivity search = PeopleScreens.openGlobalSearch(main);
        PeopleScreens.idle();
        // Before the press, the hold-to-speak button is not in the view tree at all.
        assertNull(search.findViewById(R.id.voice_button));

        search.findViewById(R.id.search_voice).performClick();
        // Idling lets the panel be shown before isShown is checked.
        PeopleScreens.idle();
        assertTrue(search.findViewById(R.id.voice_button).isShown());
        assertFalse(search.isFinishing());
        assertFalse(main.isFinishing());
    }
}
