/*
 * Gives the screens one entry point for topic work: reads of topics and members and member-list
 * changes go to TopicLogic2, while scheme, watermark, member deletion and member-list requests go
 * straight to NetManager as commands. It keeps no state besides its own lazily built singleton,
 * and every call is forwarded at once, so results depend only on what TopicLogic2 holds at that
 * moment. Many methods are plain aliases that funnel into getTopic, getTopicList, refreshTopicInfo
 * or fetchMemberIds, so a change to those four reaches every alias.
 */
package com.baidu.hi.logic;

import android.app.Activity;
import android.widget.Toast;

import com.baidu.hi.bean.command.DeleteMemberCommand;
import com.baidu.hi.bean.command.GetMemberCommand;
import com.baidu.hi.bean.command.SetMsgSchemeCommand;
import com.baidu.hi.bean.command.SetTopicInfoCommand;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.entity.TopicMember;
import com.baidu.hi.net2.NetManager;

import java.util.ArrayList;
import java.util.List;

/**
 * What the screens ask of topics (multi-person chats): the topics and members kept by
 * TopicLogic2 (TopicCache, TopicDbUtil, TopicFriendDBUtil), and the topic commands sent through
 * NetManager.
 */
public class TopicManager {

    /**
     * Volatile, so the double-checked lock in getInstance never hands out a half-built instance to
     * another thread.
     */
    private static volatile TopicManager instance;

    public static TopicManager getInstance() {
        if (instance == null) {
            synchronized (TopicManager.class) {
                // The second check under the lock stops two threads that both saw null from each
                // building an instance.
                if (instance == null) {
                    instance = new TopicManager();
                }
            }
        }
        return instance;
    }

    private TopicManager() {
    }

    /**
     * Looks the TopicLogic2 singleton up on every call, so no reference to it is kept here.
     */
    private static TopicLogic2 logic() {
        return TopicLogic2.getInstance();
    }

    // ------------------------------------------------------------------ topics

    public Topic getTopic(long topicId) {
        return logic().getTopic(topicId);
    }

    /**
     * The lookup aliases below all return exactly what getTopic returns, including null for an
     * unknown topic.
     */
    public Topic findTopic(long topicId) {
        return getTopic(topicId);
    }

    public Topic getTopicById(long topicId) {
        return getTopic(topicId);
    }

    public Topic getTopicByImid(long topicId) {
        return getTopic(topicId);
    }

    public Topic getTopicDetail(long topicId) {
        return getTopic(topicId);
    }

    public Topic queryTopic(long topicId) {
        return getTopic(topicId);
    }

    public List<Topic> getTopicList() {
        return logic().getTopicList();
    }

    public List<Topic> getAllTopics() {
        return getTopicList();
    }

    public List<Topic> getTopics() {
        return getTopicList();
    }

    /**
     * Asks the server for a topic's info newer than infoVersion.
     */
    public void refreshTopicInfo(long topicId, int infoVersion, long msgKey) {
        logic().sendTopicGetCommand(topicId, infoVersion, msgKey);
    }

    public void fetchTopicInfo(long topicId, int infoVersion, long msgKey) {
        refreshTopicInfo(topicId, infoVersion, msgKey);
    }

    public void refreshTopic(long topicId, int infoVersion, long msgKey) {
        refreshTopicInfo(topicId, infoVersion, msgKey);
    }

    /**
     * Creates a topic with these people (and the user).
     */
    public void createTopic(List<Long> uids) {
        // People with no contact sort are dropped without notice, so the create request may carry
        // fewer people than asked, or none when the list is empty.
        List<ContactsSelectSort> sorts = new ArrayList<ContactsSelectSort>();
        for (Long uid : uids) {
            ContactsSelectSort sort = logic().getContactSort(uid);
            if (sort != null) {
                sorts.add(sort);
            }
        }
        logic().setCorpTopicAndCreate(sorts, false);
    }

    public void updateTopicName(long topicId, String name) {
        logic().sendTopicRenameCommand(topicId, name);
    }

    /**
     * Leaves a topic; the second value is sent as the topic's name.
     */
    public void quitTopic(long topicId, String name) {
        logic().sendQuitTopic(topicId, name);
    }

    /**
     * Hands the topic to another member (the new owner).
     */
    public void transferTopic(long topicId, long newOwner) {
        logic().requestTopicMembers(topicId, newOwner);
    }

    public void setScheme(long topicId, int scheme) {
        // Goes straight to the network, so TopicLogic2 holds no record of the new scheme until the
        // server answers.
        NetManager.getInstance().send(new SetMsgSchemeCommand(topicId, scheme));
    }

    public void setTopicScheme(long topicId, int scheme) {
        setScheme(topicId, scheme);
    }

    /**
     * Turns the topic's watermark on (1) or off (0).
     */
    public void setWatermark(long topicId, int waterMark) {
        NetManager.getInstance().send(new SetTopicInfoCommand(topicId, waterMark));
    }

    public void showTip(Activity activity, String tip) {
        // Toast needs a thread with a Looper, so call this from the main thread.
        Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
    }

    // ------------------------------------------------------------------ members

    public List<TopicMember> getTopicMembers(long topicId) {
        return logic().getTopicMembers(topicId);
    }

    public ContactsSelectSort getContactsSelectSort(long uid) {
        return logic().getContactSort(uid);
    }

    public void addTopicMembers(long topicId, List<ContactsSelectSort> selection) {
        logic().addMembersToTopic(topicId, selection);
    }

    /**
     * Adds the topic's members to a selection list.
     */
    public void addTopicMembersToSelection(List<TopicMember> members, List<ContactsSelectSort> selection) {
        logic().convertMembersToSorts(members, selection);
    }

    public void deleteMembers(long topicId, List<ContactsSelectSort> selection) {
        // Each selected contact becomes a bare TopicMember holding only its imid, Baidu id and
        // display name, which is all the delete command gets.
        List<TopicMember> members = new ArrayList<TopicMember>();
        for (ContactsSelectSort sort : selection) {
            TopicMember member = new TopicMember();
            member.friendId = sort.getImid();
            member.lid = sort.getBaiduId();
            member.display_name = sort.getDisplayName();
            members.add(member);
        }
        // When the topic is not known locally an empty name goes with the command; an empty
        // selection still sends a command with no members.
        Topic topic = getTopic(topicId);
        NetManager.getInstance().send(new DeleteMemberCommand(topicId, topic == null ? "" : topic.getName(), members));
    }

    /**
     * Asks the server for the member list changed since memberVersion (0: all of it).
     */
    public void fetchMemberIds(long topicId, int memberVersion) {
        NetManager.getInstance().send(new GetMemberCommand(topicId, memberVersion, 0, false));
    }

    /**
     * These aliases send the same GetMemberCommand as fetchMemberIds.
     */
    public void refreshMemberIds(long topicId, int memberVersion) {
        fetchMemberIds(topicId, memberVersion);
    }

    public void loadTopicMembers(long topicId, int memberVersion) {
        fetchMemberIds(topicId, memberVersion);
    }

    public void requestTopicMembers(long topicId, int memberVersion) {
        fetchMemberIds(topicId, memberVersion);
    }

    /**
     * Reloads the contact infos of the members already known.
     */
    public void refreshMemberInfos(long topicId) {
        // Unlike fetchMemberIds, this asks TopicLogic2 rather than sending a member-list request
        // from here.
        logic().reloadTopicMembers(topicId);
    }
}
