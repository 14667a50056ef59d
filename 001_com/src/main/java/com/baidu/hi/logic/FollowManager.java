/*
 * Stateless front over the FollowLogic singleton: each method forwards to a single FollowLogic
 * call, fetched anew through logic(), so all follow state lives there. Several names share one
 * operation: two person checks, two group checks, two uid views and three star icons each end in
 * the same call. People are tracked on the FOLLOW_PERSON list, while groups and topics are tracked
 * on unfollow lists, so for them "enabled" means the id is not on the list.
 */
package com.baidu.hi.logic;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.hi.cloud.command.Command.ListType;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.Friend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * What the screens ask about following: people followed (FOLLOW_PERSON list) and groups and topics
 * not followed (UN_FOLLOW_GROUP, UN_FOLLOW_TOPIC lists). The lists, their cloud commands and the
 * star icons are FollowLogic's; this names its operations as the screens do.
 */
public class FollowManager {

    private static volatile FollowManager instance;

    public static FollowManager getInstance() {
        if (instance == null) {
            synchronized (FollowManager.class) {
                if (instance == null) {
                    instance = new FollowManager();
                }
            }
        }
        return instance;
    }

    private FollowManager() {
    }

    private static FollowLogic logic() {
        return FollowLogic.getInstance();
    }

    /**
     * Follows a person (FOLLOW_PERSON).
     */
    public void addFollow(ListType type, long imid) {
        logic().sendRemoveCommand(type, imid);
    }

    /**
     * Stops following a person (FOLLOW_PERSON).
     */
    public void removeFollow(ListType type, long imid) {
        logic().sendListCommand(type, imid);
    }

    /**
     * Puts a group or topic on its unfollow list (UN_FOLLOW_GROUP, UN_FOLLOW_TOPIC).
     */
    public void addToList(ListType type, long id) {
        // The caller's type picks which list gets the id; the command is sent as it is, with no
        // local check.
        logic().sendListCommand(type, id);
    }

    /**
     * Takes a group or topic off its unfollow list, so it is followed again.
     */
    public void removeFromList(ListType type, long id) {
        logic().sendRemoveCommand(type, id);
    }

    public boolean isFollowed(long imid) {
        return logic().isFollowingPerson(imid);
    }

    /**
     * Whether the follow setting of a chat partner applies: the user follows this person.
     */
    public boolean isFollowable(long imid) {
        return logic().isFollowingPerson(imid);
    }

    /**
     * @return true while the group is not on the unfollow list
     */
    public boolean isFollowing(long gid) {
        // Gives the same answer as isGroupFollowEnabled.
        return logic().isGroupNotFollowed(gid);
    }

    public boolean isGroupFollowEnabled(long gid) {
        return logic().isGroupNotFollowed(gid);
    }

    public boolean isTopicFollowEnabled(long tid) {
        return logic().isTopicNotFollowed(tid);
    }

    /**
     * @return the uids of the people followed (a live view)
     */
    public Collection<Long> getFollowList() {
        return logic().getFollowedUids();
    }

    /**
     * @return the people followed, as contacts
     */
    public List<Contact> getFriendList() {
        // Returns FollowLogic's list as it comes, without copying it.
        return logic().getFollowPersons();
    }

    /**
     * @return the people followed, for the lists that show friends (read off the main thread)
     */
    public List<Friend> loadFollowFriends() {
        // Copies into a new list, so callers may change the result without touching the list
        // FollowLogic returned; Contact elements are accepted here as Friend.
        return new ArrayList<Friend>(logic().getFollowPersons());
    }

    public Collection<Long> getFollowUsers() {
        return logic().getFollowedUids();
    }

    public Drawable getFollowedDrawable(Context context) {
        // The followed, follow and icon variants all return the same star drawable.
        return logic().getStarDrawable(context);
    }

    public Drawable getFollowDrawable(Context context) {
        return logic().getStarDrawable(context);
    }

    public Drawable getFollowIcon(Context context) {
        return logic().getStarDrawable(context);
    }

    public Drawable getUnfollowedDrawable(Context context) {
        // The only variant that returns the grey star.
        return logic().getStarGreyDrawable(context);
    }
}
