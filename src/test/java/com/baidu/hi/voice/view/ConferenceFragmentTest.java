/*
 * Attaches a ConferenceFragment to a bare FragmentActivity and sets the current user through
 * AccountUtil. It then passes five members, out of order, to updateMembers. The test reads the
 * grid's adapter and the count text back after the main looper has run the pending work.
 */
package com.baidu.hi.voice.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.voice.entities.Participant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The conference grid lists the user first, then the members by call status: joined (4), being
 * called (1), rejected (3), left (6); the member who handed the call over is listed only once he
 * joins. The count above the grid counts the joined ones, the user included.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceFragmentTest {

    private static final long ME = 4110000000L;

    /** Internal users, so binding a row needs no friend list or avatar loader. */
    private static Participant member(long imid, int status) {
        Participant p = new Participant();
        p.imid = imid;
        // The call status the grid sorts by is passed through setSpeakerVolume.
        p.setSpeakerVolume(status);
        return p;
    }

    @Test
    public void gridListsSelfThenMembersByCallStatus() {
        UserInfo2 me = new UserInfo2();
        me.imid = ME;
        // Set before the fragment is added, so this imid is the user the grid puts first.
        AccountUtil.getInstance().setCurrentUser(me);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConferenceFragment fragment = new ConferenceFragment();
        // commitNow attaches the fragment synchronously, so its views exist before updateMembers
        // is called.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        Participant transferrer = member(4110000005L, 1);
        // The transfer_inviter tag with status 1 marks the member who handed the call over and is
        // still being called, so it is left out.
        transferrer.tag = "transfer_inviter";
        List<Participant> members = new ArrayList<>(Arrays.asList(
                member(4110000001L, 6), member(4110000002L, 3), member(4110000003L, 1),
                member(4110000004L, 4), transferrer));
        // Members go in reversed by status: left, rejected, being called, joined, then the
        // transferrer.
        fragment.updateMembers(members);
        // Runs the pending main-looper work, so the grid reflects the update before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = activity.findViewById(R.id.gridview);
        List<Long> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            shown.add(((Participant) grid.getAdapter().getItem(i)).imid);
        }
        // Five rows: the user, then statuses 4, 1, 3 and 6; the transferrer 4110000005 is absent.
        assertEquals(Arrays.asList(ME, 4110000004L, 4110000003L, 4110000002L, 4110000001L), shown);
        TextView count = activity.findViewById(R.id.incall_all_member_count);
        // The count is 2: the user plus the single joined member.
        assertEquals("Voice outgoing call member count format: 2", count.getText().toString());
    }
}
