/*
 * Tests the multi-target share pickers while signed in, with one stored friend. setUp also builds
 * a NetworkDetails screen as the asking SelectActivity and registers a callback that records each
 * hand-back into picked, as a copy of the map or as null. The tests then read picked to see what
 * confirm or cancel returned. picker() builds the intent from select parameters and can add an
 * earlier pick of Lily under key 1. The group tests insert a group into the database and check
 * that the picker's header of chosen targets stays empty.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.baidu.hi.R;
import com.baidu.hi.adapter.GlobalSearchAdapter;
import com.baidu.hi.db.GroupDBUtil;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.MultiSelectParam;
import com.baidu.hi.entity.SelectParameters;
import com.baidu.hi.share.SelectCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The multi-target share picker keeps the targets picked on an earlier screen, counts them on
 * its confirm button and hands them back on confirm; its cancel hands back nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareMultiTargetSelectTest {

    /**
     * The friend's id, stored in setUp and used as the earlier pick.
     */
    private static final long LILY = 2002L;

    /** What the asking screen was handed; null stands for a cancel. */
    private final List<Map<Integer, List<Long>>> picked = new ArrayList<>();

    @Before
    public void signIn() {
        PeopleScreens.signIn();
        PeopleScreens.storeFriend(LILY, "Lily");
        // The asking screen is cast to SelectActivity so the callback can be set on it; the
        // picker's result arrives through that callback.
        Activity asking = Robolectric.buildActivity(NetworkDetails.class).setup().get();
        ((SelectActivity) asking).setSelectCallback(new SelectCallback() {
            @Override
            public void onSelectFinish(Activity[] activities, Map<Integer, List<Long>> selectItems) {
                // The map is copied so a later change to it by the picker cannot alter what was
                // recorded.
                picked.add(selectItems == null ? null : new HashMap<>(selectItems));
            }
        });
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    /**
     * Mode 1 and select type 1 are the settings under test; withEarlierPick adds a pick made on an
     * earlier screen.
     */
    private static Intent picker(boolean withEarlierPick) {
        SelectParameters parameters = new SelectParameters();
        parameters.setMode(1);
        parameters.setSelectType(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareMultiTargetSelect.class)
                .putExtra("parameters", parameters);
        if (withEarlierPick) {
            Map<Integer, List<Long>> earlier = new HashMap<>();
            // Key 1 holds the earlier pick, a list with Lily's id alone.
            earlier.put(1, new ArrayList<>(Arrays.asList(LILY)));
            intent.putExtra("multi_select_id_key", new MultiSelectParam(earlier));
        }
        return intent;
    }

    @Test
    public void anEarlierPickIsCountedAndHandedBackOnConfirm() throws InterruptedException {
        ShareMultiTargetSelect screen = Robolectric.buildActivity(ShareMultiTargetSelect.class, picker(true)).setup().get();
        Button confirm = screen.findViewById(R.id.btn_contacts_select);
        // The confirm label is expected to read the select-complete text with a count of 1.
        String one = String.format(screen.getString(R.string.contacts_select_complete), 1);
        // The conversations are read on a worker thread; the earlier pick is restored after.
        for (int i = 0; i < 1000 && !one.contentEquals(confirm.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(one, confirm.getText().toString());
        assertTrue(confirm.isEnabled());

        confirm.performClick();
        assertEquals(1, picked.size());
        // The hand-back keeps the pick under the same key 1 it came in with.
        assertEquals(Arrays.asList(LILY), picked.get(0).get(1));
    }

    @Test
    public void cancelHandsBackNothingAndCloses() {
        ShareMultiTargetSelect screen = Robolectric.buildActivity(ShareMultiTargetSelect.class, picker(false)).setup().get();
        // bt_forward acts as cancel here: the callback gets null and the screen finishes.
        screen.findViewById(R.id.bt_forward).performClick();
        assertEquals(1, picked.size());
        assertNull(picked.get(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSearchedGroupTheGroupsTabDoesNotListIsNotPicked() throws InterruptedException {
        SelectParameters parameters = new SelectParameters();
        parameters.setMode(1);
        // Select type 15 is used by both group tests.
        parameters.setSelectType(15);
        final ShareMultiTargetNewConversationForEmployee screen = Robolectric.buildActivity(
                ShareMultiTargetNewConversationForEmployee.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareMultiTargetNewConversationForEmployee.class)
                        .putExtra("parameters", parameters)).setup().get();
        // A group the user joins while the picker is open: the search finds it, the groups tab does not list it.
        Group group = new Group();
        // The group is inserted after setup, so the groups tab, already loaded, does not have it
        // while the search does.
        group.gid = 7007L;
        group.groupName = "Design";
        GroupDBUtil.getGroupDBUtil().insertGroup(group);

        screen.findViewById(R.id.search_tv).performClick();
        // Picks the result row titled Design whose tag is a group holder, so a contact row with
        // the same text is not taken.
        View row = PeopleScreens.searchRow(screen, "Design", r -> r.getTag() instanceof GlobalSearchAdapter.GroupHolder);
        ListView results = (ListView) screen.findViewById(R.id.search_Lv);
        assertNotNull(row);
        // The position is taken from the row itself, so the click goes through the list the way a
        // tap would.
        int position = results.getPositionForView(row);
        results.performItemClick(row, position, results.getItemIdAtPosition(position));
        PeopleScreens.idle();

        // An empty header means the group was not added as a target.
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.contacts_select_header_container)).getChildCount());
    }

    @Test
    public void anEarlierPickOfALeftGroupOpensThePicker() {
        // The user left the group; its chat is still on the recent list, where it was picked.
        Group group = new Group();
        group.gid = 7008L;
        group.groupName = "Old team";
        group.validated = 1;
        GroupDBUtil.getGroupDBUtil().insertGroup(group);
        SelectParameters parameters = new SelectParameters();
        parameters.setMode(1);
        parameters.setSelectType(15);
        Map<Integer, List<Long>> earlier = new HashMap<>();
        // This time the earlier pick sits under key 2 and holds the left group's id.
        earlier.put(2, new ArrayList<>(Arrays.asList(7008L)));
        ShareMultiTargetNewConversationForEmployee screen = Robolectric.buildActivity(
                ShareMultiTargetNewConversationForEmployee.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareMultiTargetNewConversationForEmployee.class)
                        .putExtra("parameters", parameters).putExtra("multi_select_id_key", new MultiSelectParam(earlier)))
                .setup().get();
        PeopleScreens.idle();

        // The picker still opens, but the left group is not restored into the header.
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.contacts_select_header_container)).getChildCount());
    }
}
