/*
 * Builds the row models behind a contact picker: group rows, per-group contact rows, the home-page
 * entries and the read-receipt person list. The rows are built from several database helper
 * singletons covering friends, teams, topic members, group members, conversations and enterprise
 * employees. Data flows from Contact, Conversation and TopicMember records into ContactsSelectSort
 * rows, into ContactsSelectAll rows for the home page, or into ReceiptDetailPersonData for
 * receipts. The two group builders mark any row whose imid already belongs to a given topic as
 * selected and not selectable. buildContactsAll calls back into the ContactsSelect activity for
 * recent-contact rows, and several member methods lock on the instance, so they run one at a time
 * per instance.
 */
package com.baidu.hi.logic;

import android.content.Context;
import android.support.annotation.NonNull;

import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.ContactsSelect;
import com.baidu.hi.activities.ContactsSelectGroupAt;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.db.GroupMemberDao;
import com.baidu.hi.db.TeamDBUtil;
import com.baidu.hi.db.TopicFriendDBUtil;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.ContactsSelectAll;
import com.baidu.hi.entity.ContactsSelectGroup;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.Conversation;
import com.baidu.hi.entity.TeamInfo;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.entity.TopicMember;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.receipt.ReceiptDetailPersonData;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.voice.utils.VoiceConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人选择器群组的处理
 *
 */
public class ContactsSelectGroupLogic {

    /**
     * Shared instance created lazily by getInstance; volatile ensures a thread that skips the lock
     * sees a fully constructed object.
     */
    private static volatile ContactsSelectGroupLogic sInstance;

    /**
     * Double-checked locking: the unlocked null test avoids taking the class lock once the
     * instance exists, and the second test inside the lock stops two racing threads from each
     * creating an instance.
     */
    public static ContactsSelectGroupLogic getInstance() {
        if (sInstance == null) {
            synchronized (ContactsSelectGroupLogic.class) {
                if (sInstance == null) {
                    sInstance = new ContactsSelectGroupLogic();
                }
            }
        }
        return sInstance;
    }

    public ContactsSelectGroupLogic() {
        // nothing
    }

    /**
     * 构造联系人好友选择器的排序
     * @param groupId 根据群id
     * @param isImgroup 是否为im群的查询
     * @param topicId 查询群成员的数据
     * @return 数据结果
     */
    private ArrayList<ContactsSelectSort> buildSortList(final long groupId,
                                                        final boolean isImgroup, final long topicId) {
        // Every early return hands back this empty, non-null list, so callers never receive null.
        final ArrayList<ContactsSelectSort> results = new ArrayList<>();
        // Holds the imids of the topic's current members; only its keys are read, through
        // containsKey. It stays empty when isImgroup is true, so in that mode no row gets locked.
        final Map<Long, Object> imids = new HashMap<>();
        // Any negative group id yields an empty list before any database query runs.
        if (groupId < 0) {
            return results;
        }

        // For a non-IM group a topic id of 0 returns an empty list even for groups 99 and 98, so
        // callers of this mode must pass a real topic id.
        if (!isImgroup) {
            if(topicId == 0){
                return results;
            }
            //查询群的成员
            List<TopicMember> members =
                    TopicFriendDBUtil.getInstance().listMembers(topicId);
            if (members != null && !members.isEmpty()) {
                for (TopicMember temp : members) {
                    imids.put(temp.friendId, temp);
                }
            }
        }

        // Picks the row source by group id: 99 reads the filtered recent conversations, 98 reads
        // validated friends, and any other id is treated as a team id.
        if (groupId == 99L) {
            //最近会话人
            List<Conversation> recentList = getRecentContactList();
            if (recentList != null && !recentList.isEmpty()) {

                for (Conversation temp : recentList) {
                    ContactsSelectSort sort = new ContactsSelectSort();
                    sort.setDisplayName(temp.getName());
                    sort.setImid(temp.getTargetId());
                    sort.setHeadImageUrl(temp.getAvatar());
                    sort.setTeamId(groupId);
                    sort.setSelected(false);
                    sort.setSelectable(true);

                    // Matches the conversation's target id against the friend table's _id column.
                    // When a friend is found, its baiduId and display name replace the
                    // conversation name; otherwise baiduId stays unset and the conversation name
                    // is kept.
                    Contact contact = FriendsDBUtil.getInstance()
                            .findFriend("_id =? ",
                                    new String[]{String.valueOf(temp.getTargetId())}, "");
                    if (null != contact) {
                        sort.setBaiduId(contact.baiduId);
                        sort.setDisplayName(contact.getDisplayName());
                    }
                    //查询群成员的数据，如果存在需要设置为已选择的状态，并且为不可点击
                    if (imids.containsKey(temp.getTargetId())) {
                        sort.setSelected(true);
                        sort.setSelectable(false);
                    }
                    results.add(sort);
                }
            }
        }else if(groupId == 98L){
            //普通好友
            List<Contact> list = FriendManager.getInstance().queryContacts(
                    "validated=? ",
                    new String[]{String.valueOf(1)}, null);
            // The loop has no null check, so queryContacts is expected to return a list, possibly
            // empty, for the validated=1 filter.
            for (Contact contact : list) {
                ContactsSelectSort sort = new ContactsSelectSort();
                sort.setDisplayName(contact.getDisplayName());
                sort.setImid(contact.imId);
                sort.setHeadImageUrl(contact.avatar);
                sort.setTeamId(groupId);
                sort.setSelected(false);
                sort.setSelectable(true);
                sort.setBaiduId(contact.baiduId);

                //查询群成员的数据，如果存在需要设置为已选择的状态，并且为不可点击
                if (imids.containsKey(contact.imId)) {
                    sort.setSelected(true);
                    sort.setSelectable(false);
                }
                results.add(sort);
            }
        } else {
            // Any group id other than 99 or 98 reaches this branch and is looked up as a team in
            // the friends database.
            List<Contact> list =
                    FriendsDBUtil.getInstance().listTeamMembers(groupId);
            if (list != null && !list.isEmpty()) {
                for (Contact temp : list) {
                    ContactsSelectSort sort = new ContactsSelectSort();
                    sort.setDisplayName(temp.getDisplayName());
                    sort.setImid(temp.imId);
                    sort.setHeadImageUrl(temp.avatar);
                    sort.setTeamId(groupId);
                    sort.setSelected(false);
                    sort.setSelectable(true);
                    sort.setBaiduId(temp.baiduId);
                    //查询群成员的数据，如果存在需要设置为已选择的状态，并且为不可点击
                    if (imids.containsKey(temp.imId)) {
                        sort.setSelected(true);
                        sort.setSelectable(false);
                    }
                    results.add(sort);
                }
            }

        }
        // No sorting happens here: rows keep the order in which the source query returned them.
        return results;
    }

    private ContactsSelectAll toContactsSelectAll(ContactsSelectSort contact) {
        // Converts one picker row into a home-page row for buildContactsAll. The team id is not
        // carried over; the fields shown are copied one to one.
        ContactsSelectAll model = new ContactsSelectAll();
        // Every converted row is tagged with group 99 and item type 2, whatever group it came
        // from. The item type is the row's contact type, so the contact's own type is not copied.
        model.setGroupId(99L);
        model.setItemType(2);
        model.setDisplayName(contact.getDisplayName());
        model.setSortLetters(contact.getSortLetters());
        model.setBaiduId(contact.getBaiduId());
        model.setImid(contact.getImid());
        model.setHeadImageUrl(contact.getHeadImageUrl());
        model.setSelectable(contact.isSelectable());
        model.setChecked(contact.isChecked());
        model.setFixed(contact.isFixed());
        model.setPinyin(contact.getPinyin());
        model.setMemberStatus(contact.getMemberStatus());
        model.setPhoneNumber(contact.getPhoneNum());
        model.setSelected(contact.isSelected());
        model.setSourceType(contact.getSourceType());
        return model;
    }

    /**
     * 构造联系人好友选择器的排序
     * @param groupId 根据群id
     * @param isImgroup 是否为im群的查询
     * @param topicId 查询群成员的数据
     * @return 数据结果
     */
    private ArrayList<ContactsSelectSort> buildEappSortList(final long groupId,
                                                        final boolean isImgroup, final long topicId) {
        // Same steps as buildSortList, including the early returns and member locking. Only the
        // final branch differs: it reads enterprise employee summaries instead of team members.
        final ArrayList<ContactsSelectSort> results = new ArrayList<>();
        final Map<Long, Object> imids = new HashMap<>();
        if (groupId < 0) {
            return results;
        }

        if (!isImgroup) {
            if(topicId == 0){
                return results;
            }
            //查询群的成员
            List<TopicMember> members =
                    TopicFriendDBUtil.getInstance().listMembers(topicId);
            if (members != null && !members.isEmpty()) {
                for (TopicMember temp : members) {
                    imids.put(temp.friendId, temp);
                }
            }
        }

        if (groupId == 99L) {
            //最近会话人
            List<Conversation> recentList = getRecentContactList();
            if (recentList != null && !recentList.isEmpty()) {

                for (Conversation temp : recentList) {
                    ContactsSelectSort sort = new ContactsSelectSort();
                    sort.setDisplayName(temp.getName());
                    sort.setImid(temp.getTargetId());
                    sort.setHeadImageUrl(temp.getAvatar());
                    sort.setTeamId(groupId);
                    sort.setSelected(false);
                    sort.setSelectable(true);

                    Contact contact = FriendsDBUtil.getInstance()
                            .findFriend("_id =? ",
                                    new String[]{String.valueOf(temp.getTargetId())}, "");
                    if (null != contact) {
                        sort.setBaiduId(contact.baiduId);
                        sort.setDisplayName(contact.getDisplayName());
                    }
                    //查询群成员的数据，如果存在需要设置为已选择的状态，并且为不可点击
                    if (imids.containsKey(temp.getTargetId())) {
                        sort.setSelected(true);
                        sort.setSelectable(false);
                    }
                    results.add(sort);
                }
            }
        }else if(groupId == 98L){
            //普通好友
            List<Contact> list = FriendManager.getInstance().queryContacts(
                    "validated=? ",
                    new String[]{String.valueOf(1)}, null);
            for (Contact contact : list) {
                ContactsSelectSort sort = new ContactsSelectSort();
                sort.setDisplayName(contact.getDisplayName());
                sort.setImid(contact.imId);
                sort.setHeadImageUrl(contact.avatar);
                sort.setTeamId(groupId);
                sort.setSelected(false);
                sort.setSelectable(true);
                sort.setBaiduId(contact.baiduId);

                //查询群成员的数据，如果存在需要设置为已选择的状态，并且为不可点击
                if (imids.containsKey(contact.imId)) {
                    sort.setSelected(true);
                    sort.setSelectable(false);
                }
                results.add(sort);
            }
        } else {
            // Treats the group id as a department-like key that is scoped by the current account's
            // corp id, so results depend on which corp is active.
            List<Contact> list =
                    EappContactLogic.getInstance().listEmployeeSummaries(groupId, AccountManager.getInstance().getCorpId());
            if (list != null && !list.isEmpty()) {
                for (Contact temp : list) {
                    ContactsSelectSort sort = new ContactsSelectSort();
                    sort.setDisplayName(temp.getDisplayName());
                    sort.setImid(temp.imId);
                    sort.setHeadImageUrl(temp.avatar);
                    sort.setTeamId(groupId);
                    sort.setSelected(false);
                    sort.setSelectable(true);
                    sort.setBaiduId(temp.baiduId);
                    //查询群成员的数据，如果存在需要设置为已选择的状态，并且为不可点击
                    if (imids.containsKey(temp.imId)) {
                        sort.setSelected(true);
                        sort.setSelectable(false);
                    }
                    results.add(sort);
                }
            }

        }
        return results;
    }

    /**
     * 转换数据容器
     * @param contacts 联系人列表容器
     * @return 数据结果
     */
    @NonNull
    public static List<ContactsSelectSort> convertToSortList(@NonNull final List<Contact> contacts) {
        // Each contact becomes a preselected, locked row through convertContact; an empty input
        // gives an empty list, and the output order matches the input.
        final List<ContactsSelectSort> models = new ArrayList<>();
        for (final Contact contact : contacts) {
            models.add(convertContact(contact));
        }
        return models;
    }

    /**
     * 转换数据容器
     * @param contact 联系人列表容器
     * @return 数据结果
     */
    @NonNull
    private static ContactsSelectSort convertContact(@NonNull final Contact contact) {
        // Builds a fixed row: selected, not selectable and with team id -1, so it is shown as
        // already chosen and outside any team. getSortByContact reuses it, and getContactSortById
        // builds the same shape inline.
        final ContactsSelectSort model = new ContactsSelectSort();
        model.setDisplayName(contact.getDisplayName());
        model.setImid(contact.imId);
        model.setBaiduId(contact.baiduId);
        model.setHeadImageUrl(contact.avatar);
        model.setSelected(true);
        model.setTeamId(-1L);
        model.setSelectable(false);
        return model;
    }

    /**
     * 获取最近的联系人（需要过滤）
     * @return 联系人
     */
    public List<Conversation> getRecentContactList(){
        // Returns null when the conversation table yields null, so callers must check for null as
        // well as empty.
        final List<Conversation> recentList
                = ConversationDBUtil.getInstance().getConversations();
        if (recentList != null) {
            // Rejected items are collected first and removed after the scan, because removing
            // inside the indexed loop would shift the list and skip the item after each removal.
            final List<Conversation> removeList = new ArrayList<>();
            for (int i = 0; i < recentList.size(); i++) {
                final Conversation curConversion = recentList.get(i);
                // Conversations of type 7 are always dropped, before any friend lookup.
                if (curConversion.getType() == 7) {
                    removeList.add(curConversion);
                    continue;
                }
                long tempUserId = curConversion.getTargetId();
                // A target id of 0 skips the friend check, so such conversations stay in the list.
                if (tempUserId != 0) {
                    final Contact contact = FriendManager.getInstance().getFriend(tempUserId);
                    if (contact == null) {
                        removeList.add(curConversion);
                    } else {
                        // Keeps the conversation when the friend's state is 1 or the friend
                        // belongs to the current corp. Drops it when neither holds, or when no
                        // friend record exists for the target.
                        if (contact.friendState == 1 || CorpLogic.getInstance().isCurrentCorp(contact.getCorpId())) {
                            //nothing
                        } else {
                            removeList.add(curConversion);
                        }
                    }
                }
            }
            for (Conversation removeItem : removeList) {
                recentList.remove(removeItem);
            }
        }
        return recentList;
    }

    /**
     * 获取群组的数据信息
     * @return 群组信息
     */
    public ArrayList<ContactsSelectGroup> getTeamGroups(){
        // The result is empty when there are no teams. The size call assumes findAllSorted returns
        // a list.
        final ArrayList<ContactsSelectGroup> teamList = new ArrayList<>();

        //team数据
        final List<TeamInfo> teams = TeamDBUtil.getInstance().findAllSorted();
        LogUtil.d("contactsselect", "team count->" + teams.size());
        if (!teams.isEmpty()) {
            int teamCount;
            // With several teams, team id 1 is left out and team id 0 gets the localized name from
            // the resources. With exactly one team, that team is always kept, even when its id is
            // 1.
            if (teams.size() > 1) {
                for (TeamInfo team : teams) {
                    ContactsSelectGroup group = new ContactsSelectGroup();
                    if (team.teamId != 1L) {
                        if (team.teamId == 0L) {
                            String name = HiApplication.context.getString(R.string.topic_my_contacts_ordername);
                            group.setDisplayName(name);
                        } else {
                            group.setDisplayName(team.displayName);
                        }

                        // Each group's total is counted live from the friends database, not read
                        // from TeamInfo.totalCount.
                        teamCount = FriendsDBUtil.getInstance().countTeamMembers(team.teamId);
                        group.setGroupId(team.teamId);
                        group.setTeamName(team.teamName);
                        group.setTotalCount(teamCount);
                        // Every group row built here gets kind 2.
                        group.setKind(2);
                        teamList.add(group);
                        LogUtil.d("contactsselect", "teamId->" + team.teamId);
                    }
                }
            } else if (teams.size() == 1) {
                ContactsSelectGroup group = new ContactsSelectGroup();
                TeamInfo team = teams.get(0);
                if (team.teamId == 0L) {
                    String name = HiApplication.context.getString(R.string.topic_my_contacts_ordername);
                    group.setDisplayName(name);
                } else {
                    group.setDisplayName(team.displayName);
                }
                teamCount = FriendsDBUtil.getInstance().countTeamMembers(team.teamId);
                group.setGroupId(team.teamId);
                group.setTeamName(team.teamName);
                group.setTotalCount(teamCount);
                group.setKind(2);
                teamList.add(group);
            }
            // After the rows are built, a group with id 98 in the first or second position has its
            // count replaced by the sum of the rows after it. Example: counts [0, 3, 5] with 98
            // first become [8, 3, 5]. With 98 second, only rows from index 2 on are added.
            if(teamList.size() > 1){
                //全部好友分组在第一个位置时，汇总其余分组的人数
                if(teamList.get(0).getGroupId() == 98L){
                    int count = 0;
                    for(int i = 1; i < teamList.size(); i++){
                        count = count + teamList.get(i).getTotalCount();
                    }
                    teamList.get(0).setTotalCount(count);
                    //全部好友分组在第二个位置时，汇总其后分组的人数
                }else if(teamList.get(1).getGroupId() == 98L){
                    int count = 0;
                    for(int i = 2; i < teamList.size(); i++){
                        count = count + teamList.get(i).getTotalCount();
                    }
                    teamList.get(1).setTotalCount(count);
                }
            }else if(teamList.size() == 1){
                // With a single row of id 98, its count is re-read for the first team in the
                // sorted team list.
                if(teamList.get(0).getGroupId() == 98L){
                    int totalCount = FriendsDBUtil.getInstance().countTeamMembers(teams.get(0).teamId);
                    teamList.get(0).setTotalCount(totalCount);
                }
            }
        }
        return teamList;
    }

    /**
     * Returns null for any member type other than 2 or 6. It locks the same monitor as
     * getMemberSortList, getMemberIds and toSortList; the lock is reentrant, so getMemberSortList
     * can call it while holding that lock.
     */
    public List<Contact> getMembersByType(long groupId,int memberType){
        synchronized (this) {
            List<Contact> results = null;
            if (memberType == 2) {
                // 是群组
                results = GroupMemberDao.getInstance().getGroupMemberInfos(groupId);
            } else if (memberType == 6) {
                results = TopicFriendDBUtil.getInstance().getGroupMembers(groupId);
            }
            return results;
        }
    }

    /**
     * 动态生成联系人的首页界面
     * @param activity 当前页面
     * @param isImGroup 是否为im群的情况
     * @return 联系人界面
     */
    public ArrayList<ContactsSelectAll> buildContactsAll(
            final Context activity, final ContactsSelect activity2, final boolean isImGroup) {
        // Builds the picker home page. Rows are appended in display order, and the layout depends
        // on whether the current corp is authorized.
        final ArrayList<ContactsSelectAll> results = new ArrayList<>();
        // Unauthorized layout: a header row for group 98 whose total is the sum of every
        // TeamInfo.totalCount. Example: teams with totals 4 and 6 give 10. In this branch the call
        // rows appear only when teams exist.
        if(!CorpLogic.getInstance().isCurrentCorpAuthed()){
            //team数据
            final List<TeamInfo> teams = TeamDBUtil.getInstance().findAllSorted();
            if (teams != null && !teams.isEmpty()) {
                ContactsSelectAll model = new ContactsSelectAll();
                model.setDisplayName(activity.getString(R.string.topic_all_contacts_ordername));
                model.setGroupId(98L);
                model.setGroupName(activity.getString(R.string.topic_all_contacts));
                model.setItemType(0);
                int totalCount = 0;
                for (final TeamInfo temp : teams) {
                    LogUtil.d("contactsentrance not authorized","team.id->" + temp.teamId + "|team.totalCount->" + temp.totalCount);
                    totalCount = temp.totalCount + totalCount;
                }
                model.setTotalCount(totalCount);
                results.add(model);

                //如果是群成员聊天邀请人的时候增加其他的头部信息选择，4个item
                if (isImGroup) {
                    // The four call rows are added in the order item type 1, 7, 8, 6, all with
                    // group id -1, and only when isImGroup is true and VoIP is enabled.
                    if (VoiceConfig.isVoipEnabled()) {
                        ContactsSelectAll callModel = new ContactsSelectAll();
                        callModel.setItemType(1);
                        callModel.setDisplayName(activity.getString(R.string.call));
                        callModel.setGroupName(activity.getString(R.string.call));
                        callModel.setGroupId(-1);
                        results.add(callModel);

                        ContactsSelectAll phoneCallTitleModel = new ContactsSelectAll();
                        phoneCallTitleModel.setItemType(7);
                        phoneCallTitleModel.setDisplayName(activity.getString(R.string.phone_contact_title));
                        phoneCallTitleModel.setGroupName(activity.getString(R.string.phone_contact_title));
                        phoneCallTitleModel.setGroupId(-1);
                        results.add(phoneCallTitleModel);

                        ContactsSelectAll systemPhoneModel = new ContactsSelectAll();
                        systemPhoneModel.setItemType(8);
                        systemPhoneModel.setDisplayName(activity.getString(R.string.local_phone_num));
                        systemPhoneModel.setGroupName(activity.getString(R.string.local_phone_num));
                        systemPhoneModel.setGroupId(-1);
                        results.add(systemPhoneModel);

                        ContactsSelectAll phoneModel = new ContactsSelectAll();
                        phoneModel.setItemType(6);
                        phoneModel.setDisplayName(activity.getString(R.string.normal_phone_num));
                        phoneModel.setGroupName(activity.getString(R.string.normal_phone_num));
                        phoneModel.setGroupId(-1);
                        results.add(phoneModel);
                    }
                }
            }
        }else{
            //team数据
            final List<TeamInfo> teams = TeamDBUtil.getInstance().findAllSorted();
            if (teams != null && !teams.isEmpty()) {
                ContactsSelectAll model = new ContactsSelectAll();
                model.setDisplayName(activity.getResources().getString(R.string.topic_all_contacts_entrance_order_name));
                model.setGroupId(98L);
                model.setGroupName(activity.getString(R.string.topic_all_contacts_entrance));
                model.setItemType(0);
                // Authorized layout: the header total is the validated-friend count from the
                // database rather than a sum over teams.
                int totalCount =
                        FriendsDBUtil.getInstance().countValidated();
                model.setTotalCount(totalCount);
                results.add(model);
            }

            //如果是群成员聊天邀请人的时候增加其他的头部信息选择，4个item
            if (isImGroup) {
                // Unlike the unauthorized layout, these call rows are added even when the team
                // list is empty.
                if (VoiceConfig.isVoipEnabled()) {
                    ContactsSelectAll callModel = new ContactsSelectAll();
                    callModel.setItemType(1);
                    callModel.setDisplayName(activity.getString(R.string.call));
                    callModel.setGroupName(activity.getString(R.string.call));
                    callModel.setGroupId(-1);
                    results.add(callModel);

                    ContactsSelectAll phoneCallTitleModel = new ContactsSelectAll();
                    phoneCallTitleModel.setItemType(7);
                    phoneCallTitleModel.setDisplayName(activity.getString(R.string.phone_contact_title));
                    phoneCallTitleModel.setGroupName(activity.getString(R.string.phone_contact_title));
                    phoneCallTitleModel.setGroupId(-1);
                    results.add(phoneCallTitleModel);

                    ContactsSelectAll systemPhoneModel = new ContactsSelectAll();
                    systemPhoneModel.setItemType(8);
                    systemPhoneModel.setDisplayName(activity.getString(R.string.local_phone_num));
                    systemPhoneModel.setGroupName(activity.getString(R.string.local_phone_num));
                    systemPhoneModel.setGroupId(-1);
                    results.add(systemPhoneModel);

                    ContactsSelectAll phoneModel = new ContactsSelectAll();
                    phoneModel.setItemType(6);
                    phoneModel.setDisplayName(activity.getString(R.string.normal_phone_num));
                    phoneModel.setGroupName(activity.getString(R.string.normal_phone_num));
                    phoneModel.setGroupId(-1);
                    results.add(phoneModel);
                }
            }

            //企业通讯录入口
            ContactsSelectAll model = new ContactsSelectAll();
            model.setItemType(1);
            model.setDisplayName("qiyetongxunlu");
            model.setGroupName(activity.getString(R.string.enterprise_contact_list));
            model.setGroupId(-1);
            results.add(model);

            ContactsSelectAll phone_contact_model = new ContactsSelectAll();
            phone_contact_model.setItemType(4);
            phone_contact_model.setGroupName(activity.getString(R.string.enterprise_contact_list));
            results.add(phone_contact_model);
        }

        //最近会话联系人
        List<Conversation> recentList = getRecentContactList();
        if (recentList != null && !recentList.isEmpty()) {
            final ContactsSelectAll recentModel = new ContactsSelectAll();
            recentModel.setItemType(1);
            recentModel.setDisplayName(activity.getString(R.string.topic_recent_conversation_contacts_ordername));
            recentModel.setGroupName(activity.getString(R.string.topic_recent_conversation_contacts));
            recentModel.setGroupId(-1);
            results.add(recentModel);

            // The remove(0) that follows assumes the activity returns at least one row whenever
            // the filtered recent list is non-empty.
            ArrayList<ContactsSelectSort> sortList
                    = activity2.getContactsSelelctSortListById(99L, 2);
            //去除列表的第一项
            sortList.remove(0);

            for (ContactsSelectSort sortTempModel : sortList) {
                // Each recent row is converted with toContactsSelectAll, so it joins the home page
                // after the section header row.
                ContactsSelectAll tempModel = toContactsSelectAll(sortTempModel);
                results.add(tempModel);
            }
        }
        return results;
    }

    /**
     * For member types 2 and 6, the raw members are also stored through
     * ContactsSelectGroupAt.setMembers before conversion. A null member list returns early and
     * leaves that stored list unchanged.
     */
    public ArrayList<ContactsSelectSort> getMemberSortList(final long groupId, final int memberType){
        synchronized (this) {
            if (memberType == 2
                    || memberType == 6){
                final List<Contact> groupMembers = getMembersByType(groupId,memberType);
                if(groupMembers == null){
                    return new ArrayList<>();
                }

                ContactsSelectGroupAt.setMembers(groupMembers);
                return toSortList(groupMembers);
            }
        }
        // Any other member type also ends here with a new empty list.
        return new ArrayList<>();
    }

    /**
     * 根据群id和群类型获取群成员id
     * @param groupId 群id
     * @param memberType 群类型
     * @return 群成员的id
     */
    public List<Long> getMemberIds(long groupId, long memberType){
        // Any member type other than 2 or 6 returns the initial empty list.
        synchronized (this) {
            List<Long> memberIds = new ArrayList<>();
            if (memberType == 2L) {
                memberIds = GroupMemberDao.getInstance().getFriendIds(groupId);
            } else if (memberType == 6L) {
                memberIds = TopicFriendDBUtil.getInstance().getFriendIds(groupId);
            }
            return memberIds;
        }
    }

    /**
     * 获取组的联系人的排序
     * @param groupId 组id
     * @return 返回联系人列表
     */
    public ArrayList<ContactsSelectSort> getGroupSortList(final long groupId, final long topicId){
        // Passes isImgroup false, so topicId must be non-zero or the result is empty. Members of
        // that topic come back selected and locked.
        return buildSortList(groupId, false, topicId);
    }

    /**
     * 获取组的联系人的排序
     * @param groupId 组id
     * @return 返回联系人列表
     */
    public ArrayList<ContactsSelectSort> getEappSortList(final long groupId, final long topicId){
        // Same contract as getGroupSortList, but the general-group branch reads enterprise
        // employees for the current corp.
        return buildEappSortList(groupId, false, topicId);
    }

    /**
     * 将联系人转化为sort模型
     * @param contacts 联系人列表
     */
    public ArrayList<ContactsSelectSort> toSortList(final List<Contact> contacts){
        // Takes the same lock as getMemberSortList, which calls it while already holding that
        // lock. Null or empty input returns an empty list.
        synchronized (this) {
            final ArrayList<ContactsSelectSort> sortList = new ArrayList<>();
            if (contacts == null || contacts.isEmpty()) {
                return sortList;
            }

            for (Contact contact : contacts) {
                ContactsSelectSort contactsModel = new ContactsSelectSort();
                // Uses the member-specific display name rather than the contact's general display
                // name. Team id and baiduId are left unset on these rows.
                contactsModel.setDisplayName(contact.getMemberDisplayName());
                contactsModel.setImid(contact.imId);
                contactsModel.setHeadImageUrl(contact.avatar);
                contactsModel.setSelected(false);
                contactsModel.setSelectable(true);
                contactsModel.setMemberStatus(contact.memberStatus);
                // Role 2 marks the group owner and role 1 a manager. Any other role leaves both
                // flags at their default.
                if (contact.memberRole == 2) {
                    contactsModel.setGroupOwner(true);
                } else if (contact.memberRole == 1) {
                    contactsModel.setGroupManager(true);
                }
                sortList.add(contactsModel);
            }
            return sortList;
        }
    }

    /**
     * 根据用户id数据返回成员的具体信息
     * @param ids id数据
     * @return 成员信息
     */
    public List<ReceiptDetailPersonData> getReceiptPersons(List<Long> ids){
        // Passing null read times means no row gets a read time, so the final sort has no explicit
        // times to order by.
        return getReceiptDetails(ids,null);
    }

    /**
     * 根据id获取某一个联系人的信息
     * @param contactId 联系人id
     * @return 联系人数据
     */
    public ArrayList<ContactsSelectSort> getContactSortById(long contactId){
        // Looks the contact up by friend-table id and casts the result to Contact. The list holds
        // one preselected, locked row, or nothing when no record exists.
        ArrayList<ContactsSelectSort> contacts = new ArrayList<>();
        Contact contact = (Contact) FriendsDBUtil.getInstance().get(contactId);
        if(contact != null){
            ContactsSelectSort sort = new ContactsSelectSort();
            sort.setDisplayName(contact.getDisplayName());
            sort.setImid(contact.imId);
            sort.setBaiduId(contact.baiduId);
            sort.setHeadImageUrl(contact.avatar);
            sort.setSelected(true);
            sort.setTeamId(-1L);
            sort.setSelectable(false);
            contacts.add(sort);
        }
        return contacts;
    }

    /**
     * 根据id获取某一个联系人的信息
     * @param contactId 联系人id
     * @return 联系人数据
     */
    public ArrayList<ContactsSelectSort> getSortByContact(long contactId){
        ArrayList<ContactsSelectSort> contacts = new ArrayList<>();
        // Looks the contact up by imid, unlike getContactSortById, and reuses convertContact, so
        // the list holds zero or one locked row.
        Contact contact = FriendManager.getInstance().getContactByImId(contactId);
        if(contact != null) {
            contacts.add(convertContact(contact));
        }
        return contacts;
    }

    /**
     * 获取组的联系人的排序
     * @param groupId 组id
     * @return 返回联系人列表
     */
    public ArrayList<ContactsSelectSort> getGroupSortListSimple(long groupId) {
        // IM-group mode with topic 0 skips membership marking, so every returned row is unselected
        // and selectable.
        return buildSortList(groupId, true, 0);
    }

    public ArrayList<ContactsSelectSort> getTopicMemberSorts(long topicId){
        // Builds a read-only topic member list: each row ends up unselected and not selectable,
        // with the owner moved to the front.
        ArrayList<ContactsSelectSort> contactsSelectSorts = new ArrayList<>();
        List<TopicMember> topicMembers = TopicFriendDBUtil.getInstance().listMembers(topicId);
        Topic topic = TopicLogic2.getInstance().getTopicFromDb(topicId);
        for(TopicMember member : topicMembers){
            ContactsSelectSort contactsSelectSort = null;
            // The current user's row comes from the account manager. The avatar falls back to an
            // empty string when no account object is available.
            if(member.friendId == AccountManager.getInstance().getCurrentImId()){
                contactsSelectSort = new ContactsSelectSort();
                contactsSelectSort.setImid(AccountManager.getInstance().getCurrentImId());
                contactsSelectSort.setDisplayName(AccountManager.getInstance().getCurrentDisplayName());
                UserAccount account = AccountManager.getInstance().getCurrentAccount();
                if(account!=null) {
                    contactsSelectSort.setHeadImageUrl(account.avatar);
                }else{
                    contactsSelectSort.setHeadImageUrl("");
                }
            }else {
                contactsSelectSort = TopicLogic2.getInstance().getContactSort(member.friendId);
            }
            // Fallback row when no contact row could be built: it uses the member's own display
            // name or an empty string, its friend id and an empty avatar.
            if(contactsSelectSort == null){
                contactsSelectSort = new ContactsSelectSort();
                if(StringUtils2.isNotEmpty(member.getDisplayName())) {
                    contactsSelectSort.setDisplayName(member.getDisplayName());
                }else {
                    contactsSelectSort.setDisplayName("");
                }
                contactsSelectSort.setImid(member.friendId);
                contactsSelectSort.setHeadImageUrl("");
            }
            contactsSelectSort.setSelected(false);
            contactsSelectSort.setSelectable(false);
            // The owner is inserted at index 0 and the other members are appended in turn.
            // Example: members A, B (owner), C give B, A, C. The null check guards the unboxing of
            // the Long imid.
            if (contactsSelectSort.getImid() != null && contactsSelectSort.getImid() == topic.ownerId) {
                contactsSelectSorts.add(0, contactsSelectSort);
            }else {
                contactsSelectSorts.add(contactsSelectSort);
            }
        }
        return contactsSelectSorts;
    }

    /**
     * 获取组的联系人的排序
     * @param groupId 组id
     * @return 返回联系人列表
     */
    public ArrayList<ContactsSelectSort> getEappSortListSimple(long groupId) {
        // IM-group mode with topic 0: enterprise rows come back without any membership locking.
        return buildEappSortList(groupId, true, 0);
    }

    /**
     * 已读记录获取人员头像与真实姓名显示（其他也可）
     * @param senderList 成员imid列表
     * @param ids 用于群组的记录(没传递的时候不用处理)
     * @return 成员信息
     */
    public List<ReceiptDetailPersonData> getReceiptDetails(List<Long> senderList,List<Long> ids) {
        // A null sender list gives an empty result. When ids is given, it is read by the same
        // index as senderList, so it must have at least as many entries.
        LogUtil.I("ContactsSelectGroupLogic", "RECEIPT::getMembersByImid:: ");
        if (senderList == null)
            return new ArrayList<>();
        List<ReceiptDetailPersonData> list = new ArrayList<>();
        for (int i = 0; i < senderList.size(); i++) {
            ReceiptDetailPersonData detail = new ReceiptDetailPersonData();
            Contact tempContact = FriendManager.getInstance().getContactByImId(senderList.get(i));
            // An unknown imid is shown as its own number in text. Example: 12345 becomes the
            // display name "12345", with no avatar or baiduId.
            if (tempContact == null) {
                detail.setDisplayName(senderList.get(i) + "");
                detail.setImid(senderList.get(i));
            } else {
                detail.setDisplayName(tempContact.getDisplayName());
                detail.setImid(tempContact.imId);
                detail.setBaiduId(tempContact.baiduId);
                detail.setHeadImageUrl(tempContact.avatar);
            }

            if (ids != null) {
                detail.setReadTime(ids.get(i));
            }
            list.add(detail);
        }

        // Sorts by read time, newest first. Example: times 5, 9, 7 become 9, 7, 5.
        // Collections.sort is stable, so equal times keep the sender-list order.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareData((ReceiptDetailPersonData) lhs, (ReceiptDetailPersonData) rhs);
            }

            // Uses explicit comparisons rather than subtracting the long read times, so very large
            // values cannot overflow into a wrong int result.
            public int compareData(ReceiptDetailPersonData o1, ReceiptDetailPersonData o2) {
                if (o1.getReadTime() < o2.getReadTime()) {
                    return 1;
                } else if (o1.getReadTime() > o2.getReadTime()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        return list;
    }
}
