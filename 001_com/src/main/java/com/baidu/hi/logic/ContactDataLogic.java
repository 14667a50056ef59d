/*
 * Keeps the client's contact data in step with the server and runs local keyword searches over
 * friends, group members, groups, topics, phone contacts and public accounts. Each outgoing query
 * is remembered by the seq that NetManager returns, in per-kind maps and sets and in requestTypes,
 * which maps a seq to its request level. onResponse routes each reply by seq to a handler, which
 * writes contacts through FriendsDBUtil and posts a UIEvent. During login, requestFriendPages
 * sends first-page batches; when the last one answers, stale friends are removed and
 * queryOnlineStatus follows, and the online-status handler then calls queryFriends. The search
 * methods share last-query and matched-list caches, so a longer keyword searches only earlier
 * matches. They write rows into a caller's SparseArray keyed by weight, so each category falls
 * into its own numeric band.
 */
package com.baidu.hi.logic;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.ContactQueryCommand;
import com.baidu.hi.bean.command.FriendBlockCommand;
import com.baidu.hi.bean.command.FriendFindCommand;
import com.baidu.hi.bean.command.FriendGetBlockCommand;
import com.baidu.hi.bean.command.FriendGetTeamCommand;
import com.baidu.hi.bean.command.FriendsChangeCommand;
import com.baidu.hi.bean.event.GetFriendeeRelation;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.ContactQueryResponse;
import com.baidu.hi.bean.response.EmptyResponse4;
import com.baidu.hi.bean.response.FriendGetBlockResponse;
import com.baidu.hi.bean.response.FriendTeamResponse;
import com.baidu.hi.bean.response.ImidResponse;
import com.baidu.hi.cache.FriendCache;
import com.baidu.hi.callback.Refreshable;
import com.baidu.hi.callback.ResultListener;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.db.BlockFriendsDBUtil;
import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.db.GroupDBUtil;
import com.baidu.hi.db.GroupMemberDao;
import com.baidu.hi.db.SysMessageDBUtil;
import com.baidu.hi.db.TeamDBUtil;
import com.baidu.hi.db.TopicFriendDBUtil;
import com.baidu.hi.debug.LoginLogger;
import com.baidu.hi.eapp.database.PublicAccountDBUtil;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.AgentInfo;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.ContactEntity;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.GroupMember;
import com.baidu.hi.entity.SelectParameters;
import com.baidu.hi.entity.TeamDetail;
import com.baidu.hi.entity.TeamInfo;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.entity.TopicMember;
import com.baidu.hi.luckymoney.channel.callback.UserInfoCallback;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MatchUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.voice.utils.PhoneContactQuery;
import com.baidu.kx.util.UtilPinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 联系人数据逻辑类
 */
public class ContactDataLogic implements CommandListener {

    private static final String TAG = "ContactLogic";

    /**
     * Written once under the class lock in getInstance. It is volatile so that a thread that sees
     * it non-null also sees the constructed fields.
     */
    private static volatile ContactDataLogic instance = null;

    /**
     * Static snapshot read by isBlocked. It starts as an immutable empty list and is only ever
     * replaced whole by refreshBlockedIds; nothing modifies it in place.
     */
    private static List<Long> blockedIds = Collections.emptyList();
    /**
     * 阻止用户请求的页
     */
    static int blockPageOffset = 0;
    /**
     * Callbacks waiting for a user's data, keyed by imId. bindFriendEntry and bindFriendEntries
     * add one per request, and onResponse removes and calls at most one per reply. A later request
     * for the same id replaces an earlier callback that has not been answered.
     */
    private final LongSparseArray<UserInfoCallback> pendingListeners = new LongSparseArray<>();
    /**
     * Target count for the cached-friend path. handleCachedFriends finishes the refresh (removes
     * old rows, calls reset, saves the friend timestamp) when loadedFriendCount equals this value.
     * reset sets both back to zero.
     */
    private int expectedFriendCount = 0;
    /**
     * 待获取详细信息 好友列表总数
     */
    private int friendListSize = 0;
    /**
     * Running total of contacts received in pendingCacheFriends replies since the last reset.
     */
    private int loadedFriendCount = 0;

    /**
     * 一个轮已获取的好友信息数量
     */
    private int firstLoadedCount = 0;

    /**
     * Shared static set. Each searchFriendsFull run clears it and refills it with the imIds of
     * every friend that matched, including friends that the row limit later leaves out.
     */
    public static Set<Long> searchResultImIds;

    /**
     * Team id to online and total member counts. buildContactGroups writes both for each team it
     * builds, and clearCountCaches empties them.
     */
    public final LongSparseArray<Integer> onlineCountByGroup = new LongSparseArray<>();
    public final LongSparseArray<Integer> totalCountByGroup = new LongSparseArray<>();
    /**
     * Request seq to the contact batch sent for it. handleCachedFriends removes the entry for each
     * reply and treats the map becoming empty as the end of the batch run.
     */
    final Map<Integer, List<Contact>> pendingCacheFriends = new Hashtable<>();
    /**
     * Seqs of online-status queries. OnlineStatusQuery.refresh adds to it and handleOnlineStatus
     * removes from it, so it is a synchronized list. onResponse routes a reply to
     * handleOnlineStatus only while its seq is listed here.
     */
    final List<Integer> onlineStatusSeqs = Collections.synchronizedList(
            new ArrayList<Integer>());
    /**
     * Seqs of batches sent by requestTodoAttendents; a reply is handled only while its seq is
     * listed.
     */
    private final List<Integer> todoAttendentSeqs = Collections.synchronizedList(
            new ArrayList<Integer>());

    /**
     * Topic matches from the last searchTopicsFiltered run. When the next keyword extends
     * lastTopicQuery, only these topics are searched again.
     */
    private final List<Topic> matchedTopics;
    /**
     * Shared by searchPublicAccounts and searchFollowedPublics, which also share lastPublicQuery.
     * A follow-up search in either one can therefore reuse the other's matches.
     */
    final List<AgentInfo> matchedPublicAccounts;
    /**
     * Key of the member list that matchedFriendEntries or matchedFriends came from. A search with
     * a different key reloads its source instead of reusing earlier matches.
     */
    private long friendCacheKey;
    private long topicCacheKey;
    /**
     * Generation counter for searchAllCategories. Each call takes the next value, and a call whose
     * value is no longer the latest stops at its next check.
     */
    private long publicSearchSeq;
    /**
     * Seq-to-batch maps for query levels 1, 2, 3 and 7, filled by requestFriendPages,
     * sendSecondPageRequest, sendThirdPageRequest and sendRelationRequest. Each page handler
     * treats its own map becoming empty as the moment the last batch has answered.
     */
    private final Map<Integer, List<Contact>> firstPageFriends = new Hashtable<>();
    private final Map<Integer, List<Contact>> secondPageFriends = new Hashtable<>();
    private final Map<Integer, List<Contact>> thirdPageFriends = new Hashtable<>();
    private final Map<Integer, List<Contact>> relationFriends = new Hashtable<>();
    /**
     * Seqs from bindFriendEntry and bindFriendEntries. onResponse removes the seq before it checks
     * the status, so a failed reply leaves the callback in pendingListeners without calling it.
     */
    private final List<Integer> pendingLuckySeqs = new ArrayList<>();
    /**
     * Seqs whose successful replies go to handleFriendList. onResponse removes the seq on any
     * reply, and findFriendSeqs works the same way for handleFindFriend.
     */
    final HashSet<Integer> friendListSeqs = new HashSet<>();

    /** Log ids of friend list refreshes whose answer the screens wait for (event 4377). */
    private final Set<Long> pendingLogIds = Collections.synchronizedSet(new HashSet<Long>());
    final HashSet<Integer> findFriendSeqs = new HashSet<>();

    /**
     * 黑名单请求seqs
     */
    private final HashSet<Integer> blockSeqs = new HashSet<>();
    public final Map<Integer, Integer> requestTypes = new Hashtable<>();
    /**
     * While set, sendSecondPageRequest sends nothing and records nothing, so no reply and no 4374
     * event follow for that request. addRequestPaused gates sendThirdPageRequest in the same way.
     */
    private final AtomicBoolean blockRequestPaused = new AtomicBoolean(false);
    private final AtomicBoolean addRequestPaused = new AtomicBoolean(false);
    /**
     * When true, the next team list reply is reported to TimestampLogic with false instead of
     * true, and the flag is cleared. resetTeamSync clears it without a reply.
     */
    private boolean teamSyncPending = false;
    /**
     * Both refreshers are created once and reused. Each getter call overwrites their logId, so the
     * next refresh sends the logId of the most recent caller.
     */
    private AssistantRefresher assistantRefresher;
    private OnlineStatusQuery onlineStatusRefresher;

    /**
     * Last keyword per category that added rows; an empty value means the next search loads its
     * full source. Reuse needs the new keyword to start with this value and the matched list to be
     * non-empty. lastFriendQuery is shared by searchFriendEntries, searchFriendList,
     * searchTopicMembers and searchFriendsFull, so running one of them changes whether the others
     * reuse their lists.
     */
    private String lastFriendQuery = "";
    private String lastGroupQuery = "";
    private String lastPhoneQuery = "";
    private String lastLocalPhoneQuery = "";
    private String lastTopicQuery = "";
    private String lastPublicQuery = "";

    /**
     * Candidates kept from the last matching pass, one list per search. Clearing a list forces its
     * next search to reload the full source, even when the keyword still extends the stored query.
     */
    private final List<Contact> matchedFriends = new ArrayList<>();
    private final List<GroupMember> matchedFriendEntries = new ArrayList<>();
    private final List<TopicMember> matchedTopicMembers = new ArrayList<>();
    private final List<Group> matchedGroups = new ArrayList<>();
    private final List<ContactEntity> matchedHiPhoneContacts = new ArrayList<>();
    private final List<ContactEntity> matchedLocalPhoneContacts = new ArrayList<>();

    /**
     * Private so that getInstance hands out the only instance. The match caches start empty and
     * both cache keys start at 0.
     */
    private ContactDataLogic() {
        matchedTopics = java.util.Collections.synchronizedList(new ArrayList<Topic>());
        matchedPublicAccounts = new ArrayList<>();
        friendCacheKey = 0;
        topicCacheKey = 0;
        publicSearchSeq = 0;
    }

    /**
     * 获取高亮位置
     */
    public static String buildMatchIndexes(final byte[] targets) {
        // Turns per-character match bytes into highlight ranges. A 2 marks a matched character, a
        // 0 ends the data, and any other value is unmatched. Each run of 2s becomes start-end,
        // with end exclusive, and runs are joined by colons. Example: for {1,2,2,1,2,0}, a run
        // opens at 1 and closes as 1-3 at index 3; another opens at 4, and the 0 at index 5 closes
        // 4-5 before the break, giving 1-3:4-5.
        StringBuilder matches = new StringBuilder();
        boolean tag = false;
        int startIndex = 0;
        for (int i = 0, length = targets.length; i < length; i++) {
            if (!tag && targets[i] == 2) {
                tag = true;
                startIndex = i;
            } else if (tag && targets[i] != 2) {
                tag = false;
                matches.append(startIndex).append("-").append(i).append(":");
            } else if (tag && i == length - 1) {
                matches.append(startIndex).append("-").append(i + 1).append(":");
            }
            if (targets[i] == 0) {
                break;
            }
        }
        // Drops the trailing colon. With no run at all the result is the empty string, and an
        // error is logged.
        if (StringUtils2.isNotEmpty(matches.toString())) {
            matches = new StringBuilder(matches.substring(0, matches.length() - 1));
        } else {
            LogUtil.e(TAG, "getGlobalSearchFriends match_indexes is null");
        }
        return matches.toString();
    }

    /**
     * True only for a non-empty array in which every byte is 2. matchTopic uses it to accept a
     * title or member match only when every slot of its mark array is set.
     */
    private static boolean isAllMatched(byte[] matches) {
        if (matches == null || matches.length <= 0) {
            return false;
        }
        for (byte cur : matches) {
            if (cur != 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Double-checked locking. The unsynchronized read skips the lock once the instance exists, and
     * the second check inside the lock stops two threads from both constructing it.
     */
    public static ContactDataLogic getInstance() {
        if (instance == null) {
            synchronized (ContactDataLogic.class) {
                if (instance == null) {
                    instance = new ContactDataLogic();
                }
            }
        }
        return instance;
    }

    /**
     * A limit of -1 makes sortAndLimit copy every result.
     */
    private int sortAndFillAll(final ArrayList<MatchResult> entities, SparseArray<HashMap<String, String>> allDatas) {
        return this.sortAndLimit(entities, allDatas, -1);
    }

    /**
     * 群搜索
     */
    @Nullable
    public static MatchResult matchGroup(Group group, String keyword, int id) {
        // The filter holds the keyword's code points followed by a 0 terminator in 51 slots, so
        // the keyword must be at most 50 characters; the search methods cut it to 50 before
        // calling.
        int[] filter = new int[51];
        for (int i = 0; i < keyword.length(); ++i) {
            filter[i] = keyword.codePointAt(i);
        }
        filter[keyword.length()] = 0;

        byte[] match_indexs = new byte[50];
        int sortKey = 0;
        int weight = 0;
        String matchField = "";
        // Fields are tried in the order remark, group name, group id. The first one that
        // MatchUtil.match scores non-zero wins and sets the weight band: 21502, 23002 or 24502.
        // Because id is added, the third matching group (id 2), matched by name, gets weight
        // 23004.
        if (StringUtils2.isNotEmpty(group.remark)) {
            weight = 21502;
            matchField = "remark";
            sortKey = MatchUtil.match(toCodePoints(group.remark), filter, match_indexs);
        }
        if (sortKey == 0 && StringUtils2.isNotEmpty(group.groupName)) {
            weight = 23002;
            matchField = "group_name";
            sortKey = MatchUtil.match(toCodePoints(group.groupName), filter, match_indexs);
        }
        if (sortKey == 0 && StringUtils2.isNotEmpty(String.valueOf(group.gid))) {
            weight = 24502;
            matchField = "_id";
            sortKey = MatchUtil.match(toCodePoints(String.valueOf(group.gid)), filter, match_indexs);
        }

        // A zero score from every field means no match, and null is returned. Otherwise the row
        // map holds the match metadata followed by the group's display fields.
        if (sortKey != 0) {
            HashMap<String, String> map = new HashMap<>();
            map.put("match_TYPE", "type_groups");
            map.put("match_keywords", keyword);
            map.put("match_fields", matchField);
            String finalMatchIndexs = buildMatchIndexes(match_indexs);
            map.put("match_indexs", finalMatchIndexs);
            putGroupFields(map, group);

            return new MatchResult(sortKey, map, weight + id);
        }
        return null;
    }

    /**
     * 匹配话题及话题成员名片
     */
    @Nullable
    public static MatchResult matchTopic(Topic topic, String keyword, int[] id, List<TopicMember> commonMembers, int spectCount) {
        // When no member list is supplied, every topic member is loaded here. searchTopicsFiltered
        // loads the list once and passes it in, so a search over many topics reads the table only
        // once.
        if (commonMembers == null) {
            commonMembers = TopicFriendDBUtil.getInstance().findAllOrdered(null);
        }
        int[] filter = new int[51];

        for (int i = 0; i < keyword.length(); ++i) {
            int code = keyword.codePointAt(i);
            filter[i] = code;
        }
        filter[keyword.length()] = 0;

        //匹配初始化
        byte[] nowMatchIndexs = new byte[50];
        for (int i = 0; i < nowMatchIndexs.length; i++) {
            nowMatchIndexs[i] = 0;
        }

        int sortKey = 0;
        int topicKey = 0;

        // A spectCount of -1 asks for the match length of the filter. That length sizes
        // topicMatchIndexs, the per-keyword mark array that isAllMatched checks.
        int newSpect = spectCount;
        String matchField = "";
        String name = topic.title;
        String backName = topic.rawName;
        // topicNameMark is a one-slot array that the MatchUtil mark calls write a score into.
        // Below, it replaces the title score as the rank when it is larger.
        int SPECT_LEN = 1;
        if (newSpect == -1) {
            newSpect = MatchUtil.getMatchLength(filter);
        }
        byte[] topicMatchIndexs = new byte[newSpect];
        int[] topicNameMark = new int[SPECT_LEN];
        if (StringUtils2.isNotEmpty(name)) {
            sortKey = MatchUtil.matchWithMark(toCodePoints(name), filter, nowMatchIndexs, topicMatchIndexs, topicNameMark, SPECT_LEN);
            matchField = "name";
            topicKey = 27502;
        }
        // When the title gives no score, the raw name is tried with the same weight 27502 and
        // recorded as auto_name.
        if (sortKey == 0 && StringUtils2.isNotEmpty(backName)) {
            sortKey = MatchUtil.matchWithMark(toCodePoints(backName), filter, nowMatchIndexs, topicMatchIndexs, topicNameMark, SPECT_LEN);
            matchField = "auto_name";
            topicKey = 27502;
        }

        int topicNameMatch = sortKey;
        int sortKeyTopic = topicKey;
        HashMap<String, String> topicMap = new HashMap<>();
        boolean matchCurrent = topicNameMatch != 0;

        // A scored title counts only if every keyword slot was marked. A partial hit leaves the
        // topic to the member pass.
        if (matchCurrent) {
            matchCurrent = ContactDataLogic.isAllMatched(topicMatchIndexs);
        }
        // id is a one-element array so that the count is visible to the caller.
        // searchTopicsFiltered passes a fresh {0} for each topic, so title matches all get 27502,
        // and distinct keys come from the offsets added by sortAndLimit.
        if (matchCurrent) {
            sortKeyTopic = topicKey + id[0];
            id[0]++;
            topicMap.put("match_TYPE", "type_topics");
            topicMap.put("match_keywords", keyword);
            topicMap.put("match_fields", matchField);
            String finalMatchIndexs = ContactDataLogic.buildMatchIndexes(nowMatchIndexs);
            topicMap.put("match_indexs", finalMatchIndexs);
            topicMap.put("_id", String.valueOf(topic.tid));
            if ("name".equals(matchField)) {
                topicMap.put("name", topic.title);
            } else {
                topicMap.put("name", topic.rawName);
            }
            topicMap.put("head", topic.head);
        }

        // Picks this topic's members out of the shared list by topicId.
        int matchMember = 0;
        List<TopicMember> topicMembers = new ArrayList<>();
        for (TopicMember curMember : commonMembers) {
            if (curMember.topicId == topic.tid) {
                topicMembers.add(curMember);
            }
        }

        // Clears the marks left by the title pass, so that the member pass alone decides
        // matchMembers.
        if (topicMatchIndexs.length > 0) {
            for (int i = 0; i < topicMatchIndexs.length; i++) {
                topicMatchIndexs[i] = 0;
            }
        }

        StringBuilder memberNames = new StringBuilder();
        List<Byte> memberMags = new ArrayList<>();
        // Each member's name that scores is appended until the joined string would reach 50
        // characters. memberMags mirrors it byte for byte, with a 1 for each comma. Example:
        // matches Li and then Wang give Li,Wang, with bytes for L and i, then 1, then bytes for W,
        // a, n and g. A name that does not fit ends the loop, so later members are not scored.
        for (TopicMember curMember : topicMembers) {
            String memberName = curMember.getDisplayName();
            int count = MatchUtil.matchMember(toCodePoints(memberName), filter, nowMatchIndexs, topicMatchIndexs, topicNameMark);
            if (count != 0) {
                if (matchMember == 0) {
                    matchMember = 1;
                }

                if (memberNames.length() == 0) {
                    memberNames = new StringBuilder(memberName);
                    for (int i = 0; i < memberName.length(); i++) {
                        memberMags.add(nowMatchIndexs[i]);
                    }
                } else if (memberNames.length() + memberName.length() + 1 < 50) {
                    memberNames.append(",").append(memberName);
                    memberMags.add((byte) 1);
                    for (int i = 0; i < memberName.length(); i++) {
                        memberMags.add(nowMatchIndexs[i]);
                    }
                } else {
                    break;
                }
            }
        }

        // The marks are not reset between members, so this check covers what all the members'
        // calls together left in the array.
        boolean matchMembers = matchMember != 0;
        if (matchMembers) {
            matchMembers = ContactDataLogic.isAllMatched(topicMatchIndexs);
        }

        // The rank is the larger of the title score and the mark slot. Example: a title score of 3
        // with a mark of 7 ranks 7; a title score of 3 with a mark of 2 stays at 3.
        int curSort = topicNameMatch;
        // 取最大
        if (topicNameMark[0] > 0 && topicNameMark[0] > topicNameMatch) {
            curSort = topicNameMark[0];
        }

        // Adds the 0 terminator that buildMatchIndexes stops at, but only when some member
        // matched.
        if (memberMags.size() > 0) {
            memberMags.add((byte) 0);
        }
        byte[] temp = new byte[memberMags.size()];
        for (int i = 0; i < memberMags.size(); i++) {
            temp[i] = memberMags.get(i);
        }
        // A full title match is returned even without member hits, and carries member names only
        // when the members also fully matched. A member-only match takes the next id with weight
        // 27502 plus that id, names the topic by getDisplayName, and has no match_keywords or
        // match_fields entries.
        if (matchCurrent) {
            if (matchMembers) {
                String matchesName = memberNames.toString();
                topicMap.put("topic_member_display_name", matchesName);
                String matchesNameIndex = buildMatchIndexes(temp);
                topicMap.put("topic_member_match_indexs", matchesNameIndex);
            }
            return new MatchResult(curSort, topicMap, sortKeyTopic);
        }
        if (matchMembers) {
            int memberIndex = id[0];
            id[0]++;
            topicMap.put("match_TYPE", "type_topics");
            topicMap.put("_id", String.valueOf(topic.tid));
            topicMap.put("name", topic.getDisplayName());
            topicMap.put("head", topic.head);
            String matchesName = memberNames.toString();
            topicMap.put("topic_member_display_name", matchesName);
            String matchesNameIndex = buildMatchIndexes(temp);
            topicMap.put("topic_member_match_indexs", matchesNameIndex);
            return new MatchResult(curSort, topicMap, memberIndex + 27502);
        }
        return null;
    }

    /**
     * 匹配本地手机联系人
     */
    @Nullable
    private static MatchResult matchPhoneContact(ContactEntity contact, String keyword, int id) {
        int[] filter = new int[51];

        for (int i = 0; i < keyword.length(); ++i) {
            int code = keyword.codePointAt(i);
            filter[i] = code;
        }
        filter[keyword.length()] = 0;

        byte[] match_indexs = new byte[50];
        int sortKey = 0;
        int weight = 0;
        String matchField = "";
        // Type 2 contacts go to the hi phone band 30002 and its row type; all other contacts go to
        // the local band 32502. The name is tried first, then only the first cellphone number.
        boolean isHiLocalPhone = contact.getType() == 2;
        if (StringUtils2.isNotEmpty(contact.getName())) {
            weight = isHiLocalPhone ? 30002 : 32502;
            matchField = "name";
            sortKey = MatchUtil.match(toCodePoints(contact.getName()), filter, match_indexs);
        }
        if (sortKey == 0 && contact.getCellphone() != null && contact.getCellphone().length > 0
                && StringUtils2.isNotEmpty(contact.getCellphone()[0])) {
            weight = isHiLocalPhone ? 30002 : 32502;
            matchField = "phone_num";
            sortKey = MatchUtil.match(toCodePoints(contact.getCellphone()[0]), filter, match_indexs);
        }

        if (sortKey != 0) {
            HashMap<String, String> map = new HashMap<>();
            String matchType = "type_local_phone_contact";
            if (isHiLocalPhone) {
                matchType = "type_hi_phone_contact";
            }
            map.put("match_TYPE", matchType);
            map.put("match_keywords", keyword);
            map.put("match_fields", matchField);
            String finalMatchIndexs = buildMatchIndexes(match_indexs);
            map.put("match_indexs", finalMatchIndexs);
            putPhoneContactFields(map, contact);

            return new MatchResult(sortKey, map, weight + id);
        }
        return null;
    }

    /**
     * 匹配公共账号
     */
    @Nullable
    public static MatchResult matchPublicAccount(AgentInfo account, String keyword, int id) {
        // Public accounts use 30-character buffers, so callers cut the keyword to 30. Only the
        // name is matched, in band 38502.
        int sortKey = 0;
        int weight = 0;
        byte[] match_indexs = new byte[30];
        int[] filter = new int[31];
        for (int i = 0; i < keyword.length(); ++i) {
            filter[i] = keyword.codePointAt(i);
        }
        filter[keyword.length()] = 0;

        String name = account.getName();
        String matchField = "";
        if (StringUtils2.isNotEmpty(name)) {
            weight = 38502;
            matchField = "name";
            sortKey = MatchUtil.match(toCodePoints(name), filter, match_indexs);
        }
        if (sortKey != 0) {
            HashMap<String, String> map = new HashMap<>();
            map.put("match_TYPE", "type_public");
            map.put("match_keywords", keyword);
            map.put("match_fields", matchField);
            String finalMatchIndexs = buildMatchIndexes(match_indexs);
            map.put("match_indexs", finalMatchIndexs);
            putPublicAccountFields(map, account);
            return new MatchResult(sortKey, map, weight + id);
        }

        return null;
    }

    /**
     * 匹配联系人
     */
    @Nullable
    public static MatchResult matchFriend(Contact contact, String keyword, int id) {
        // Seven fields are tried in a fixed order, each in its own band, with the bands 2500 apart
        // from 1002 to 16002; the first non-zero score wins. Example: a contact whose moniker and
        // staff detail don't match but whose nickname does, with id 4, gets weight 6006 and match
        // field nickname.
        int sortKey = 0;
        int weight = 0;
        byte[] match_indexs = new byte[50];
        int[] filter = new int[51];
        for (int i = 0; i < keyword.length(); ++i) {
            filter[i] = keyword.codePointAt(i);
        }
        filter[keyword.length()] = 0;
        String monicker = contact.moniker;
        String nickname = contact.nickName;
        String bdid = contact.baiduId;
        String staffDetail = contact.getStaffDetail();
        String email = contact.getEmail();
        String phone = contact.getPhone();
        String staffTel = contact.getStaffTel();

        String matchField = "";
        if (StringUtils2.isNotEmpty(monicker)) {
            weight = 1002;
            matchField = "monickername";
            sortKey = MatchUtil.match(toCodePoints(monicker), filter, match_indexs);
        }
        if (sortKey == 0 && StringUtils2.isNotEmpty(staffDetail)) {
            weight = 3502;
            matchField = "staff_detail";
            sortKey = MatchUtil.match(toCodePoints(staffDetail), filter, match_indexs);
        }
        if (sortKey == 0 && StringUtils2.isNotEmpty(nickname)) {
            weight = 6002;
            matchField = "nickname";
            sortKey = MatchUtil.match(toCodePoints(nickname), filter, match_indexs);
        }
        if (sortKey == 0 && StringUtils2.isNotEmpty(bdid)) {
            weight = 8502;
            matchField = "baiduid";
            sortKey = MatchUtil.match(toCodePoints(bdid), filter, match_indexs);
        }
        if (sortKey == 0 && StringUtils2.isNotEmpty(email)) {
            weight = 11002;
            matchField = "email";
            sortKey = MatchUtil.match(toCodePoints(email), filter, match_indexs);
        }
        if (sortKey == 0 && StringUtils2.isNotEmpty(phone)) {
            weight = 13502;
            matchField = "phone";
            sortKey = MatchUtil.match(toCodePoints(phone), filter, match_indexs);
        }
        if (sortKey == 0 && StringUtils2.isNotEmpty(staffTel)) {
            weight = 16002;
            matchField = "staff_tel";
            sortKey = MatchUtil.match(toCodePoints(staffTel), filter, match_indexs);
        }

        if (sortKey != 0) {
            HashMap<String, String> map = new HashMap<>();
            map.put("match_TYPE", "type_friends");
            map.put("match_keywords", keyword);
            map.put("match_fields", matchField);
            String finalMatchIndexs = buildMatchIndexes(match_indexs);
            map.put("match_indexs", finalMatchIndexs);
            putFriendFields(map, contact);
            return new MatchResult(sortKey, map, weight + id);
        }
        return null;
    }

    /**
     * Relation replies carry level 7, and both the batch and its level are removed here. Each
     * returned contact is upserted, then one GetFriendeeRelation event per contact is posted with
     * its friend and corp relation.
     */
    private void cacheFriendsRelation(ContactQueryResponse data) {
        List<Contact> contacts = data.contacts;
        int level = -1;
        if (relationFriends.containsKey(data.seq)) {
            level = requestTypes.remove(data.seq);
            relationFriends.remove(data.seq);
        }

        if (contacts != null && contacts.size() > 0) {
            FriendsDBUtil.getInstance().insertOrUpdateAll(contacts, level);
            for (Contact contact : contacts) {
                if (contact != null) {
                    GetFriendeeRelation getFriendeeRelation = new GetFriendeeRelation();
                    getFriendeeRelation.setImid(contact.imId);
                    getFriendeeRelation.setFriendeeRelation(contact.getFriendeeRelation());
                    getFriendeeRelation.setCorpRelation(contact.getCorpRelation());
                    HiApplication.getInstance().postEvent(getFriendeeRelation);
                }
            }
        }
    }

    /**
     * 解析黑名单数据
     */
    private void handleBlockList(FriendGetBlockResponse comm) {
        LogUtil.i(TAG, "-----------获取被阻止的联系人信息");
        // Adds this page's ids to the stored block list. For multi-page lists, onResponse
        // calls this for every page.
        BlockFriendsDBUtil.getInstance().replaceAll(comm.blockedImIds);
        LogUtil.i(TAG, "-----------阻止好友列表大小:" + comm.blockedImIds.size());
        // Event 26 is posted once per stored page, so a block list of three pages posts it three
        // times.
        UIEvent.getInstance().post(26);
    }

    /**
     * Copies a group's id and display fields into a result row; matchGroup calls it after adding
     * the match keys.
     */
    public static void putGroupFields(HashMap<String, String> map, Group group) {
        map.put("_id", String.valueOf(group.gid));
        map.put("remark", group.remark);
        map.put("group_name", group.groupName);
        map.put("head", group.head);
        map.put("bulletin", group.bulletin);
    }

    /**
     * Adds phone_num only when the contact has at least one cellphone, and then only the first
     * one.
     */
    static void putPhoneContactFields(@NonNull HashMap<String, String> map, @NonNull ContactEntity contactEntity) {
        map.put("name", contactEntity.getName());
        if (contactEntity.getCellphone() != null && contactEntity.getCellphone().length > 0) {
            map.put("phone_num", contactEntity.getCellphone()[0]);
        }
    }

    public static void putPublicAccountFields(HashMap<String, String> map, AgentInfo account) {
        map.put("_id", String.valueOf(account.getId()));
        map.put("name", account.getName());
        map.put("head_url", account.getAvatar());
        map.put("corp_id", "" + account.getCorpId());
    }

    /**
     * Status 6 is shown as 5 for a corp member when a user is signed in and a current corp exists.
     * Example: a corp member stored with status 6 appears with status 5 in the row, while a
     * contact who is not a corp member keeps 6.
     */
    public static void putFriendFields(@NonNull HashMap<String, String> map, @NonNull Contact contact) {
        map.put("_id", String.valueOf(contact.imId));
        map.put("head_md5", contact.headMd5);
        map.put("monickername", contact.moniker);
        map.put("staff_detail", contact.getStaffDetail());
        map.put("staff_mobile", contact.getPhone());
        map.put("staff_tel", contact.getStaffTel());
        map.put("email", contact.getEmail());
        map.put("nickname", contact.nickName);
        map.put("baiduid", contact.baiduId);
        map.put("personal_comment", contact.personalComment);
        int status = contact.status;
        if (status == 6 && contact.isCorpMember()
                && AccountManager.getInstance().getCurrentUser() != null && CorpLogic.getInstance().hasCurrentCorp()) {
            status = 5;
        }
        map.put("status", String.valueOf(status));
        map.put("terminal_type", String.valueOf(contact.terminalType));
    }

    /**
     * 解析请求返回的好友列表
     */
    private void handleFriendList(ContactQueryResponse data) {
        // For each returned contact, system message rows whose from_uid is its imId get its
        // current display name and account, and event 87 is posted once per contact. The batch is
        // then upserted with its stored level.
        FriendsDBUtil dbUtil = FriendsDBUtil.getInstance();
        int level = -1;
        if (requestTypes.containsKey(data.seq)) {
            level = requestTypes.remove(data.seq);
        }

        List<Contact> contacts = data.contacts;
        for (Contact face : contacts) {
            String bdid = face.baiduId;
            SysMessageDBUtil dbu = SysMessageDBUtil.getInstance();
            ContentValues values = new ContentValues();
            values.put("from_name", face.getDisplayName());
            values.put("from_account", bdid);
            dbu.updateById(values, "from_uid", face.imId);
            UIEvent.getInstance().post(87);
        }
        LogUtil.i(TAG, "-----------获取单个联系人");
        dbUtil.insertOrUpdateAll(contacts, level);
        LogUtil.i(TAG, "-----------好友列表大小:" + contacts.size());
    }

    /**
     * 发送二轮好友信息请求队列
     */
    private void sendSecondPageRequest(List<Contact> subs) {
        // When paused, nothing is sent or recorded. Otherwise the batch and level 2 are stored by
        // seq under the lock shared with the other senders, and handleSecondPageResponse reads
        // them back.
        synchronized (this) {
            if (!blockRequestPaused.get()) {
                int seq = NetManager.getInstance().send(new ContactQueryCommand(subs, 2));
                secondPageFriends.put(seq, subs);
                requestTypes.put(seq, 2);
            }
        }
    }

    /**
     * 发送三轮好友信息请求队列
     */
    private void sendThirdPageRequest(List<Contact> subs) {
        // Works like the second-page sender, but is gated by addRequestPaused and stores level 3
        // for handleThirdPageResponse.
        synchronized (this) {
            if (!addRequestPaused.get()) {
                int seq = NetManager.getInstance().send(new ContactQueryCommand(subs, 3));
                thirdPageFriends.put(seq, subs);
                requestTypes.put(seq, 3);
            }
        }
    }

    /**
     * Not gated by any pause flag. The reply reaches cacheFriendsRelation through relationFriends.
     */
    private void sendRelationRequest(List<Contact> subs) {
        synchronized (this) {
            int seq = NetManager.getInstance().send(new ContactQueryCommand(subs, 7));
            relationFriends.put(seq, subs);
            requestTypes.put(seq, 7);
        }
    }

    /**
     * 搜索好友信息
     */
    private void handleFindFriend(ContactQueryResponse data) {
        // Each found contact is posted as event 89 with first argument 0 before the batch is
        // stored. The ImidResponse path posts the same event with 2 for a friend who is already
        // stored.
        FriendsDBUtil dbUtil = FriendsDBUtil.getInstance();
        List<Contact> contacts = data.contacts;
        int level = -1;
        if (requestTypes.containsKey(data.seq)) {
            level = requestTypes.remove(data.seq);
        }
        for (Contact contact : contacts) {
            UIEvent.getInstance().postMessage(89, 0, 0, contact, null);
        }
        LogUtil.i(TAG, "-----------搜索添加联系人，需要的用户信息");
        dbUtil.insertOrUpdateAll(contacts, level);
        LogUtil.i(TAG, "-----------好友列表大小:" + contacts.size());
    }

    /**
     * 解析所有好友在线状态数据
     */
    private void handleOnlineStatus(ContactQueryResponse data) {
        // Both tracking entries for the seq are removed before the contacts are looked at.
        List<Contact> onlineContacts = new ArrayList<>();
        if (data.contacts != null && data.contacts.size() > 0) {
            onlineContacts.addAll(data.contacts);
        }
        onlineStatusSeqs.remove(data.seq);
        requestTypes.remove(data.seq);
        // A non-empty reply stamps each contact with the current time in seconds and updates only
        // online states. An empty reply marks every stored friend 5, or 6 when accountStatus is 0,
        // and rewrites the friend table with them. Example: with no contacts returned, a friend
        // whose accountStatus is 0 is stored with status 6.
        if (onlineContacts.size() > 0) {
            int now = (int) (System.currentTimeMillis() / 1000);
            for (Contact contact : onlineContacts) {
                contact.updateTime = now;
            }
            LogUtil.i(TAG, "-----------getOnlineContactsStatusSuccess--1--");
            FriendsDBUtil.getInstance().updateOnlineStates(onlineContacts);
        } else {
            List<Contact> oldFriends = ContactManager.getInstance().getAllFriends(null, null, null);
            for (Contact contact : oldFriends) {
                contact.status = 5;
                if (contact.accountStatus == 0) {
                    contact.status = 6;
                }
            }
            onlineContacts.clear();
            LogUtil.i(TAG, "-----------getOnlineContactsStatusSuccess--2--");
            FriendsDBUtil.getInstance().replaceAll(oldFriends);
            LogUtil.i(TAG, "-----------oldFriends列表大小:" + oldFriends.size());
        }
        // After the event and the timestamp update, login step two closes and a friend refresh
        // starts with logId 0, so each handled online-status reply leads into requestFriends.
        UIEvent.getInstance().post(4377);
        // Marks request kind 31 as refreshed at the server time; this is the same kind that
        // queryOnlineStatus passes to shouldRefresh.
        CacheRefreshManager.getInstance().updateCacheTimestamp(31,
                getOnlineStatusQuery(data.getLogId()), ServerTimeManager.getInstance().getServerTime());
        LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.queryOnlineStatus,
                "[END]query_online_status end");
        LoginLogger.step2Done = true;
        LoginLogger.endLogin(data.getLogId());
        ContactDataLogic.getInstance().queryFriends(0L);
    }

    private void requestFriends(long logId) {
        LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getFriend, "[START]begin getFriends " + logId);
        // When shouldRefresh returns false, no reply will arrive. Friends are reported done to the
        // timestamp logic here, and both login steps are closed at once.
        if (!CacheRefreshManager.getInstance().shouldRefresh(5, getFriendRefresher(logId), ServerTimeManager.getInstance().getServerTime())) {
            TimestampLogic.getInstance().onTimestampResult(TimestampLogic.GetType.FRIEND, logId, true);
            LoginLogger.step1Done = true;
            LoginLogger.step2Done = true;
            LoginLogger.endLogin(logId);
        } else {
            pendingLogIds.add(logId);
        }
    }

    /**
     * True while a friend-list refresh sent for this logId still awaits its answer;
     * removePendingLogId ends that state.
     */
    public boolean hasPendingLogId(long logId) {
        return pendingLogIds.contains(logId);
    }

    public void removePendingLogId(long logId) {
        pendingLogIds.remove(logId);
    }

    /**
     * 判断该好友是否被阻止
     *
     * @param fid 好友UID
     * @return true || false
     */
    public static boolean isBlocked(final long fid) {
        // Reads the snapshot loaded by refreshBlockedIds. Before the first load, or when the
        // stored list is empty, every id reports false.
        return ContactDataLogic.blockedIds.contains(fid);
    }

    private void handleTodoAttendents(ContactQueryResponse data) {
        List<Contact> contacts = new ArrayList<Contact>();
        if (data.contacts != null && data.contacts.size() > 0) {
            contacts.addAll(data.contacts);
        }
        int level = -1;
        if (requestTypes.containsKey(data.seq)) {
            level = requestTypes.remove(data.seq);
        }
        LogUtil.i(TAG, "-----------getTodoAttendentsSuccess");
        FriendsDBUtil.getInstance().insertOrUpdateAll(contacts, level);
        LogUtil.i(TAG, "-----------todoAttendentsList列表大小:" + contacts.size());
        LogUtil.i(TAG, "");
        todoAttendentSeqs.remove(data.seq);
        UIEvent.getInstance().post(524290);
    }

    /**
     * The level is taken before the batch is removed. When removing this seq empties
     * firstPageFriends, stale friends are removed before this last batch is inserted.
     */
    private void handleFirstPageResponse(ContactQueryResponse data) {
        int level = -1;
        if (requestTypes.containsKey(data.seq)) {
            level = requestTypes.remove(data.seq);
        }
        boolean emptyFirstPage = false;
        List<Contact> cons = null;
        if (!firstPageFriends.isEmpty()) {
            cons = firstPageFriends.remove(data.seq);
            if (firstPageFriends.isEmpty()) {
                FriendsDBUtil.getInstance().removeAllOldFriends();
                emptyFirstPage = true;
            }
        }
        // Runs only for a batch this instance sent. Each contact gets a pinyin display name and
        // the current time in seconds before the upsert, and firstLoadedCount grows by the batch
        // size.
        if (cons != null) {
            List<Contact> contacts = data.contacts;
            int now = (int) (System.currentTimeMillis() / 1000);
            for (Contact contact : contacts) {
                contact.displayName = UtilPinyin.toPinyin(contact.getDisplayName());
                contact.updateTime = now;
            }
            LogUtil.i(TAG, "-----------getFirstContactSuccess");
            FriendsDBUtil.getInstance().insertOrUpdateAll(contacts, level);
            firstLoadedCount += contacts.size();
            LogUtil.d(TAG, "contactQuery friend " + firstLoadedCount);
            LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.queryUnknownList, "query friend " + firstLoadedCount);
            // When every batch has answered, event 26 goes out. A final batch of exactly one
            // contact with accountStatus 1 sends it with that contact's id under friend_id.
            if (firstPageFriends.size() == 0) {
                if (contacts.size() == 1
                        && contacts.get(0).accountStatus == 1) {
                    Bundle contactBundle = new Bundle();
                    contactBundle.putLong("friend_id", contacts.get(0).imId);
                    UIEvent.getInstance().postMessage(26, 0, 0, null, contactBundle);
                } else {
                    UIEvent.getInstance().post(26);
                }

            }
            // Example: 120 pending friends go out as batches of 50, 50 and 20. Whichever reply
            // empties the map closes login step one (with firstLoadedCount 120 if each batch came
            // back full), reports that count to IncrementalUpdateLogic and starts the
            // online-status query.
            if (emptyFirstPage) {
                LogUtil.d(TAG, "contactQuery friend finish " + firstLoadedCount);
                LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.queryUnknownList, "[END]query_unknown_list end");
                LoginLogger.step1Done = true;
                LoginLogger.endLogin(data.getLogId());
                IncrementalUpdateLogic.getInstance().onPendingFriendsDone(firstLoadedCount);
                // 更新在线状态
                getInstance().queryOnlineStatus(data.getLogId());
                UIEvent.getInstance().post(4377);
            }
        }
    }

    /**
     * Level 2 replies are stored, and the ids of this batch are joined with commas, for example
     * 11,12,13. Event 4374 carries them only when this is the last pending second-page batch, so
     * ids from earlier batches are not included.
     */
    private void handleSecondPageResponse(ContactQueryResponse data) {
        int level = -1;
        if (requestTypes.containsKey(data.seq)) {
            level = requestTypes.remove(data.seq);
        }
        List<Contact> cons = null;
        boolean empty = false;
        if (!secondPageFriends.isEmpty()) {
            cons = secondPageFriends.remove(data.seq);
            empty = secondPageFriends.isEmpty();
        }
        if (cons != null) {
            List<Contact> contacts = data.contacts;
            FriendsDBUtil.getInstance().insertOrUpdateAll(contacts, level);
            StringBuilder imidStr = new StringBuilder();
            if (contacts != null) {
                for (Contact contact : contacts) {
                    imidStr.append(contact.imId).append(",");
                }
            }
            if (imidStr.length() > 0) {
                imidStr = new StringBuilder(imidStr.substring(0, imidStr.length() - 1));
            }
            if (empty) {
                UIEvent.getInstance().postString(4374, imidStr.toString());
            }
        }
    }

    /**
     * Stores level 3 replies and posts event 4375 once the last pending third-page batch has
     * answered.
     */
    private void handleThirdPageResponse(ContactQueryResponse data) {
        int level = -1;
        if (requestTypes.containsKey(data.seq)) {
            level = requestTypes.remove(data.seq);
        }
        List<Contact> cons = null;
        boolean empty = false;
        if (!thirdPageFriends.isEmpty()) {
            cons = thirdPageFriends.remove(data.seq);
            empty = thirdPageFriends.isEmpty();
        }
        if (cons != null) {
            List<Contact> contacts = data.contacts;
            FriendsDBUtil.getInstance().insertOrUpdateAll(contacts, level);

            if (empty) {
                UIEvent.getInstance().post(4375);
            }
        }
    }

    /**
     * Follows the same pattern as the first-page handler, but progress is measured against
     * expectedFriendCount.
     */
    private void handleCachedFriends(ContactQueryResponse data) {
        int level = -1;
        if (requestTypes.containsKey(data.seq)) {
            level = requestTypes.remove(data.seq);
        }
        LogUtil.d(TAG, "getContactSuccess::level" + level);
        List<Contact> cons = null;
        boolean empty = false;
        if (!pendingCacheFriends.isEmpty()) {
            cons = pendingCacheFriends.remove(data.seq);
            empty = pendingCacheFriends.isEmpty();
        }
        if (cons != null) {
            List<Contact> contacts = data.contacts;
            loadedFriendCount += contacts.size();
            for (Contact contact : contacts) {
                contact.displayName = UtilPinyin.toPinyin(contact.getDisplayName());
            }
            LogUtil.i(TAG, "成功获取{获取的infor count ：" + loadedFriendCount + ",好友列表" + friendListSize + "}[" + contacts.size() + "]联系人的信息。入库");
            LogUtil.i(TAG, "-----------getContactSuccess");
            FriendsDBUtil.getInstance().insertOrUpdateAll(contacts, level);
            LogUtil.i(TAG, "===cacheFriends=" + pendingCacheFriends.size());
            if (pendingCacheFriends.size() == 0) {
                if (contacts.size() == 1
                        && contacts.get(0).accountStatus == 1) {
                    Bundle contactBundle = new Bundle();
                    contactBundle.putLong("friend_id", contacts.get(0).imId);
                    UIEvent.getInstance().postMessage(26, 0, 0, null, contactBundle);
                } else {
                    UIEvent.getInstance().post(26);
                }
            }
            // Reaching the expected count removes stale friends and calls reset, which empties
            // every page map and requestTypes; it also saves the friend timestamp when
            // TimestampLogic has one. Replies to batches still outstanding at that point find no
            // entry and are not handled.
            if (loadedFriendCount == expectedFriendCount) {
                FriendsDBUtil.getInstance().removeAllOldFriends();
                reset();
                if (TimestampLogic.timestamp != null) {
                    PreferenceUtil.save("timestamp_friend", TimestampLogic.timestamp.friendTime);
                }
            }
            if (empty) {
                UIEvent.getInstance().post(4377);
            }
        }
    }

    /**
     * Copies the code points of at most 50 characters into a 51-slot array and writes a 0 after
     * them; the rest stays 0. Example: abc gives 97, 98, 99, 0 and then zeros. Longer text is cut,
     * so matching sees only its first 50 characters.
     */
    public static int[] toCodePoints(String text) {
        int strLen = text.length() > 50 ? 50 : text.length();
        int[] result = new int[51];
        for (int i = 0; i < strLen; ++i) {
            int code = text.codePointAt(i);
            result[i] = code;
        }
        result[strLen] = 0;
        return result;
    }

    /**
     * Replaces the stored team list, then reports the TEAM step. The last argument is false only
     * for the reply that consumes a set teamSyncPending.
     */
    private void handleTeamList(List<TeamInfo> teamInfos, long serverLogId) {
        TeamDBUtil.getInstance().replaceTeams(teamInfos);
        if (teamSyncPending) {
            teamSyncPending = false;
            TimestampLogic.getInstance().onTimestampResult(TimestampLogic.GetType.TEAM, serverLogId, false);
        } else {
            TimestampLogic.getInstance().onTimestampResult(TimestampLogic.GetType.TEAM, serverLogId, true);
        }

    }

    /**
     * Replaces the static list reference in one step, so isBlocked sees either the old list or the
     * new one.
     */
    void refreshBlockedIds() {
        ContactDataLogic.blockedIds = BlockFriendsDBUtil.getInstance().findAllOrdered(null);
    }

    public void pauseBlockRequests() {
        this.blockRequestPaused.set(true);
    }

    public void resumeBlockRequests() {
        this.blockRequestPaused.set(false);
    }

    void resetTeamSync() {
        this.teamSyncPending = false;
    }

    /**
     * Clears four match lists, but not the last-query strings or the member, topic-member and
     * phone lists. An empty matched list alone is enough to make the next search reload its
     * source.
     */
    public void clearMatchedCaches() {
        matchedFriends.clear();
        matchedGroups.clear();
        if (matchedTopics != null) {
            matchedTopics.clear();
        }
        matchedPublicAccounts.clear();
    }

    void clearCountCaches() {
        onlineCountByGroup.clear();
        totalCountByGroup.clear();
    }

    /**
     * Orders by sortKey, highest first, with null entries before all others. Each result then gets
     * the key weight plus an offset of 1, 1+n, 1+2n and so on, where n is the result count, so
     * equal weights cannot collide. Example: with n = 3 and sorted weights 1002, 6002 and 1003,
     * the keys are 1003, 6006 and 1010.
     */
    public int sortAndLimit(final ArrayList<MatchResult> entities, SparseArray<HashMap<String, String>> allDatas, int limitCount) {
        Collections.sort(entities, new Comparator() {
            public int compareEntries(MatchResult a, MatchResult b) {
                if (a != null || b == null) {
                    if (a != null && b == null) {
                        return 1;
                    } else if (a == null) {
                        return 0;
                    } else if (a.sortKey <= b.sortKey) {
                        if (a.sortKey < b.sortKey) {
                            return 1;
                        } else {
                            return 0;
                        }
                    } else {
                        return -1;
                    }
                } else {
                    return -1;
                }
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareEntries((MatchResult) lhs, (MatchResult) rhs);
            }
        });
        int lastSortKey = 0;
        SparseArray<HashMap<String, String>> sortedDatas = new SparseArray<>();
        int i = 1;
        for (MatchResult entry : entities) {
            sortedDatas.put(entry.weight + i, entry.entryFields);
            i += entities.size();
        }
        int datasSize = allDatas.size();
        int maxSize = limitCount > 0 ? Math.min(limitCount, entities.size()) : entities.size();
        // SparseArray iterates keys in ascending order, so rows are copied lowest key first
        // regardless of score order, and the limit keeps the lowest keys. The count uses the
        // growth of allDatas, so a key that overwrites an existing row does not count. The last
        // copied key is returned, or 0 when nothing was copied; callers put a load-more row at
        // that key plus 1.
        for (int index = 0; index < sortedDatas.size(); index++) {
            int key = sortedDatas.keyAt(index);
            HashMap<String, String> value = sortedDatas.valueAt(index);
            if (key > 0 && value != null) {
                allDatas.put(key, value);
                lastSortKey = key;
                if (allDatas.size() - datasSize >= maxSize) {
                    break;
                }
            }
        }
        return lastSortKey;
    }

    /**
     * Builds one entry per stored team, in sorted order. In multi-select mode only selectable
     * members are kept, and the online and total counts recorded for the team are computed from
     * the kept members.
     */
    public List<TeamDetail> buildContactGroups(SelectParameters selectParameters) {
        List<TeamDetail> teamDetailList;
        teamDetailList = new ArrayList<>();
        List<TeamInfo> teamInfoList = TeamDBUtil.getInstance().findAllSorted();
        if (teamInfoList != null) {
            for (TeamInfo teamInfo : teamInfoList) {
                if (teamInfo != null) {
                    TeamDetail teamDetail = new TeamDetail();
                    List<Contact> teamMembers = FriendsDBUtil.getInstance().getTeamMembers(teamInfo.teamId);
                    if (selectParameters != null && selectParameters.isMultiSelect()) {
                        teamDetail.members = teamDetail.members == null ? new ArrayList<Contact>() : teamDetail.members;
                        for (int i = 0; i < teamMembers.size(); i++) {
                            Contact contact = teamMembers.get(i);
                            if (contact.isSelectable()) {
                                teamDetail.members.add(contact);
                            }
                        }
                    } else {
                        teamDetail.members = teamMembers;
                    }

                    //计算在线人数
                    int friendsCount = 0;
                    for (Contact c : teamDetail.members) {
                        if (c != null && c.isOnline()) {
                            ++friendsCount;
                        }
                    }
                    teamDetail.team = teamInfo;
                    teamDetailList.add(teamDetail);
                    int totalCount = teamDetail.members.size();
                    onlineCountByGroup.put(teamInfo.teamId, friendsCount);
                    totalCountByGroup.put(teamInfo.teamId, totalCount);
                }
            }
        }
        return teamDetailList;
    }

    /**
     * Shows the group member's display name when ContactManager has one. Otherwise it shows the
     * default and asks ContactManager to request the contact.
     */
    public void showGroupDisplayName(final long imid, final long groupid, final String defaultName, final TextView view) {
        LogUtil.I(TAG, "showGroupDisplayName:: imid->" + imid + " defaultName->" + defaultName);
        Contact contact = ContactManager.getInstance().getGroupContact(imid, groupid);
        if (contact != null) {
            LogUtil.I(TAG, "showGroupDisplayName:: getShowName->" + contact.getDisplayName());
            view.setText(contact.getDisplayName());
        } else {
            view.setText(defaultName);
            ContactManager.getInstance().requestContact(imid);
        }
    }

    /**
     * Same as showGroupDisplayName, but looks the contact up without a group.
     */
    public void showDisplayName(final long imid, final String defaultName, final TextView view) {
        LogUtil.I(TAG, "showDisplayName:: imid->" + imid + " defaultName->" + defaultName);
        Contact contact = ContactManager.getInstance().getDisplayContact(imid);
        if (contact != null) {
            LogUtil.I(TAG, "showDisplayName:: getShowName->" + contact.getDisplayName());
            view.setText(contact.getDisplayName());
        } else {
            view.setText(defaultName);
            ContactManager.getInstance().requestContact(imid);
        }
    }

    /**
     * Timeouts are ignored. Entries kept for the command's seq stay in their maps until a reply or
     * reset removes them.
     */
    @Override
    public void onCommandTimeout(BaseCommand command) {

    }

    @Override
    public void onResponse(BaseResponse data, BaseCommand command) {
        // Team replies are handled only on success.
        if (data instanceof FriendTeamResponse) {
            if (data.statusCode == StausCode.SUCCESS) {
                FriendTeamResponse comm = (FriendTeamResponse) data;
                handleTeamList(comm.teams, comm.getLogId());
            }
        } else if (data instanceof FriendGetBlockResponse) {
            FriendGetBlockResponse comm = (FriendGetBlockResponse) data;
            switch (comm.statusCode) {
                // A HAS_MORE page advances the offset before it is stored, so the follow-up query
                // asks for the next page and keeps the stored list. SUCCESS resets the offset to
                // 0, so the next sendBlockListQuery clears the table and starts over. Other codes
                // leave the offset where it was.
                case HAS_MORE: {
                    blockPageOffset++;
                    handleBlockList(comm);
                    sendBlockListQuery(comm.getLogId());
                    break;
                }
                case SUCCESS: {
                    blockPageOffset = 0;
                    handleBlockList(comm);
                    // Only the final page reloads the static list that isBlocked reads and saves
                    // the block timestamp.
                    this.refreshBlockedIds();
                    if (TimestampLogic.timestamp != null) {
                        PreferenceUtil.save("timestamp_block", TimestampLogic.timestamp.blockTime);
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (data instanceof EmptyResponse4) {
            // Only replies to sendBlockRequest are handled. SUCCESS and FRIEND_NOT_BLACKED both
            // fall through to meta 1; any other status posts 2.
            EmptyResponse4 resp = (EmptyResponse4) data;
            if (blockSeqs.remove(resp.seq)) {
                int meta = 2;
                switch (resp.statusCode) {
                    case SUCCESS:
                    case FRIEND_NOT_BLACKED:
                        meta = 1;
                }
                UIEvent.getInstance().postInt(12562, meta);
            }
        }

        // One reply is tested against every tracking structure in turn, and each branch acts only
        // on SUCCESS. A failed reply to a page batch leaves the batch in its map, so that map's
        // completion step does not run until reset clears it.
        if (data instanceof ContactQueryResponse) {
            LogUtil.d(TAG, "received contact::query code: " + data.statusCode);
            ContactQueryResponse comm = (ContactQueryResponse) data;
            // Single-user lookups: the contacts are stored and cached, and the first contact in
            // the reply that has a waiting callback receives it. The loop then stops, so a reply
            // to bindFriendEntries fires at most one callback.
            if (pendingLuckySeqs.remove(data.seq)) {
                switch (comm.statusCode) {
                    case SUCCESS:
                        LogUtil.d(TAG, "query:contact::asynLoadFriendIds");
                        List<Contact> cons = ((ContactQueryResponse) data).contacts;
                        int level = -1;
                        if (requestTypes.containsKey(data.seq)) {
                            level = requestTypes.remove(data.seq);
                        }
                        List<Contact> contacts = cons;
                        if (contacts != null && !contacts.isEmpty()) {
                            FriendsDBUtil.getInstance().insertOrUpdateAll(contacts, level);
                            FriendCache.getInstance().putAll(contacts);
                            // 只回调第一个有等待回调的联系人
                            for (Contact contact : contacts) {
                                if (contact == null) {
                                    continue;
                                }
                                if (pendingListeners.indexOfKey(contact.imId) >= 0) {
                                    UserInfoCallback listener = pendingListeners.get(contact.imId);
                                    pendingListeners.remove(contact.imId);
                                    if (listener != null) {
                                        listener.onUserInfo(contact);
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                }
            }
            if (relationFriends.containsKey(data.seq)) {
                switch (comm.statusCode) {
                    case SUCCESS:
                        LogUtil.d(TAG, "query:contact::cacheFriendsRelation");
                        cacheFriendsRelation(comm);
                        break;
                }
            }

            if (onlineStatusSeqs.contains(data.seq)) {
                switch (comm.statusCode) {
                    case SUCCESS:
                        LogUtil.d(TAG, "query:contact::onLineFriendsStatus");
                        handleOnlineStatus(comm);
                        break;
                }
            }

            if (todoAttendentSeqs.contains(data.seq)) {
                switch (comm.statusCode) {
                    case SUCCESS:
                        LogUtil.d(TAG, "query:contact::cacheTodoAttendents");
                        handleTodoAttendents(comm);
                        break;
                }
            }

            if (firstPageFriends.containsKey(data.seq)) {
                switch (comm.statusCode) {
                    case SUCCESS:
                        LogUtil.d(TAG, "query:contact::cacheFirstFriends");
                        handleFirstPageResponse(comm);
                        break;
                }
            }
            if (secondPageFriends.containsKey(data.seq)) {
                switch (comm.statusCode) {
                    case SUCCESS:
                        LogUtil.d(TAG, "query:contact::cacheSecondFriends");
                        handleSecondPageResponse(comm);
                        break;
                }
            }
            if (thirdPageFriends.containsKey(data.seq)) {
                switch (comm.statusCode) {
                    case SUCCESS:
                        LogUtil.d(TAG, "query:contact::cacheThirdFriends");
                        handleThirdPageResponse(comm);
                        break;
                }
            }
            if (pendingCacheFriends.containsKey(data.seq)) {
                LogUtil.d(TAG, "cacheFriends.containsKey(data.seq)");
                switch (comm.statusCode) {
                    case SUCCESS:
                        handleCachedFriends(comm);
                        break;
                }
            }
            // friendListSeqs and findFriendSeqs drop the seq whatever the status; only a SUCCESS
            // reply is stored.
            if (friendListSeqs.remove(data.seq)) {
                LogUtil.d(TAG, "friendHashSet.remove(data.seq)");
                switch (comm.statusCode) {
                    case SUCCESS:
                        handleFriendList(comm);
                        break;
                }
            }
            //搜索添加联系人
            if (findFriendSeqs.remove(data.seq)) {
                LogUtil.d(TAG, "findFriendhashSet.remove(data.seq)");
                switch (comm.statusCode) {
                    case SUCCESS:
                        LogUtil.d(TAG, "query:contact::findFriendhashSet");
                        handleFindFriend(comm);
                        break;
                }
            }
        } else if (data instanceof ImidResponse) {
            // SUCCESS, NO_USER and HAS_MORE are all treated as carrying an imid. The user's own id
            // posts event 99 with 1; a validated stored friend is posted as event 89 with 2; any
            // other id asks RecentConversationLogic for the user's data. All other statuses post
            // event 96.
            if (data.statusCode == StausCode.SUCCESS
                    || data.statusCode == StausCode.NO_USER
                    || data.statusCode == StausCode.HAS_MORE) {
                ImidResponse response = (ImidResponse) data;
                long Imid = response.imid;
                if (Imid == AccountManager.getInstance().getMyImid()) {
                    //不能添加自己
                    UIEvent.getInstance().postInt(99, 1);
                } else {
                    //查询本地是否存在，或者好友关系状态
                    Contact contact = FriendsDBUtil.getInstance().findFriend(
                            "_id =? and validated =? ",
                            new String[]{Imid + "", "1"}, "");

                    if (contact == null) {
                        //不存在，请求用户信息
                        RecentConversationLogic.getInstance().requestFriendInfo(Imid);
                    } else {
                        //存在，直接返回用户信息
                        UIEvent.getInstance().postMessage(89, 2, 0, contact, null);
                    }
                }
            } else {
                //操作失败
                UIEvent.getInstance().post(96);
            }
        }

    }

    public void searchWithParameters(
            final SelectParameters parameters,
            final String searchText,
            final ResultListener listener,
            boolean async) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Clears the public account matches, so that both public searches below start from
                // their full sources.
                matchedPublicAccounts.clear();
                SparseArray<HashMap<String, String>> allDatas = new SparseArray<>(60);
                int selectType = parameters.getSelectType();
                int index = 0;
                // 按二进制位依次判断需要搜索的类型
                for (; selectType != 0; selectType = selectType / 2) {
                    // index is the 1-based bit position: bit 2 searches friends, 3 groups, 4
                    // topics, 5 followed public accounts and 6 all public accounts, while bit 1
                    // and higher bits select nothing. Example: selectType 6 skips bit 1, then runs
                    // the friend and group searches.
                    index++;
                    if (selectType % 2 != 1) {
                        continue;
                    }
                    switch (index) {
                        case 2:
                            // Multi-select keeps only selectable contacts through the friendEntry
                            // flag. Both branches add the fixed-id contact because invalidate is
                            // true.
                            if (parameters.isMultiSelect()) {
                                searchFriendsFull(null, searchText, allDatas, null, null, true, -1, true);
                            } else {
                                searchByQueryFlagged(searchText, allDatas, null, null, true);
                            }
                            break;
                        case 3:
                            searchGroups(searchText, allDatas);
                            break;
                        case 4:
                            searchTopics(searchText, allDatas);
                            break;
                        case 5:
                            searchFollowedPublics(searchText, allDatas);
                            break;
                        case 6:
                            searchPublicAccountsDefault(searchText, allDatas);
                            break;
                        default:
                            break;
                    }
                }

                if (listener != null) {
                    listener.onResult(searchText, allDatas);
                }
            }
        };

        // With async set, the search and the listener call run on TaskExecutor; otherwise
        // everything runs on the caller's thread.
        if (async) {
            TaskExecutor.getInstance().execute(r);
        } else {
            r.run();
        }
    }

    /**
     * Builds a one-id query with level 11. The reply goes through the pendingLuckySeqs branch of
     * onResponse, which calls this listener with the stored contact.
     */
    public void bindFriendEntry(UserInfoCallback listener, long id) {
        List<Contact> ids = new ArrayList<>();
        Contact contact = new Contact();
        contact.imId = id;
        ids.add(contact);
        ContactQueryCommand command = new ContactQueryCommand(ids);
        int seq = NetManager.getInstance().send(command);
        pendingLuckySeqs.add(seq);
        getInstance().requestTypes.put(seq, 11);
        pendingListeners.put(id, listener);
    }

    /**
     * Receives a user's name and head once they are loaded.
     */
    public interface OnUserLoadedListener {
        void onUserLoaded(long userId, String userName, String headPath);
    }

    /**
     * Loads a user's name and head from the server; listener gets them with the reply.
     */
    public void loadUser(final OnUserLoadedListener listener, long id) {
        // Adapts the callback, passing on the show name and head icon of the returned contact.
        bindFriendEntry(new UserInfoCallback() {
            @Override
            public void onUserInfo(Contact user) {
                listener.onUserLoaded(user.imId, user.getShowName(), user.getHeadIcon());
            }
        }, id);
    }

    public void bindFriendEntries(UserInfoCallback listener, List<Long> ids) {
        // A null or empty list sends nothing. The callback is keyed by the first id only. If the
        // reply lists an id from an earlier request that has its own waiting callback first, that
        // callback fires instead and this one stays pending.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        List<Contact> friendEntries = new ArrayList<>();
        for (Long id : ids) {
            Contact contact = new Contact();
            contact.imId = id;
            friendEntries.add(contact);
        }
        ContactQueryCommand command = new ContactQueryCommand(friendEntries);
        int seq = NetManager.getInstance().send(command);
        pendingLuckySeqs.add(seq);
        getInstance().requestTypes.put(seq, 11);
        pendingListeners.put(ids.get(0), listener);
    }

    void searchFriendEntries(final String searchText,
                             final long cacheKey,
                             SparseArray<HashMap<String, String>> allDatas,
                             final boolean alllowMyself) {
        // Empty text returns without touching the caches.
        if (TextUtils.isEmpty(searchText)) {
            return;
        }
        int length = searchText.length();
        if (!ToastUtil.isValidInput(searchText) && searchText.length() < 1) {
            lastFriendQuery = "";
            matchedFriendEntries.clear();
            return;
        }

        String keyword = searchText;
        // Keywords are cut to 50 characters to fit the 51-slot filter.
        if (length > 50) {
            keyword = searchText.substring(0, 50);
        }
        List<GroupMember> friendEntries;
        // When the group key is unchanged and the new keyword extends the last one that produced
        // rows, only the previous matches are searched again. Otherwise all members of the group
        // are loaded, each with its contact row, which the matching below reads.
        if (this.friendCacheKey == cacheKey && lastFriendQuery.length() > 0
                && keyword.startsWith(lastFriendQuery) && matchedFriendEntries.size() > 0) {
            friendEntries = new ArrayList<>(matchedFriendEntries);
        } else {
            //缓存key值获取对应数据
            friendEntries = GroupMemberDao.getInstance().getMembersExcluding(cacheKey, null);
            this.friendCacheKey = cacheKey;
        }
        // id counts matches and is added to the band weight, giving each row a distinct base key.
        int id = 0;
        int weight = 0;
        int[] filter = new int[51];
        byte[] matchIndexs = new byte[50];
        //获取索引
        for (int i = 0, sizeK = keyword.length(); i < sizeK; ++i) {
            int code = keyword.codePointAt(i);
            filter[i] = code;
        }
        filter[keyword.length()] = 0;

        if (friendEntries != null && friendEntries.size() > 0) {
            ArrayList<MatchResult> results = new ArrayList<>();
            int count = friendEntries.size();
            int datasSize = allDatas.size();
            matchedFriendEntries.clear();

            GroupMember entry;
            Contact friend;
            for (int i = 0; i < count; ++i) {
                entry = friendEntries.get(i);
                friend = entry.friends;
                if (entry == null || friend == null) {
                    continue;
                }
                // When alllowMyself is true, the current user's own entry is skipped.
                if (alllowMyself && entry.friendId == AccountManager.getInstance().getMyImid()) {
                    continue;
                }
                String matchs = "";
                int monickerMatchWeight = 0;
                boolean useGroupMemberName = false;
                // 有群名片时先匹配群名片
                if (StringUtils2.isNotEmpty(entry.cardName)) {
                    // A card-name hit uses the moniker band 1002 and the moniker match field, so
                    // it ranks like a moniker hit.
                    int[] nameFilter = toCodePoints(entry.cardName);
                    matchs = "monickername";
                    monickerMatchWeight = MatchUtil.match(nameFilter, filter, matchIndexs);
                    weight = 1002;
                    if (monickerMatchWeight > 0) {
                        useGroupMemberName = true;
                    }
                }
                // Without a card-name hit, the contact's own fields are tried in the same order
                // and bands as in matchFriend, stopping after the fourth field.
                if (monickerMatchWeight == 0) {
                    String monicker = friend.moniker;
                    String nickname = friend.nickName;
                    String bdid = friend.baiduId;
                    String staffDetail = friend.getStaffDetail();

                    if (StringUtils2.isNotEmpty(monicker)) {
                        weight = 1002;
                        matchs = "monickername";
                        monickerMatchWeight = MatchUtil.match(toCodePoints(monicker), filter, matchIndexs);
                    }
                    if (monickerMatchWeight == 0 && StringUtils2.isNotEmpty(staffDetail)) {
                        weight = 3502;
                        matchs = "staff_detail";
                        monickerMatchWeight = MatchUtil.match(toCodePoints(staffDetail), filter, matchIndexs);
                    }
                    if (monickerMatchWeight == 0 && StringUtils2.isNotEmpty(nickname)) {
                        weight = 6002;
                        matchs = "nickname";
                        monickerMatchWeight = MatchUtil.match(toCodePoints(nickname), filter, matchIndexs);
                    }
                    if (monickerMatchWeight == 0 && StringUtils2.isNotEmpty(bdid)) {
                        weight = 8502;
                        matchs = "baiduid";
                        monickerMatchWeight = MatchUtil.match(toCodePoints(bdid), filter, matchIndexs);
                    }
                }
                if (monickerMatchWeight != 0) {
                    int lastSortKey = weight + id;
                    HashMap<String, String> map = new HashMap<>();
                    map.put("match_TYPE", "type_friends");
                    map.put("match_keywords", keyword);
                    map.put("match_fields", matchs);
                    map.put("match_indexs", buildMatchIndexes(matchIndexs));

                    // The displayed moniker is the card name only when the card name matched.
                    // Otherwise the contact's moniker is shown, even if a card name exists.
                    String fixNickname = useGroupMemberName ? entry.cardName : friend.moniker;

                    map.put("_id", String.valueOf(friend.imId));
                    map.put("head_md5", friend.headMd5);
                    map.put("monickername", fixNickname);
                    map.put("staff_detail", friend.getStaffDetail());
                    map.put("nickname", friend.nickName);
                    map.put("baiduid", friend.baiduId);
                    map.put("personal_comment", friend.personalComment);
                    map.put("status", String.valueOf(friend.status));
                    map.put("terminal_type", String.valueOf(friend.terminalType));

                    results.add(new MatchResult(monickerMatchWeight, map, lastSortKey));
                    matchedFriendEntries.add(entry);
                    id++;
                    weight = lastSortKey;
                }
            }

            // The keyword is stored for reuse only when new rows were added. Otherwise both caches
            // are reset, so the next search reloads all members.
            sortAndFillAll(results, allDatas);
            if (allDatas.size() > datasSize) {
                lastFriendQuery = keyword;
            } else {
                lastFriendQuery = "";
                matchedFriendEntries.clear();
            }
        } else {
            lastFriendQuery = "";
            matchedFriendEntries.clear();
        }
    }

    void searchFriendList(
            final String searchText,
            final long cacheKey,
            final List<Contact> contacts,
            SparseArray<HashMap<String, String>> allDatas) {
        if (TextUtils.isEmpty(searchText)) {
            return;
        }
        String keyword = searchText;
        if (searchText.length() > 50) {
            keyword = searchText.substring(0, 50);
        }
        List<Contact> friends;
        // Reuse needs the same cache key as the previous friend search, a keyword that extends
        // lastFriendQuery, and earlier matches. Otherwise the caller's contacts are searched.
        if (this.friendCacheKey == cacheKey && lastFriendQuery.length() > 0
                && keyword.startsWith(lastFriendQuery) && matchedFriends.size() > 0) {
            friends = new ArrayList<>(matchedFriends);
        } else {
            this.friendCacheKey = cacheKey;
            friends = contacts;
        }
        int[] filter = new int[51];
        byte[] matchIndexs = new byte[50];
        int weight = 0;
        for (int i = 0, sizeK = keyword.length(); i < sizeK; ++i) {
            filter[i] = keyword.codePointAt(i);
        }
        filter[keyword.length()] = 0;

        if (friends != null && friends.size() > 0) {
            ArrayList<MatchResult> results = new ArrayList<>();
            int count = friends.size();
            int datasSize = allDatas.size();
            matchedFriends.clear();
            int id = 0;
            for (int i = 0; i < count; ++i) {
                Contact friend = friends.get(i);
                // The current user is always skipped in this search, unlike the member searches,
                // where a flag decides.
                if (friend.imId == AccountManager.getInstance().getMyImid()) {
                    continue;
                }
                String monicker = friend.moniker;
                String nickname = friend.nickName;
                String bdid = friend.baiduId;
                String staffDetail = friend.getStaffDetail();
                String matchs = "";
                int matchWeight = 0;
                if (StringUtils2.isNotEmpty(monicker)) {
                    weight = 1002;
                    matchs = "monickername";
                    matchWeight = MatchUtil.match(toCodePoints(monicker), filter, matchIndexs);
                }
                if (matchWeight == 0 && StringUtils2.isNotEmpty(staffDetail)) {
                    weight = 3502;
                    matchs = "staff_detail";
                    matchWeight = MatchUtil.match(toCodePoints(staffDetail), filter, matchIndexs);
                }
                if (matchWeight == 0 && StringUtils2.isNotEmpty(nickname)) {
                    weight = 6002;
                    matchs = "nickname";
                    matchWeight = MatchUtil.match(toCodePoints(nickname), filter, matchIndexs);
                }
                if (matchWeight == 0 && StringUtils2.isNotEmpty(bdid)) {
                    weight = 8502;
                    matchWeight = MatchUtil.match(toCodePoints(bdid), filter, matchIndexs);
                    matchs = "baiduid";
                }
                // Example: the third match (id 2), found by nickname, gets base weight 6004.
                if (matchWeight != 0) {
                    weight += id;
                    HashMap<String, String> map = new HashMap<>();
                    map.put("match_TYPE", "type_friends");
                    map.put("match_keywords", keyword);
                    map.put("match_fields", matchs);
                    map.put("match_indexs", buildMatchIndexes(matchIndexs));
                    map.put("_id", String.valueOf(friend.imId));
                    map.put("head_md5", friend.headMd5);
                    map.put("monickername", friend.moniker);
                    map.put("staff_detail", friend.getStaffDetail());
                    map.put("nickname", friend.nickName);
                    map.put("baiduid", friend.baiduId);
                    map.put("personal_comment", friend.personalComment);
                    map.put("status", String.valueOf(friend.status));
                    map.put("terminal_type", String.valueOf(friend.terminalType));
                    results.add(new MatchResult(matchWeight, map, weight));
                    matchedFriends.add(friend);
                    id++;
                }
            }
            sortAndFillAll(results, allDatas);
            if (allDatas.size() > datasSize) {
                lastFriendQuery = keyword;
            } else {
                lastFriendQuery = "";
                matchedFriends.clear();
            }
        } else {
            lastFriendQuery = "";
            matchedFriends.clear();
        }
    }

    /**
     * Runs searchFriendList into a fresh result array, on TaskExecutor when async is set. A null
     * listener discards the result.
     */
    public void searchFriendsAsync(
            final String searchText,
            final long cacheKey,
            final List<Contact> contacts,
            final ResultListener listener,
            boolean async) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                SparseArray<HashMap<String, String>> allDatas = new SparseArray<>(60);
                searchFriendList(searchText, cacheKey, contacts, allDatas);
                if (listener != null) {
                    listener.onResult(searchText, allDatas);
                }
            }
        };

        if (async) {
            TaskExecutor.getInstance().execute(r);
        } else {
            r.run();
        }
    }

    void searchTopicMembers(final String searchText,
                            final long tid,
                            final boolean alllowMyself,
                            SparseArray<HashMap<String, String>> allDatas) {
        if (TextUtils.isEmpty(searchText)) {
            return;
        }
        int length = searchText.length();
        if (!ToastUtil.isValidInput(searchText) && searchText.length() < 1) {
            lastFriendQuery = "";
            matchedTopicMembers.clear();
            return;
        }

        String keyword = searchText;
        if (length > 50) {
            keyword = searchText.substring(0, 50);
        }
        List<TopicMember> members;
        // Reuse depends on topicCacheKey, but the stored query is lastFriendQuery, which is shared
        // with the friend searches. Members are loaded through getMembersExcluding with 0 as the
        // second argument.
        if (this.topicCacheKey == tid && lastFriendQuery.length() > 0
                && keyword.startsWith(lastFriendQuery) && matchedTopicMembers.size() > 0) {
            members = new ArrayList<>(matchedTopicMembers);
        } else {
            members = TopicFriendDBUtil.getInstance().getMembersExcluding(tid, 0L);
            this.topicCacheKey = tid;
        }
        int[] filter = new int[51];
        byte[] matchIndexs = new byte[50];
        int weight = 0;
        for (int i = 0, sizeK = keyword.length(); i < sizeK; ++i) {
            filter[i] = keyword.codePointAt(i);
        }
        filter[keyword.length()] = 0;

        if (members != null && members.size() > 0) {
            ArrayList<MatchResult> results = new ArrayList<>();
            int count = members.size();
            int datasSize = allDatas.size();
            matchedTopicMembers.clear();
            int id = 0;
            for (int i = 0; i < count; ++i) {
                TopicMember member = members.get(i);
                Contact friend = member.friends;
                if (member == null || friend == null) {
                    continue;
                }
                if (alllowMyself && member.friendId == AccountManager.getInstance().getMyImid()) {
                    continue;
                }
                String monicker = friend.moniker;
                String nickname = friend.nickName;
                String bdid = friend.baiduId;
                String staffDetail = friend.getStaffDetail();
                String matchs = "";
                int matchWeight = 0;
                if (StringUtils2.isNotEmpty(monicker)) {
                    weight = 1002;
                    matchs = "monickername";
                    matchWeight = MatchUtil.match(toCodePoints(monicker), filter, matchIndexs);
                }
                if (matchWeight == 0 && StringUtils2.isNotEmpty(staffDetail)) {
                    weight = 3502;
                    matchs = "staff_detail";
                    matchWeight = MatchUtil.match(toCodePoints(staffDetail), filter, matchIndexs);
                }
                if (matchWeight == 0 && StringUtils2.isNotEmpty(nickname)) {
                    weight = 6002;
                    matchs = "nickname";
                    matchWeight = MatchUtil.match(toCodePoints(nickname), filter, matchIndexs);
                }
                if (matchWeight == 0 && StringUtils2.isNotEmpty(bdid)) {
                    matchWeight = MatchUtil.match(toCodePoints(bdid), filter, matchIndexs);
                    weight = 8502;
                    matchs = "baiduid";
                }
                if (matchWeight != 0) {
                    // Each match takes its band plus the current id, then id advances. Example: a
                    // first match on moniker gets 1002 and a second match on moniker gets 1003.
                    weight = weight + id;
                    id++;
                    HashMap<String, String> map = new HashMap<>();
                    map.put("match_TYPE", "type_friends");
                    map.put("match_keywords", keyword);
                    map.put("match_fields", matchs);
                    map.put("match_indexs", buildMatchIndexes(matchIndexs));
                    map.put("_id", String.valueOf(friend.imId));
                    map.put("head_md5", friend.headMd5);
                    map.put("monickername", friend.moniker);
                    map.put("staff_detail", friend.getStaffDetail());
                    map.put("nickname", friend.nickName);
                    map.put("baiduid", friend.baiduId);
                    map.put("personal_comment", friend.personalComment);
                    map.put("status", String.valueOf(friend.status));
                    map.put("terminal_type", String.valueOf(friend.terminalType));
                    results.add(new MatchResult(matchWeight, map, weight));
                    matchedTopicMembers.add(member);
                }
            }
            sortAndFillAll(results, allDatas);
            if (allDatas.size() > datasSize) {
                lastFriendQuery = keyword;
            } else {
                lastFriendQuery = "";
                matchedTopicMembers.clear();
            }
        } else {
            lastFriendQuery = "";
            matchedTopicMembers.clear();
        }
    }

    public void searchTopicMembersAsync(
            final String searchText,
            final long tid,
            final boolean alllowMyself,
            final ResultListener listener,
            boolean async) {
        // Runs searchTopicMembers into a fresh result array, on TaskExecutor when async is set,
        // and passes the array to the listener.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                SparseArray<HashMap<String, String>> allDatas = new SparseArray<>(60);
                searchTopicMembers(searchText, tid, alllowMyself, allDatas);
                listener.onResult(searchText, allDatas);
            }
        };

        if (async) {
            TaskExecutor.getInstance().execute(r);
        } else {
            r.run();
        }
    }

    void searchByQuery(
            final String searchText,
            SparseArray<HashMap<String, String>> allDatas,
            String query,
            String[] queryParams) {
        // Adds no extra contact and no row limit.
        this.searchByQueryFlagged(searchText, allDatas, query, queryParams, false);
    }

    void searchByQueryFlagged(
            final String searchText,
            SparseArray<HashMap<String, String>> allDatas,
            String query,
            String[] queryParams,
            boolean invalidate) {
        // Passes no ignore map, no limit and no selectable filter to searchFriendsFull. invalidate
        // decides whether the fixed-id contact joins the candidates.
        this.searchFriendsFull(null, searchText, allDatas, query, queryParams, invalidate, -1, false);
    }

    public void searchByQueryLimited(
            final String searchText,
            SparseArray<HashMap<String, String>> allDatas,
            String query,
            String[] queryParams,
            boolean invalidate,
            int limitCount) {
        // Same as searchByQueryFlagged, but with a row limit. A limitCount above 0 also enables
        // the load-more row when more than 5 friends match.
        this.searchFriendsFull(null, searchText, allDatas, query, queryParams, invalidate, limitCount, false);
    }

    public void searchValidatedAsync(final String searchText, final ResultListener listener, boolean async) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                SparseArray<HashMap<String, String>> allDatas = new SparseArray<>(60);
                // Searches only friends stored with validated 1 and identity 1.
                searchByQuery(searchText, allDatas, "validated=? and identity=? ",
                        new String[]{String.valueOf(1), String.valueOf(1)});
                if (listener != null) {
                    listener.onResult(searchText, allDatas);
                }
            }
        };
        if (async) {
            TaskExecutor.getInstance().execute(r);
        } else {
            r.run();
        }
    }


    /**
     * 搜索hi手机联系人
     *
     * @param searchText 输入框内容
     * @param allDatas 搜索结果
     */
    void searchPhoneContacts(@Nullable HashMap<String, List<String>> ignoreMap,
                             final String searchText, SparseArray<HashMap<String, String>> allDatas,
                             int spectCount) {
        // searchText must not be null; only empty text returns early.
        if (searchText.length() == 0) {
            return;
        }

        String keyword = searchText;
        if (searchText.length() > 50) {
            keyword = searchText.substring(0, 50);
        }
        List<ContactEntity> contacts;
        // Reuse needs a keyword that extends lastPhoneQuery and earlier matches. There is no cache
        // key, because a fresh search always reads PhoneContactLogic's list.
        if (lastPhoneQuery.length() > 0 && keyword.startsWith(lastPhoneQuery)
                && matchedHiPhoneContacts.size() > 0) {
            contacts = new ArrayList<>(matchedHiPhoneContacts);
        } else {
            contacts = PhoneContactLogic.getInstance().getContacts();
        }
        // The match list is cleared here only when there is a source to search. An empty source
        // reaches the else branch below, which also clears it.
        if (contacts.size() > 0) {
            matchedHiPhoneContacts.clear();
        }

        if (contacts.size() > 0) {
            ArrayList<MatchResult> results = new ArrayList<>();

            int id = 0;
            for (int i = 0; i < contacts.size(); i++) {
                ContactEntity contact = contacts.get(i);
                // When an ignore list exists for hi phone contacts, a contact is skipped if its
                // first cellphone is in that list. Contacts with no cellphone are skipped as well.
                if (ignoreMap != null && ignoreMap.containsKey("type_hi_phone_contact")) {
                    List<String> ignoreList = ignoreMap.get("type_hi_phone_contact");
                    if (contact.getCellphone() == null
                            || contact.getCellphone().length <= 0
                            || ignoreList.contains(String.valueOf(contact.getCellphone()[0]))) {
                        continue;
                    }
                }
                MatchResult sortEntity = matchPhoneContact(contact, keyword, id);
                if (sortEntity != null) {
                    results.add(sortEntity);
                    matchedHiPhoneContacts.add(contact);
                    id++;
                }
            }

            // The divider at 29002 sits just below the 30002 band and is added whenever anything
            // matched.
            sortAndLimit(results, allDatas, spectCount);
            if (results.size() > 0) {
                HashMap<String, String> divideMap = new HashMap<>();
                divideMap.put("match_TYPE", "type_hi_phone_contact_divide");
                allDatas.put(29002, divideMap);
                lastPhoneQuery = keyword;
            } else {
                lastPhoneQuery = "";
                matchedHiPhoneContacts.clear();
            }
        } else {
            lastPhoneQuery = "";
            matchedHiPhoneContacts.clear();
        }
    }

    void searchFriendsFull(@Nullable HashMap<String, List<String>> ignoreMap,
                           final String searchText,
                           SparseArray<HashMap<String, String>> allDatas,
                           String query,
                           String[] queryParams,
                           boolean invalidate,
                           int spectCount,
                           boolean friendEntry) {
        int length = searchText.length();
        if (length == 0) {
            return;
        }

        String keyword = searchText;
        if (length > 50) {
            keyword = searchText.substring(0, 50);
        }

        // The shared id set is emptied at the start of each non-empty search, so it only holds the
        // latest run's matches.
        if (searchResultImIds == null) {
            searchResultImIds = new HashSet<>();
        } else {
            searchResultImIds.clear();
        }

        List<Contact> friends;
        // Reuse ignores query and queryParams. A filtered search that follows an unfiltered one
        // with an extending keyword therefore searches the earlier, unfiltered matches.
        if (lastFriendQuery.length() > 0 && keyword.startsWith(lastFriendQuery)
                && matchedFriends.size() > 0) {
            friends = new ArrayList<>(matchedFriends);
        } else {
            long startTime = System.currentTimeMillis();
            friends = ContactManager.getInstance().queryFriends(query, queryParams, null);
            //添加上小助手
            if (invalidate) {
                // With invalidate set, the contact with this fixed id is added when it is stored
                // and not already present.
                Contact face = ContactManager.getInstance().getContactById(2248282820L);
                if (friends == null) {
                    friends = new ArrayList<>();
                }
                if (face != null && !friends.contains(face)) {
                    friends.add(face);
                }
            }

            // Contacts of active conversations are appended when they are not already present
            // (compared with Contact.equals), so contacts outside the friend query can also be
            // found.
            List<Contact> onlines = ConversationLogic.getInstance().getActiveContacts();
            if (onlines != null && onlines.size() > 0) {
                if (friends == null) {
                    friends = new ArrayList<>();
                }
                for (Contact contact1 : onlines) {
                    if (!friends.contains(contact1)) {
                        friends.add(contact1);
                    }
                }
            }

            long endTime = System.currentTimeMillis();
            LogUtil.D("getGlobalSearchResult", "getGlobalSearchResult->getGlobalSearchFriends getSQL= "
                    + (endTime - startTime));
        }
        long startTime = System.currentTimeMillis();
        if (friends != null && friends.size() > 0) {
            ArrayList<MatchResult> results = new ArrayList<>();
            int count = friends.size();
            int datasSize = allDatas.size();
            matchedFriends.clear();

            Contact friend;
            int id = 0;
            for (int i = 0; i < count; ++i) {
                friend = friends.get(i);
                if (friend.imId == AccountManager.getInstance().getMyImid()) {
                    //自己不在自己的联系人里展示
                    continue;
                }
                // friendEntry drops contacts that are not selectable.
                if (friendEntry && !friend.isSelectable()) {
                    continue;
                }

                // Ignored ids are compared as strings against the imId.
                if (ignoreMap != null && ignoreMap.containsKey("type_friends")) {
                    List<String> ignoreList = ignoreMap.get("type_friends");
                    if (ignoreList.contains(String.valueOf(friend.imId))) {
                        continue;
                    }
                }

                MatchResult sortEntity = matchFriend(friend, keyword, id);
                if (sortEntity != null) {
                    results.add(sortEntity);
                    matchedFriends.add(friend);
                    if (searchResultImIds != null) {
                        searchResultImIds.add(friend.getImid());
                    }
                    id++;
                }
            }

            // Example with spectCount 5 and 8 matches: 5 rows are copied, and the divider goes at
            // 1001, below the 1002 band. Because more than 5 matched, a load-more row for friends
            // is keyed one above the last copied key.
            int lastSort = sortAndLimit(results, allDatas, spectCount);
            long endTime = System.currentTimeMillis();
            LogUtil.D("getGlobalSearchResult", "getGlobalSearchResult->getGlobalSearchFriends match= " + (endTime - startTime));
            if (allDatas.size() > datasSize) {
                HashMap<String, String> divideMap = new HashMap<>();
                divideMap.put("match_TYPE", "type_friends_divide");
                allDatas.put(1001, divideMap);

                if (spectCount > 0 && results.size() > 5) {
                    HashMap<String, String> divideEndMap = new HashMap<>();
                    divideEndMap.put("match_TYPE", "type_roam_msg_divide_end");
                    divideEndMap.put("match_load_more_type", "friends");
                    allDatas.put(lastSort + 1, divideEndMap);
                }
                lastFriendQuery = keyword;
            } else {
                lastFriendQuery = "";
                matchedFriends.clear();
            }
        } else {
            lastFriendQuery = "";
            matchedFriends.clear();
        }
    }


    /**
     * The stages run on the caller's thread, each adding to the same allDatas. onFail is called
     * first with the keyword, then onResult after recent entries, friends, groups and hi phone
     * contacts, and once more at the end.
     */
    public void searchAllCategories(HashMap<String, List<String>> ignoreMap, String keyword, final ResultListener listener) {
        if (listener == null) return;
        listener.onFail(keyword);

        final long asyncSeq = ++publicSearchSeq;
        final SparseArray<HashMap<String, String>> allDatas = new SparseArray<>(60);
        long startTime = System.currentTimeMillis();
        RecentSearchLogic.getInstance().collectRecentEntries(ignoreMap, allDatas, keyword);
        listener.onResult(keyword, allDatas);

        long currentTime = System.currentTimeMillis();
        LogUtil.D("getGlobalSearchResult", "getGlobalSearchResult->recent=" + (currentTime - startTime));

        // A newer call has taken a higher sequence, so this call stops without reporting further.
        // The checks sit between stages, so a stage that is already running finishes first.
        if (asyncSeq < publicSearchSeq) return;
        // 联系人，最多5个结果，超过显示更多
        searchFriendsFull(ignoreMap, keyword, allDatas, null, null, false, 5, false);
        listener.onResult(keyword, allDatas);

        long currentTime2 = System.currentTimeMillis();
        LogUtil.D("getGlobalSearchResult", "getGlobalSearchResult->getGlobalSearchFriends=" + (currentTime2 - currentTime));

        if (asyncSeq < publicSearchSeq) return;
        // 群，最多3个结果，超过显示更多
        searchGroupsFiltered(ignoreMap, keyword, allDatas, 3);
        listener.onResult(keyword, allDatas);

        long currentTime3 = System.currentTimeMillis();
        LogUtil.D("getGlobalSearchResult", "getGlobalSearchResult->getGlobalSearchGroups = " + (currentTime3 - currentTime2));

        if (asyncSeq < publicSearchSeq) return;
        //手机hi好友，最多3个结果
        searchPhoneContacts(ignoreMap, keyword, allDatas, 3);
        listener.onResult(keyword, allDatas);

        long currentTime4 = System.currentTimeMillis();
        LogUtil.D("getGlobalSearchResult", "getGlobalSearchResult->getGlobalSearchHiPhoneContact = " + (currentTime4 - currentTime3));

        if (asyncSeq < publicSearchSeq) return;
        //公共账号，最多3个结果，超过显示更多
        searchPublicAccounts(ignoreMap, keyword, allDatas, 3);

        long currentTime5 = System.currentTimeMillis();
        LogUtil.D("getGlobalSearchResult", "getGlobalSearchResult->getGlobalSearchPublics = " + (currentTime5 - currentTime2));

        if (asyncSeq < publicSearchSeq) return;
        //数据变化通知-搜索结果更新一次
        listener.onResult(keyword, allDatas);
    }

    public void searchTopicMembersFlagged(final String searchText,
                                          final long tid,
                                          final boolean alllowMyself,
                                          final ResultListener listener,
                                          boolean async) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                SparseArray<HashMap<String, String>> allDatas = new SparseArray<>(60);
                // Despite the method's name, this runs searchFriendEntries, the group-member
                // search, with tid as its cache key.
                searchFriendEntries(searchText, tid, allDatas, alllowMyself);
                listener.onResult(searchText, allDatas);
            }
        };

        if (async) {
            TaskExecutor.getInstance().execute(r);
        } else {
            r.run();
        }
    }


    public void searchConfirmedAsync(final String searchText, final ResultListener listener, boolean async) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                SparseArray<HashMap<String, String>> allDatas = new SparseArray<>(60);
                // Searches validated friends first, then hi phone and local phone contacts capped
                // at 500 rows each, all into one array.
                searchByQuery(searchText, allDatas, "validated=? and identity=? ",
                        new String[]{String.valueOf(1), String.valueOf(1)});
                searchPhoneContacts(null, searchText, allDatas, 500);
                searchLocalPhoneContacts(null, searchText, allDatas, 500);
                if (listener != null) {
                    listener.onResult(searchText, allDatas);
                }
            }
        };
        if (async) {
            TaskExecutor.getInstance().execute(r);
        } else {
            r.run();
        }
    }


    /**
     * 搜索本地手机联系人
     *
     * @param searchText 输入框内容
     * @param allDatas 搜索结果
     */
    void searchLocalPhoneContacts(@Nullable HashMap<String, List<String>> ignoreMap, String searchText, SparseArray<HashMap<String, String>> allDatas, int spectCount) {
        if (searchText.length() == 0) {
            return;
        }

        String keyword = searchText;
        if (searchText.length() > 50) {
            keyword = searchText.substring(0, 50);
        }
        List<ContactEntity> contacts;
        // Reuse works as in searchPhoneContacts. Otherwise the device contacts are read through
        // PhoneContactQuery on every fresh search.
        if (lastLocalPhoneQuery.length() > 0 && keyword.startsWith(lastLocalPhoneQuery) && matchedLocalPhoneContacts.size() > 0) {
            contacts = new ArrayList<>(matchedLocalPhoneContacts);
        } else {
            contacts = PhoneContactQuery.loadContacts(HiApplication.getInstance());
        }
        if (contacts.size() > 0) {
            matchedLocalPhoneContacts.clear();
        }

        if (contacts.size() > 0) {
            ArrayList<MatchResult> results = new ArrayList<>();

            int id = 0;
            for (int i = 0; i < contacts.size(); i++) {
                ContactEntity contact = contacts.get(i);
                if (ignoreMap != null && ignoreMap.containsKey("type_local_phone_contact")) {
                    List<String> ignoreList = ignoreMap.get("type_local_phone_contact");
                    if (contact.getCellphone() == null
                            || contact.getCellphone().length <= 0
                            || ignoreList.contains(String.valueOf(contact.getCellphone()[0]))) {
                        continue;
                    }
                }

                MatchResult sortEntity = matchPhoneContact(contact, keyword, id);
                if (sortEntity != null) {
                    results.add(sortEntity);
                    matchedLocalPhoneContacts.add(contact);
                    id++;
                }
            }
            sortAndLimit(results, allDatas, spectCount);
            if (results.size() > 0) {
                HashMap<String, String> divideMap = new HashMap<>();
                divideMap.put("match_TYPE", "type_local_phone_contact_divide");
                // The divider at 31002 sits below the 32502 band of local contacts.
                allDatas.put(31002, divideMap);
                lastLocalPhoneQuery = keyword;
            } else {
                lastLocalPhoneQuery = "";
                matchedLocalPhoneContacts.clear();
            }
        } else {
            lastLocalPhoneQuery = "";
            matchedLocalPhoneContacts.clear();
        }
    }

    /**
     * 请求代办信息
     *
     * @param attendents 联系人账号uid信息
     */
    public void requestTodoAttendents(List<Contact> attendents) {
        synchronized (this) {
            int COUNT = 50;
            int size = attendents.size() / COUNT;
            if (attendents.size() % COUNT > 0) {
                ++size;
            }
            for (int i = 0; i < size; ++i) {
                int len = (i + 1) * COUNT >= attendents.size() ? attendents.size() : (i + 1) * COUNT;
                List<Contact> part = attendents.subList(i * COUNT, len);
                int seq = NetManager.getInstance().send(
                        new ContactQueryCommand(part, 5));
                todoAttendentSeqs.add(seq);
                requestTypes.put(seq, 5);
            }
        }
    }

    void searchGroups(
            final String searchText,
            SparseArray<HashMap<String, String>> allDatas) {
        this.searchGroupsFiltered(null, searchText, allDatas, -1);
    }

    public void searchGroupsFiltered(
            @Nullable HashMap<String, List<String>> ignoreMap,
            final String searchText,
            SparseArray<HashMap<String, String>> allDatas,
            final int spectCount) {
        if (searchText.length() == 0) {
            return;
        }

        String keyword = searchText;
        if (searchText.length() > 50) {
            keyword = searchText.substring(0, 50);
        }
        List<Group> groups;
        if (lastGroupQuery.length() > 0 && keyword.startsWith(lastGroupQuery) && matchedGroups.size() > 0) {
            groups = new ArrayList<>(matchedGroups);
        } else {
            // A fresh search loads groups from listUnvalidated and, when the group assistant
            // setting is on, adds a pseudo group with gid 1001 and the localized title, so the
            // loaded list must accept additions. Reused matches contain the assistant only if it
            // matched before.
            groups = GroupDBUtil.getGroupDBUtil().listUnvalidated(null);
            //小助手
            if (SettingLogic.getInstance().getCurrentEntity().useGroupAssistant) {
                Group assistant = new Group();
                assistant.gid = 1001L;
                assistant.groupName = HiApplication.context.getString(R.string.group_assistant_title);
                groups.add(assistant);
            }
        }

        if (groups.size() > 0) {
            matchedGroups.clear();
        }

        if (groups.size() > 0) {
            ArrayList<MatchResult> results = new ArrayList<>();

            int id = 0;
            for (int i = 0; i < groups.size(); ++i) {
                Group group = groups.get(i);
                if (ignoreMap != null && ignoreMap.containsKey("type_groups")) {
                    List<String> ignoreList = ignoreMap.get("type_groups");
                    if (ignoreList.contains(String.valueOf(group.gid))) {
                        continue;
                    }
                }
                MatchResult sortEntity = matchGroup(group, keyword, id);
                if (sortEntity != null) {
                    results.add(sortEntity);
                    matchedGroups.add(group);
                    id++;
                }
            }

            // The divider at 20002 sits below the 21502 band. A load-more row follows when a limit
            // is set and more than 3 groups matched.
            int lastSort = sortAndLimit(results, allDatas, spectCount);
            if (results.size() > 0) {
                HashMap<String, String> divideMap = new HashMap<>();
                divideMap.put("match_TYPE", "type_groups_divide");
                allDatas.put(20002, divideMap);

                if (spectCount > 0 && results.size() > 3) {
                    HashMap<String, String> divideEndMap = new HashMap<>();
                    divideEndMap.put("match_TYPE", "type_roam_msg_divide_end");
                    divideEndMap.put("match_load_more_type", "groups");
                    allDatas.put(lastSort + 1, divideEndMap);
                }

                lastGroupQuery = keyword;
            } else {
                lastGroupQuery = "";
                matchedGroups.clear();
            }
        } else {
            lastGroupQuery = "";
            matchedGroups.clear();
        }
    }

    void searchTopics(
            final String searchText,
            SparseArray<HashMap<String, String>> allDatas) {
        this.searchTopicsFiltered(null, searchText, allDatas, -1);
    }


    public void searchTopicsFiltered(
            @Nullable HashMap<String, List<String>> ignoreMap,
            final String searchText,
            SparseArray<HashMap<String, String>> allDatas,
            final int spectCount) {
        // Unlike the other category searches, null text is accepted and simply returns.
        if (searchText == null || searchText.length() == 0) {
            return;
        }
        String keyword = searchText;
        if (searchText.length() > 50) {
            keyword = searchText.substring(0, 50);
        }

        List<Topic> topics;
        if (lastTopicQuery.length() > 0 && keyword.startsWith(lastTopicQuery) && matchedTopics.size() > 0) {
            topics = new ArrayList<>(matchedTopics);
        } else {
            topics = TopicLogic2.getInstance().getTopicList();
        }
        // Members of all topics are read once per search and shared by every matchTopic call.
        List<TopicMember> commonMembers = TopicFriendDBUtil.getInstance().findAllOrdered(null);

        int[] filter = new int[51];
        for (int i = 0; i < keyword.length(); ++i) {
            int code = keyword.codePointAt(i);
            filter[i] = code;
        }
        filter[keyword.length()] = 0;

        if (topics != null && topics.size() > 0) {
            ArrayList<MatchResult> topicResults = new ArrayList<>();
            int count = topics.size();
            matchedTopics.clear();

            Topic topic;
            // The keyword's match length is computed once and passed in, so matchTopic does not
            // recompute it for each topic.
            int precount = MatchUtil.getMatchLength(filter);

            for (int i = 0; i < count; ++i) {
                topic = topics.get(i);
                if (ignoreMap != null && ignoreMap.containsKey("type_topics")) {
                    List<String> ignoreList = ignoreMap.get("type_topics");
                    if (ignoreList.contains(String.valueOf(topic.tid))) {
                        continue;
                    }
                }
                MatchResult tempsort = matchTopic(topic, keyword, new int[]{0}, commonMembers, precount);
                if (tempsort != null) {
                    topicResults.add(tempsort);
                    matchedTopics.add(topic);
                }
            }

            // The divider at 26002 sits below the 27502 topic band. A load-more row follows when a
            // limit is set and more than 3 topics matched.
            int lastSort = sortAndLimit(topicResults, allDatas, spectCount);
            if (topicResults.size() > 0) {
                HashMap<String, String> divideMap = new HashMap<>();
                divideMap.put("match_TYPE", "type_topics_divide");
                allDatas.put(26002, divideMap);

                if (spectCount > 0 && topicResults.size() > 3) {
                    HashMap<String, String> divideEndMap = new HashMap<>();
                    divideEndMap.put("match_TYPE", "type_roam_msg_divide_end");
                    divideEndMap.put("match_load_more_type", "topics");
                    allDatas.put(lastSort + 1, divideEndMap);
                }

                lastTopicQuery = keyword;
            } else {
                lastTopicQuery = "";
                matchedTopics.clear();
            }
        } else {
            lastTopicQuery = "";
            matchedTopics.clear();
        }
    }


    /**
     * Goes through the first-page path with logId 0, which resets firstLoadedCount. If no other
     * first-page batch is pending, its reply runs the whole completion step: removing stale
     * friends, closing login step one and starting an online-status query.
     */
    public void fetchFriendById(long id) {
        Contact friend = new Contact();
        friend.imId = id;
        List<Contact> attendents = new ArrayList<>();
        attendents.add(friend);
        this.requestFriendPages(attendents, 0L);
    }

    /**
     * One-id versions of the second-page, third-page and relation senders. The pause flags can
     * drop the second-page and third-page requests.
     */
    public void fetchSecondPageById(long id) {
        Contact friend = new Contact();
        friend.imId = id;
        List<Contact> attendents = new ArrayList<>();
        attendents.add(friend);
        this.sendSecondPageRequest(attendents);
    }

    public void fetchThirdPageById(long id) {
        Contact friend = new Contact();
        friend.imId = id;
        List<Contact> attendents = new ArrayList<>();
        attendents.add(friend);
        this.sendThirdPageRequest(attendents);
    }

    public void fetchRelationById(long id) {
        Contact friend = new Contact();
        friend.imId = id;
        List<Contact> attendents = new ArrayList<>();
        attendents.add(friend);
        this.sendRelationRequest(attendents);
    }


    /**
     * The team list is requested only when TimestampLogic flags a change; otherwise the TEAM step
     * is reported done at once. The reply arrives in onResponse as a FriendTeamResponse.
     */
    void requestTeam(long logId) {
        LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getTeam, "[START]begin get team " + logId);
        if (TimestampLogic.teamChanged) {
            FriendGetTeamCommand comm = new FriendGetTeamCommand();
            comm.setLogId(logId);
            NetManager.getInstance().send(comm);
        } else {
            TimestampLogic.getInstance().onTimestampResult(TimestampLogic.GetType.TEAM, logId, true);
        }
    }

    /**
     * Public entry to requestFriends; handleOnlineStatus calls it with 0.
     */
    public void queryFriends(long logId) {
        requestFriends(logId);
    }

    /**
     * Returns the same refresher object on every call, with its logId replaced.
     */
    AssistantRefresher getFriendRefresher(long logId) {
        if (assistantRefresher == null) {
            assistantRefresher = new AssistantRefresher();
        }
        assistantRefresher.setLogId(logId);
        return assistantRefresher;
    }

    /**
     * Sends a FriendBlockCommand for uid with mode 2 and tracks its seq; onResponse turns the
     * reply into event 12562.
     */
    public void sendBlockRequest(long uid) {
        LogUtil.d(TAG, "AddBlacked::removeBlockContacts: " + uid);
        int seq = NetManager.getInstance().send(
                new FriendBlockCommand(uid, 2));
        blockSeqs.add(seq);
    }

    void sendBlockListQuery(long logId) {
        // The stored block list is cleared before the first page request; follow-ups sent on
        // HAS_MORE keep it. The page index is blockPageOffset, which onResponse advances.
        if (blockPageOffset == 0) {
            BlockFriendsDBUtil.getInstance().deleteAll();
        }
        FriendGetBlockCommand comm = new FriendGetBlockCommand(0, blockPageOffset);
        comm.setLogId(logId);
        NetManager.getInstance().send(comm);
    }

    /**
     * Lazily creates the single online-status refresher under the lock and sets its logId.
     * handleOnlineStatus also calls this to get the object for its timestamp update.
     */
    public OnlineStatusQuery getOnlineStatusQuery(long logId) {
        synchronized (this) {
            if (onlineStatusRefresher == null) {
                onlineStatusRefresher = new OnlineStatusQuery();
            }
            onlineStatusRefresher.setLogId(logId);
            return onlineStatusRefresher;
        }
    }

    public void queryOnlineStatus(long logId) {
        LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.queryOnlineStatus, "[START]begin query online status " + logId);
        // When shouldRefresh returns false, no reply will arrive, so step two is closed here.
        if (!CacheRefreshManager.getInstance().shouldRefresh(31,
                getOnlineStatusQuery(logId), ServerTimeManager.getInstance().getServerTime())) {
            LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.queryOnlineStatus, "[END]query_online_status end " + logId);
            LoginLogger.step2Done = true;
            LoginLogger.endLogin(logId);
        }
    }

    /**
     * Returns true and closes login step one when IncrementalUpdateLogic reports nothing pending.
     * Otherwise the step stays open, and handleFirstPageResponse, which logs under the same step
     * and reports onPendingFriendsDone, closes it.
     */
    boolean queryUnknownList(long logId) {
        LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.queryUnknownList, "[START]begin query_unknown_list " + logId);
        int currentSize = IncrementalUpdateLogic.getInstance().loadPendingFriends(logId);
        LogUtil.d(TAG, "unknown set :" + currentSize);
        LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.queryUnknownList, "unknown set size:" + currentSize);
        if (currentSize == 0) {
            LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.queryUnknownList, "[END]query_unknown_list end " + logId);
            LoginLogger.step1Done = true;
            LoginLogger.endLogin(logId);
            return true;
        } else {
            return false;
        }
    }

    void searchPublicAccountsDefault(final String searchText, SparseArray<HashMap<String, String>> allDatas) {
        // Passes no ignore map and no row limit.
        this.searchPublicAccounts(null, searchText, allDatas, -1);
    }

    public void searchPublicAccounts(
            @Nullable HashMap<String, List<String>> ignoreMap,
            final String searchText,
            SparseArray<HashMap<String, String>> allDatas,
            final int spectCount) {
        int length = searchText.length();
        if (searchText.length() == 0) {
            return;
        }

        String keyword = searchText;
        // Cut to 30 characters to fit matchPublicAccount's buffers.
        if (length > 30) {
            keyword = searchText.substring(0, 30);
        }

        List<AgentInfo> accounts;
        // Reuse also requires the keyword to be strictly longer than lastPublicQuery, so repeating
        // the same keyword reloads every stored account.
        if (lastPublicQuery.length() > 0 && keyword.startsWith(lastPublicQuery) && lastPublicQuery != null
                && keyword.length() != lastPublicQuery.length() && matchedPublicAccounts.size() > 0) {
            accounts = new ArrayList<>(matchedPublicAccounts);
        } else {
            accounts = PublicAccountDBUtil.getInstance().findAllOrdered(null);
        }

        if (accounts != null && accounts.size() > 0) {
            ArrayList<MatchResult> results = new ArrayList<>();
            int count = accounts.size();
            int datasSize = allDatas.size();
            matchedPublicAccounts.clear();

            int id = 0;
            for (int i = 0; i < count; ++i) {
                AgentInfo account = accounts.get(i);
                if (ignoreMap != null && ignoreMap.containsKey("type_public")) {
                    List<String> ignoreList = ignoreMap.get("type_public");
                    if (ignoreList.contains(String.valueOf(account.getId()))) {
                        continue;
                    }
                }
                MatchResult sortEntity = matchPublicAccount(account, keyword, id);
                if (sortEntity != null) {
                    results.add(sortEntity);
                    matchedPublicAccounts.add(account);
                    id++;
                }
            }

            int lastSort = sortAndLimit(results, allDatas, spectCount);
            // The divider at 37002 sits below the 38502 public band. A load-more row follows when
            // a limit is set and more than 3 accounts matched.
            if (allDatas.size() > datasSize) {
                HashMap<String, String> divideMap = new HashMap<>();
                divideMap.put("match_TYPE", "type_public_divide");
                allDatas.put(37002, divideMap);

                if (spectCount > 0 && results.size() > 3) {
                    HashMap<String, String> divideEndMap = new HashMap<>();
                    divideEndMap.put("match_TYPE", "type_roam_msg_divide_end");
                    divideEndMap.put("match_load_more_type", "public");
                    allDatas.put(lastSort + 1, divideEndMap);
                }

                lastPublicQuery = keyword;
            } else {
                lastPublicQuery = "";
                matchedPublicAccounts.clear();
            }
        } else {
            lastPublicQuery = "";
            matchedPublicAccounts.clear();
        }
    }

    void searchFollowedPublics(String searchText, SparseArray<HashMap<String, String>> allDatas) {
        List<AgentInfo> groups;
        if (TextUtils.isEmpty(searchText)) {
            return;
        }
        int length = searchText.length();
        if (!ToastUtil.isValidInput(searchText) && searchText.length() < 1) {
            lastPublicQuery = "";
            matchedPublicAccounts.clear();
            return;
        }

        String keyword = searchText;
        if (length > 30) {
            keyword = searchText.substring(0, 30);
        }
        if (lastPublicQuery.length() > 0 && keyword.startsWith(lastPublicQuery)
                && lastPublicQuery != null && keyword.length() != lastPublicQuery.length() && matchedPublicAccounts.size() > 0) {
            groups = new ArrayList<>(matchedPublicAccounts);
        } else {
            // A fresh search reads followed accounts with corp_id 0, ordered by sort_pinyin.
            String selcet = " corp_id=? and followed=?";
            String[] args = new String[]{
                    "0", "1"
            };
            groups = PublicAccountDBUtil.getInstance().findList(selcet, args, "sort_pinyin");
        }

        int weight = 0;
        int id = 0;
        int[] filter = new int[31];
        byte[] matchIndexs = new byte[30];
        //获取索引
        for (int i = 0, sizeK = keyword.length(); i < sizeK; ++i) {
            int code = keyword.codePointAt(i);
            filter[i] = code;
        }
        filter[keyword.length()] = 0;

        if (groups != null && groups.size() > 0) {
            ArrayList<MatchResult> results = new ArrayList<>();
            int count = groups.size();
            int datasSize = allDatas.size();
            matchedPublicAccounts.clear();

            AgentInfo entry;
            for (int i = 0; i < count; ++i) {
                entry = groups.get(i);
                String matchs = "";
                String name = entry.getName();
                int monickerMatchWeight = 0;
                if (StringUtils2.isNotEmpty(name)) {
                    monickerMatchWeight = MatchUtil.match(toCodePoints(name), filter, matchIndexs);
                    weight = 38502;
                    matchs = "name";
                }
                // Each match gets 38502 plus its index among the matches; for example, the third
                // match gets 38504.
                if (monickerMatchWeight != 0) {
                    weight = weight + id;
                    id++;
                    HashMap<String, String> map = new HashMap<>();
                    map.put("match_TYPE", "type_public");
                    map.put("match_keywords", keyword);
                    map.put("match_fields", matchs);
                    map.put("match_indexs", buildMatchIndexes(matchIndexs));
                    map.put("_id", String.valueOf(entry.getId()));
                    map.put("name", entry.getName());
                    map.put("head_url", entry.getAvatar());
                    map.put("corp_id", "" + entry.getCorpId());
                    results.add(new MatchResult(monickerMatchWeight, map, weight));
                    matchedPublicAccounts.add(entry);
                }
            }

            sortAndFillAll(results, allDatas);
            if (allDatas.size() > datasSize) {
                HashMap<String, String> divideMap = new HashMap<>();
                divideMap.put("match_TYPE", "type_public_divide");
                allDatas.put(37002, divideMap);

                lastPublicQuery = keyword;
            } else {
                lastPublicQuery = "";
                matchedPublicAccounts.clear();
            }
        } else {
            lastPublicQuery = "";
            matchedPublicAccounts.clear();
        }
    }


    /**
     * Resets firstLoadedCount, then sends batches of 50 with level 1, each carrying logId, and
     * keys each batch by its seq in firstPageFriends. A call made while an earlier run is still
     * pending joins both runs into one completion step.
     */
    void requestFriendPages(List<Contact> attendents, long logId) {
        synchronized (this) {
            firstLoadedCount = 0;
            int COUNT = 50;
            int size = attendents.size() / COUNT;
            if (attendents.size() % COUNT > 0) {
                ++size;
            }
            for (int i = 0; i < size; ++i) {
                int len = (i + 1) * COUNT >= attendents.size() ? attendents.size() : (i + 1) * COUNT;
                List<Contact> part = attendents.subList(i * COUNT, len);
                ContactQueryCommand commCacheFriend = new ContactQueryCommand(part, 1);
                commCacheFriend.setLogId(logId);
                int seq = NetManager.getInstance().send(commCacheFriend);
                firstPageFriends.put(seq, part);
                requestTypes.put(seq, 1);
            }
        }
    }

    /**
     * Names of the commands whose replies this listener handles. onResponse branches on the reply
     * type, not on these names.
     */
    @Override
    public List<String> getCommandNames() {
        List<String> keys = new ArrayList<>();
        keys.add(FriendGetTeamCommand.getCommandKey());
        keys.add(FriendGetBlockCommand.getCommandKey());
        keys.add(FriendBlockCommand.getCommandKey());
        keys.add(ContactQueryCommand.getCommandName());
        keys.add(FriendFindCommand.getCommandName());
        return keys;
    }

    public void reset() {
        expectedFriendCount = 0;
        loadedFriendCount = 0;
        friendListSize = 0;
        firstLoadedCount = 0;
        pendingCacheFriends.clear();
        firstPageFriends.clear();
        secondPageFriends.clear();
        thirdPageFriends.clear();
        requestTypes.clear();
    }

    /**
     * One matched row. sortKey is the score that sortAndLimit ranks by, weight is the base of its
     * key in the result array, and entryFields is the row itself.
     */
    public static final class MatchResult {
        final int sortKey;
        public final HashMap<String, String> entryFields;
        final int weight;

        MatchResult(int sortKey, HashMap<String, String> value, int weight) {
            this.sortKey = sortKey;
            this.entryFields = value;
            this.weight = weight;
        }

        @Override
        public String toString() {
            return "SearchSortEntity{" +
                    "sortKey=" + sortKey +
                    ", value=" + entryFields +
                    ", weight=" + weight +
                    '}';
        }
    }

    /**
     * Refreshable given to CacheRefreshManager for kind 31. refresh sends a level 0 query with no
     * id list, carrying the stored logId, and tracks its seq so that the reply reaches
     * handleOnlineStatus.
     */
    class OnlineStatusQuery implements Refreshable {
        private long logId;

        @Override
        public void refresh() {
            ContactQueryCommand comm = new ContactQueryCommand(null, 0);
            comm.setLogId(logId);
            int seq = NetManager.getInstance().send(comm);
            onlineStatusSeqs.add(seq);
            requestTypes.put(seq, 0);
        }

        void setLogId(long logId) {
            this.logId = logId;
        }
    }

    /**
     * Refreshable given to CacheRefreshManager for kind 5 by requestFriends. refresh sends a
     * FriendsChangeCommand with the stored logId and requests the fixed-id contact when it is not
     * stored yet.
     */
    class AssistantRefresher implements Refreshable {
        private long logId;

        @Override
        public void refresh() {
            FriendsChangeCommand comm = new FriendsChangeCommand();
            comm.setLogId(this.logId);
            NetManager.getInstance().send(comm);
            if (ContactManager.getInstance().findContactById(2248282820L) == null) {
                ContactManager.getInstance().requestContact(2248282820L);
            }
        }

        void setLogId(long logId) {
            this.logId = logId;
        }
    }
}
