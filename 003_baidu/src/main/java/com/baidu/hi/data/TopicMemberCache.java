/*
 * Holds no member data itself. Each call forwards to the TopicFriendDBUtil singleton, so results
 * reflect the topic member table at the time of the call.
 */
package com.baidu.hi.data;

import com.baidu.hi.db.TopicFriendDBUtil;
import com.baidu.hi.entity.TopicMember;

import java.util.List;

/**
 * The topic member lists the member screens show, read from the topic member table each time.
 */
public class TopicMemberCache {

    private static final TopicMemberCache INSTANCE = new TopicMemberCache();

    public static TopicMemberCache getInstance() {
        return INSTANCE;
    }

    /**
     * The members of topic tid other than excludedUid, in member order, each with its friend
     * record.
     */
    public List<TopicMember> getTopicMembers(long tid, long excludedUid) {
        return TopicFriendDBUtil.getInstance().getMembersExcluding(tid, excludedUid);
    }

    /**
     * Forwards to the same util, which decides what is returned when imid is not a member of tid.
     */
    public TopicMember getTopicMember(long tid, long imid) {
        return TopicFriendDBUtil.getInstance().getMember(tid, imid);
    }
}
