/*
 * Decides whether a chat message asks the current user to follow it up, by looking for the user's
 * uid in the message's follow-uid list; the class is a stateless singleton built lazily.
 */
package com.baidu.hi.logic;

import android.text.TextUtils;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.MessageChat;

/**
 * "Follow me" messages: a group or topic message can name people who should follow it up; for
 * them it counts like an @.
 */
public class FollowMeLogic {

    private static volatile FollowMeLogic instance;

    private FollowMeLogic() {
    }

    public static FollowMeLogic getInstance() {
        if (instance == null) {
            synchronized (FollowMeLogic.class) {
                if (instance == null) {
                    instance = new FollowMeLogic();
                }
            }
        }
        return instance;
    }

    /** Whether the message names the user among those to follow it up (comma-separated uids). */
    public boolean isFollowMe(MessageChat message) {
        String followUids = message.getFollowUid();
        // A null or empty list means nobody was named, so the answer is false.
        if (TextUtils.isEmpty(followUids)) {
            return false;
        }
        // The uid is compared as text after trimming each entry; e.g. "12, 34" matches uid 34,
        // while an empty entry from ",," never matches.
        String self = String.valueOf(AccountManager.getInstance().getCurrentUid());
        for (String uid : followUids.split(",")) {
            if (self.equals(uid.trim())) {
                return true;
            }
        }
        return false;
    }
}
