/*
 * Forwards each call to the GroupMemberDao singleton and keeps nothing itself, so every result
 * reflects the table at the time of the call.
 */
package com.baidu.hi.data;

import com.baidu.hi.db.GroupMemberDao;
import com.baidu.hi.entity.GroupMember;

import java.util.List;

/**
 * The group member lists the member screens show, read from the group member table.
 */
public class GroupMemberManager {

    private static final GroupMemberManager INSTANCE = new GroupMemberManager();

    public static GroupMemberManager getInstance() {
        return INSTANCE;
    }

    /**
     * The members of group gid with their friend records, leaving out the ids in excluded (for
     * example the current user while picking members); empty when none are stored.
     */
    public List<GroupMember> getMembers(long gid, List<Long> excluded) {
        return GroupMemberDao.getInstance().getMembersExcluding(gid, excluded);
    }

    public GroupMember getMember(long gid, long imid) {
        return GroupMemberDao.getInstance().getMember(gid, imid);
    }

    /**
     * Nothing is cached here, so each call counts the online members of gid from the table again.
     */
    public int getOnlineCount(long gid) {
        return GroupMemberDao.getInstance().countOnlineMembers(gid);
    }
}
