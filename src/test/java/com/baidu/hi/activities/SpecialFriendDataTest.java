/*
 * Opens SpecialFriendData for one stored friend and checks the profile and both of its links. The
 * two labels must equal string resources, not the stored name "Files". Clicking the chat container
 * and then the files row each starts an activity, read in order from the shadow. PeopleScreens
 * signs in before the test and out after it.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.file.view.FileListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The file assistant's profile names it and its function; its chat button opens the chat with
 * it and its files row opens the files exchanged with it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialFriendDataTest {

    /**
     * The imid the screen is opened with; the same value must come back in the chat intent and in
     * the files intent's gid extra.
     */
    private static final long ASSISTANT = 6600L;

    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    @Test
    public void theAssistantsProfileLeadsToItsChatAndFiles() {
        PeopleScreens.storeFriend(ASSISTANT, "Files");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialFriendData.class)
                .putExtra(SpecialFriendData.IMID, ASSISTANT);
        SpecialFriendData screen = Robolectric.buildActivity(SpecialFriendData.class, intent).setup().get();
        // The name comes from a resource, so the stored friend name has no effect on this label.
        assertEquals(screen.getString(R.string.file_assist),
                ((TextView) screen.findViewById(R.id.special_friend_name)).getText().toString());
        assertEquals(screen.getString(R.string.file_assist_func),
                ((TextView) screen.findViewById(R.id.special_friend_function_describe)).getText().toString());

        screen.findViewById(R.id.special_friend_data_button_container).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call sees only the
        // files screen.
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals(ASSISTANT, chat.getLongExtra("chatUserImid", 0));

        screen.findViewById(R.id.friend_data_file).performClick();
        Intent files = shadowOf(screen).getNextStartedActivity();
        assertEquals(FileListActivity.class.getName(), files.getComponent().getClassName());
        // The files list opens with target_type 1 and takes the friend's imid as its gid.
        assertEquals(1, files.getIntExtra("target_type", 0));
        assertEquals(ASSISTANT, files.getLongExtra("gid", 0));
    }
}
