/*
 * Stores one phone-book row in CloudStorageDBUtil as the JSON of a PhoneContactEntity, then saves
 * an edited copy through ContactManager.modifyPhoneContact. It then checks the list_item_modify
 * command that FakeCore recorded. The edit names the row by its unique id "u-1", but the command
 * must carry the row's cid 11, so the logic has to look the row up in storage to build it.
 */
package com.baidu.hi.logic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.cloud.db.CloudStorageDBUtil;
import com.baidu.hi.cloud.entity.CloudEntity;
import com.baidu.hi.entity.json.PhoneContactEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Editing a contact of the user's own phone book (the phone-contact cloud list) sends the change
 * to the server for that contact's row.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactLogicTest {

    private FakeCore core;

    @Before
    public void setUp() throws Exception {
        core = FakeCore.signIn();
    }

    @After
    public void tearDown() {
        FakeCore.signOut();
    }

    /**
     * Builds an entry with one phone number and no emails; only the company differs between the
     * stored and the edited copy.
     */
    private static PhoneContactEntity contact(String name, String company) {
        PhoneContactEntity item = new PhoneContactEntity();
        item.setName(name);
        item.setCellphone(new String[]{"13900000001"});
        item.setCompany(company);
        item.setEmail(new String[0]);
        return item;
    }

    @Test
    public void anEditedContactOfTheStoredBookIsSentForItsRow() {
        // The book as the last sync stored it; the list screen reads it from there.
        CloudEntity row = new CloudEntity();
        // The unique id is what modifyPhoneContact is given, and the cid is what the command must
        // carry; they differ, so the test shows one is mapped to the other.
        row.setUniqueId("u-1");
        row.setCid(11L);
        row.setListType(9);
        row.setData(JSON.toJSONString(contact("An Li", "Acme")));
        CloudStorageDBUtil.getInstance().insertEntity(row);

        // What the edit screen does when the user saves a new company.
        ContactManager.getInstance().modifyPhoneContact("u-1", contact("An Li", "Initech"));

        String modify = core.lastSent("method:list_item_modify");
        assertNotNull(core.sent.toString(), modify);
        // The row's cid 11 must appear as the command's id attribute.
        assertTrue(modify, modify.contains("id=\"11\""));
    }
}
