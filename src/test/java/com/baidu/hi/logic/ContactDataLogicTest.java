/*
 * Stores friends and groups straight into the local tables, then runs the global search through
 * ContactDataLogic. search collects the rows the result listener receives, keyed as the search
 * returns them. Rows carry a match_TYPE that tells section headers from hits, along with _id, the
 * matched field and the matched index range. The second test saves an opened hit through
 * SearchHistoryManager and waits for its row to be written before searching again. The last test
 * pages the block list: the fake core answers a first page with code 210 and a second with 200,
 * and people from both pages must end up blocked.
 */
package com.baidu.hi.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.baidu.hi.callback.ResultListener;
import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.db.GlobalSearchDBUtil;
import com.baidu.hi.db.GroupDBUtil;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.Group;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * The global search over what is stored on the device: a typed keyword lists the matching
 * friends and groups, each under its section header, with the matched field and range; a longer
 * keyword narrows the lists. A hit the user opened is kept in the search history and listed
 * first, as recent, when the same keyword is searched again.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDataLogicTest {

    private FakeCore core;

    /**
     * Stores a friend whose name and nickname are the same string, straight into the friends
     * table.
     */
    private static Contact friend(long imId, String name) {
        Contact friend = new Contact();
        friend.imId = imId;
        friend.name = name;
        friend.nickName = name;
        friend.validated = 1;
        friend.setIdentity(1);
        FriendsDBUtil.getInstance().insertFriend(friend);
        return friend;
    }

    /** The rows the search screen's listener holds after the search, by key. */
    private static SparseArray<HashMap<String, String>> search(String keyword) {
        final SparseArray<HashMap<String, String>> shown = new SparseArray<>();
        // The map is read as soon as this call returns, so the tests need the listener to have
        // been called by then.
        ContactDataLogic.getInstance().searchAllCategories(null, keyword, new ResultListener() {
            @Override
            public void onResult(String keyword, SparseArray<HashMap<String, String>> result) {
                // Keeps only the latest result if the listener is called more than once.
                shown.clear();
                for (int i = 0; i < result.size(); i++) {
                    shown.put(result.keyAt(i), result.valueAt(i));
                }
            }

            @Override
            public void onFail(String keyword) {
            }
        });
        return shown;
    }

    /**
     * Returns the first row whose match_TYPE equals the given type, or null if none does.
     */
    private static HashMap<String, String> rowOfType(SparseArray<HashMap<String, String>> rows, String type) {
        for (int i = 0; i < rows.size(); i++) {
            if (type.equals(rows.valueAt(i).get("match_TYPE"))) {
                return rows.valueAt(i);
            }
        }
        return null;
    }

    @Before
    public void setUp() throws Exception {
        core = FakeCore.signIn();
    }

    @After
    public void tearDown() {
        FakeCore.signOut();
    }

    @Test
    public void keywordListsMatchingFriendsAndGroupsAndALongerOneNarrowsThem() {
        friend(6006L, "Palmer");
        friend(6007L, "Otto");
        Group group = new Group();
        group.gid = 5005L;
        group.groupName = "Pals club";
        GroupDBUtil.getGroupDBUtil().insertGroup(group);

        // "pal" matches the start of the first friend's name and of the group's name, but not the
        // second friend.
        SparseArray<HashMap<String, String>> rows = search("pal");

        // One header and one hit for friends, then one header and one hit for groups: four rows.
        assertEquals(4, rows.size());
        assertEquals("type_friends_divide", rows.valueAt(0).get("match_TYPE"));
        HashMap<String, String> friendRow = rows.valueAt(1);
        assertEquals("type_friends", friendRow.get("match_TYPE"));
        assertEquals("6006", friendRow.get("_id"));
        assertEquals("nickname", friendRow.get("match_fields"));
        // For "pal" matched in the nickname, the range runs from index 0 to 3, the keyword's three
        // letters.
        assertEquals("0-3", friendRow.get("match_indexs"));
        assertEquals("type_groups_divide", rows.valueAt(2).get("match_TYPE"));
        HashMap<String, String> groupRow = rows.valueAt(3);
        assertEquals("type_groups", groupRow.get("match_TYPE"));
        assertEquals("5005", groupRow.get("_id"));

        // "palm" still matches the friend but not the group, so the group and its header drop out.
        rows = search("palm");

        assertEquals("6006", rowOfType(rows, "type_friends").get("_id"));
        assertNull(rowOfType(rows, "type_groups"));
        assertNull(rowOfType(rows, "type_groups_divide"));
    }

    @Test
    public void anOpenedHitIsListedAsRecentForTheSameKeyword() throws InterruptedException {
        friend(6006L, "Palmer");
        // The row handed to the history is exactly the one the search produced.
        HashMap<String, String> opened = rowOfType(search("pal"), "type_friends");

        // The search screen keeps the hit the user opened.
        SearchHistoryManager.getInstance().addSearchHistory(opened);
        // The history row is written off the test thread; searching before it lands would show no
        // recent section.
        FakeCore.waitFor(new FakeCore.Check() {
            @Override
            public boolean done() {
                return GlobalSearchDBUtil.getInstance().getCount() > 0;
            }
        });
        SparseArray<HashMap<String, String>> rows = search("pal");

        // The recent header and hit come first, ahead of the friends section that lists the same
        // friend again.
        assertEquals("type_recent_divide", rows.valueAt(0).get("match_TYPE"));
        assertEquals("type_friends", rows.valueAt(1).get("match_TYPE"));
        assertEquals("6006", rows.valueAt(1).get("_id"));
        assertEquals("type_friends_divide", rows.valueAt(2).get("match_TYPE"));
        // The history is kept by keyword: another keyword lists no recent hit.
        assertNull(rowOfType(search("palm"), "type_recent_divide"));
    }

    @Test
    public void aBlockListOfTwoPagesKeepsThePeopleOfBothPages() throws Exception {
        // Asks for the first page of the block list.
        ContactDataLogic.getInstance().sendBlockListQuery(0L);
        String first = core.lastSent("method:get_block");
        assertNotNull(core.sent.toString(), first);
        // After a 210 answer the logic sends a query for page 1, which the wait below detects.
        core.serverAnswers("friend 2.0 A " + FakeCore.seqOf(first) + "\r\nmethod:get_block\r\ncode:210",
                "<blocks><block imid=\"7001\"/></blocks>");
        FakeCore.waitFor(new FakeCore.Check() {
            @Override
            public boolean done() {
                String next = core.lastSent("method:get_block");
                return next != null && next.contains("page:1");
            }
        });
        String second = core.lastSent("method:get_block");
        assertTrue(second, second.contains("page:1"));
        // The 200 answer to the page-1 query is the last page.
        core.serverAnswers("friend 2.0 A " + FakeCore.seqOf(second) + "\r\nmethod:get_block\r\ncode:200",
                "<blocks><block imid=\"7002\"/></blocks>");
        FakeCore.waitFor(new FakeCore.Check() {
            @Override
            public boolean done() {
                return ContactDataLogic.isBlocked(7002L);
            }
        });

        assertTrue(ContactDataLogic.isBlocked(7002L));
        // The person from the first page is still blocked, so the second page was added to the
        // first rather than replacing it.
        assertTrue(ContactDataLogic.isBlocked(7001L));
    }
}
