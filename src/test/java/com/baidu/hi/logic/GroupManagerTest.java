/*
 * Builds the two set_info commands GroupManager makes for group 42 and checks their serialized
 * text: the rename carries a name attribute and the announcement a bulletin attribute. No core is
 * signed in; the test reads the returned commands rather than anything sent.
 */
package com.baidu.hi.logic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.bean.command.GroupCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A group's name and its announcement go out in the attributes the set_info command names them by.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupManagerTest {

    @Test
    public void renameSendsNameAndAnnouncementSendsBulletin() throws Exception {
        GroupCommand rename = GroupManager.getInstance().sendGroupNameUpdate(42L, "Team");
        GroupCommand announce = GroupManager.getInstance().sendGroupAnnounceUpdate(42L, "Friday");

        String renameText = rename.serialize();
        String announceText = announce.serialize();
        assertTrue(renameText, renameText.contains("name=\"Team\""));
        // The rename must carry no bulletin attribute at all, not even an empty one.
        assertFalse(renameText, renameText.contains("bulletin"));
        assertTrue(announceText, announceText.contains("bulletin=\"Friday\""));
    }
}
