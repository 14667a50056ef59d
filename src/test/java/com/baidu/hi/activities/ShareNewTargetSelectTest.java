/*
 * Exercises two pickers of frequent contacts, the single ShareTargetNewSelectActivity and the
 * multi ShareMultiTargetNewSelectActivity, with the same SelectParameters from vips(). Each test
 * first calls askingScreen, so a SelectActivity's callback records results in picked; the picker
 * is then started and an item clicked. The single picker reports at the tap. The multi picker
 * waits for its adapter to be filled on a worker thread, takes a click on a row view built by the
 * adapter, and reports only when its confirm button is clicked. The last test adds a third id that
 * was never stored as a friend.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.baidu.hi.R;
import com.baidu.hi.adapter.MultiTargetAdapter;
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
 * The pickers of a share's frequent (VIP) contacts hand the picked contact back to the screen that
 * asked: the single picker at the tap, the multi picker after its confirm button, which counts
 * the picked contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareNewTargetSelectTest {

    private static final long LILY = 2002L;
    private static final long TOM = 2003L;

    /** What the asking screen was handed. */
    private final List<Map<Integer, List<Long>>> picked = new ArrayList<>();

    @Before
    public void signIn() {
        PeopleScreens.signIn();
        PeopleScreens.storeFriend(LILY, "Lily");
        PeopleScreens.storeFriend(TOM, "Tom");
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    /** The screen that asks for a target, waiting for the pick. */
    private void askingScreen() {
        // The asking activity must be built before the picker, so its callback is in place when
        // the pick is handed back.
        Activity asking = Robolectric.buildActivity(NetworkDetails.class).setup().get();
        ((SelectActivity) asking).setSelectCallback(new SelectCallback() {
            @Override
            public void onSelectFinish(Activity[] activities, Map<Integer, List<Long>> selectItems) {
                // Unlike the callback in the other picker test, no null check is made here; new
                // HashMap throws on a null map.
                picked.add(new HashMap<>(selectItems));
            }
        });
    }

    private static Intent vips(Class<?> picker) {
        SelectParameters parameters = new SelectParameters();
        parameters.setMode(1);
        parameters.setTitle("Frequent contacts");
        // The ids go into a mutable ArrayList so a test can add to them; their order fixes the
        // list positions 0 and 1.
        parameters.setSelectedUids(new ArrayList<>(Arrays.asList(LILY, TOM)));
        Map<Long, String> names = new HashMap<>();
        names.put(LILY, "Lily");
        names.put(TOM, "Tom");
        // The names map is keyed by the same ids as the selected list.
        parameters.setVipPersonName(names);
        return new Intent(RuntimeEnvironment.getApplication(), picker).putExtra("parameters", parameters);
    }

    @Test
    public void theSinglePickerHandsBackTheTappedContact() {
        askingScreen();
        ShareTargetNewSelectActivity screen = Robolectric.buildActivity(ShareTargetNewSelectActivity.class,
                vips(ShareTargetNewSelectActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.new_target_ls);
        // Both selected ids are listed, so the adapter holds two rows right after setup, with no
        // wait.
        assertEquals(2, list.getAdapter().getCount());

        // Position 1 with id 1 is the second selected id, TOM; no view is passed to the click.
        list.performItemClick(null, 1, 1);
        assertEquals(1, picked.size());
        // The picked ids come back as a list under key 1 of the result map.
        assertEquals(Arrays.asList(TOM), picked.get(0).get(1));
    }

    @Test
    public void theMultiPickerCountsThePickAndHandsItBackOnConfirm() throws InterruptedException {
        askingScreen();
        ShareMultiTargetNewSelectActivity screen = Robolectric.buildActivity(ShareMultiTargetNewSelectActivity.class,
                vips(ShareMultiTargetNewSelectActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.new_target_ls);
        // The contacts are read on a worker thread.
        MultiTargetAdapter contacts = (MultiTargetAdapter) list.getAdapter();
        // getItemAt(0) stays null until the worker has filled the adapter; the loop waits up to
        // 1000 rounds of 50 ms looper time and 10 ms real sleep.
        for (int i = 0; i < 1000 && contacts.getItemAt(0) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertNotNull(contacts.getItemAt(0));
        // A row view built by the adapter is passed as the clicked view, with position and id 0,
        // the first selected id.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Idling lets the confirm button's label and enabled state update before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        Button confirm = screen.findViewById(R.id.btn_contacts_select);
        assertTrue(confirm.isEnabled());
        // Example: one row clicked gives the contacts_select_complete format filled with 1.
        assertEquals(String.format(screen.getString(R.string.contacts_select_complete), 1), confirm.getText().toString());
        confirm.performClick();
        assertEquals(1, picked.size());
        assertEquals(Arrays.asList(LILY), picked.get(0).get(1));
    }

    /** A frequent contact who is no friend of the user is listed and picked like the others. */
    @Test
    public void theMultiPickerHandsBackAContactWhoIsNoFriend() throws InterruptedException {
        askingScreen();
        Intent intent = vips(ShareMultiTargetNewSelectActivity.class);
        // The parameters are taken back from the intent and changed before the activity is built
        // from that intent.
        SelectParameters parameters = intent.getParcelableExtra("parameters");
        // Id 2004 is added to both the id list and the names map but never stored as a friend, so
        // it becomes the third row, position 2.
        parameters.getSelectedUids().add(2004L);
        parameters.getVipPersonName().put(2004L, "Ann");
        ShareMultiTargetNewSelectActivity screen = Robolectric.buildActivity(ShareMultiTargetNewSelectActivity.class,
                intent).setup().get();
        ListView list = screen.findViewById(R.id.new_target_ls);
        MultiTargetAdapter contacts = (MultiTargetAdapter) list.getAdapter();
        // Waits until the third row, the unstored contact, is present before clicking it.
        for (int i = 0; i < 1000 && contacts.getItemAt(2) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();

        // The confirm click is made with no check of the label, since only the handed-back ids are
        // tested here.
        screen.findViewById(R.id.btn_contacts_select).performClick();
        assertEquals(1, picked.size());
        // Only the unstored id comes back, so the pick goes by id and needs no stored friend row.
        assertEquals(Arrays.asList(2004L), picked.get(0).get(1));
    }
}
