/*
 * Mirrors three cloud-synced lists in memory: persons followed, keyed by uid; groups not followed,
 * keyed by gid; and topics not followed, keyed by tid. Because the group and topic lists record
 * exclusions, following a person is a list append, while following a group or topic is a modify of
 * its existing entry; unfollowing is the reverse. Requests go through CloudListChannel, and the
 * sequence number of each request that was sent is stored in pendingRequests. onListResponse uses
 * that number to find the affected id, updates the matching cache and posts a UIEvent through
 * notifyListChanged. Sync responses and change notifications rebuild caches from the local cloud
 * database. The class also forwards QueryBothList command results as UI events.
 */
package com.baidu.hi.logic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.QueryBothListCommand;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.QueryBothListResponse;
import com.baidu.hi.cloud.command.Command;
import com.baidu.hi.cloud.command.Command.ListType;
import com.baidu.hi.cloud.command.request.ListAppendCommand;
import com.baidu.hi.cloud.command.request.ListItemModifyCommand;
import com.baidu.hi.cloud.command.response.ListAppendResponse;
import com.baidu.hi.cloud.command.response.ListChangeNotifyResponse;
import com.baidu.hi.cloud.command.response.ListItemModifyResponse;
import com.baidu.hi.cloud.command.response.ListResponseBase;
import com.baidu.hi.cloud.command.response.ListSyncResponse;
import com.baidu.hi.cloud.db.CloudStorageDBUtil;
import com.baidu.hi.cloud.entity.CloudEntity;
import com.baidu.hi.cloud.list.CloudListChannel;
import com.baidu.hi.cloud.list.CloudListListener;
import com.baidu.hi.cloud.list.CloudListOperations;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.luckymoney.channel.callback.UserInfoCallback;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.kx.util.UtilPinyin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 关注管理相关逻辑
 * 1、获取列表
 * 2、关注/取消关注
 */
public class FollowLogic implements CloudListListener, CommandListener {
    private static FollowLogic instance;

    /**
     * The constructor registers this object as a list listener under the name "FollowLogic", so
     * every list response reaches onListResponse.
     */
    private final CloudListOperations cloudManager = CloudListChannel.getInstance();
    private final Map<Long, CloudEntity> followPersonCache;
    private final Map<Long, CloudEntity> unfollowGroupCache;
    private final Map<Long, CloudEntity> unfollowTopicCache;
    /**
     * Maps a request sequence number to the uid, gid or tid it concerns. An entry is added only
     * when a send returned a positive seq, and it is removed when the matching append or modify
     * response arrives.
     */
    private final Map<Integer, Long> pendingRequests;
    /**
     * Star icons are loaded lazily on first request and then reused.
     */
    private android.graphics.drawable.Drawable starDrawable;
    private android.graphics.drawable.Drawable starGreyDrawable;
    private FollowLogic() {
        cloudManager.addListener("FollowLogic", this);
        followPersonCache = new ConcurrentHashMap<Long, CloudEntity>();
        unfollowGroupCache = new ConcurrentHashMap<Long, CloudEntity>();
        unfollowTopicCache = new ConcurrentHashMap<Long, CloudEntity>();
        pendingRequests = new ConcurrentHashMap<Integer, Long>();
    }

    public static FollowLogic getInstance() {
        if (instance == null) {
            synchronized (FollowLogic.class) {
                if (instance == null) {
                    instance = new FollowLogic();
                }
            }
        }
        return instance;
    }

    /**
     * When the sync did not report a change and the cache already holds entries, the cache is kept
     * as is. Otherwise it is cleared and reloaded from the database rows for this list type. Each
     * row is keyed by the id field in its JSON data, and rows without that field are skipped. A
     * reload always posts a list-changed event with id 0 and result 0.
     */
    @WorkerThread
    private void refreshCache(boolean notifyChanged, String type, Map<Long, CloudEntity> cache, String key) {
        if (!notifyChanged && !cache.isEmpty()) {
            return;
        }
        cache.clear();
        List<CloudEntity> items = CloudStorageDBUtil.getInstance().queryByListType(type);
        if (items != null) {
            for (CloudEntity item : items) {
                JSONObject json = JSON.parseObject(item.getData());
                if (json.containsKey(key)) {
                    cache.put(json.getLong(key), item);
                }
            }
        }
        notifyListChanged(type, 0L, 0);
    }

    @WorkerThread
    private void refreshCacheByType(boolean notifyChanged, String type) {
        // Picks the cache and JSON key for each list type. Any other type is ignored.
        if (ListType.FOLLOW_PERSON.getType().equals(type)) {
            refreshCache(notifyChanged, type, followPersonCache, "uid");
        } else if (ListType.UN_FOLLOW_GROUP.getType().equals(type)) {
            refreshCache(notifyChanged, type, unfollowGroupCache, "gid");
        } else if (ListType.UN_FOLLOW_TOPIC.getType().equals(type)) {
            refreshCache(notifyChanged, type, unfollowTopicCache, "tid");
        }
    }

    public void refreshAll() {
        // Only requests syncs. The caches are rebuilt later, when the ListSyncResponse for each
        // type reaches onListResponse.
        cloudManager.sendListSync(ListType.FOLLOW_PERSON.getType());
        cloudManager.sendListSync(ListType.UN_FOLLOW_GROUP.getType());
        cloudManager.sendListSync(ListType.UN_FOLLOW_TOPIC.getType());
    }

    /**
     * 已关注的人的uid集合
     */
    public Collection<Long> getFollowedUids() {
        // Returns the ConcurrentHashMap key set view, which follows later cache changes rather
        // than giving a snapshot.
        return followPersonCache.keySet();
    }

    @WorkerThread
    public List<Contact> getFollowPersons() {
        List<Contact> result = new ArrayList<Contact>();
        List<Long> notExists = new ArrayList<Long>();
        // Contacts already known locally go into the result. Unknown uids are collected and
        // fetched in one batch.
        for (final long uid : getFollowedUids()) {
            Contact contact = ContactManager.getInstance().getContact(uid);
            if (contact != null) {
                result.add(contact);
            } else {
                notExists.add(uid);
            }
        }

        if (!notExists.isEmpty()) {
            // When user info arrives, a FOLLOW_PERSON list-changed event is posted so the UI can
            // call this method again. The contacts still missing are not in the list returned now.
            ContactDataLogic.getInstance().bindFriendEntries(new UserInfoCallback() {
                @Override
                public void onUserInfo(Contact contact) {
                    notifyListChanged(ListType.FOLLOW_PERSON.getType(), 0L, 0);
                }
            }, notExists);
        }


        // Sorts by the pinyin of each display name, so mixed Chinese and Latin names follow one
        // alphabetical order.
        Collections.sort(result, new Comparator<Contact>() {
            @Override
            public int compare(Contact lhs, Contact rhs) {
                return UtilPinyin.getPinyin(lhs.getDisplayName()).compareTo(UtilPinyin.getPinyin(rhs.getDisplayName()));
            }
        });


        return result;
    }

    //命令监听接口实现
    @Override
    public void onCommandTimeout(BaseCommand cmd) {
        // A timeout shows a toast only for append and modify commands, the ones this class sends
        // for follow changes.
        if (cmd instanceof ListAppendCommand || cmd instanceof ListItemModifyCommand) {
            ToastUtil.showToast(R.string.time_out);
        }
    }

    @Override
    public void onResponse(BaseResponse rsp, BaseCommand cmd) {
        // Forwards the uid list together with the command's type as event 10499.
        if (rsp instanceof QueryBothListResponse && cmd instanceof QueryBothListCommand) {
            QueryBothListCommand queryBothCommand = (QueryBothListCommand) cmd;
            final int type = queryBothCommand.type;
            QueryBothListResponse queryBothListResponse = (QueryBothListResponse) rsp;
            List<Long> result = queryBothListResponse.getUidList();
            UIEvent.getInstance().sendObjectEvent(10499, result, type);
        }
    }
    /**
     * This path unfollows. For a person, the existing cached entry is sent as an item modify, and
     * only when one is cached. For a group or topic, a new entry whose uniqueId is the id and
     * whose data is {"gid": id} or {"tid": id} is appended. Each send uses a 5000 ms timeout. When
     * nothing is sent, seq stays 0 and no request is tracked.
     */
    public void sendListCommand(ListType type, long uid) {
        int seq = 0;
        List<CloudEntity> items = new ArrayList<CloudEntity>();
        switch (type) {
            case FOLLOW_PERSON:
                CloudEntity oldValue = followPersonCache.get(uid);
                if (oldValue != null) {
                    items.add(oldValue);
                    seq = cloudManager.sendListItemModify(type.getType(), items, this, 5 * 1000);  // 取消关注
                }
                break;
            case UN_FOLLOW_GROUP:
                CloudEntity newGroupValue = new CloudEntity();
                newGroupValue.setUniqueId(String.valueOf(uid));
                JSONObject json = new JSONObject();
                json.put("gid", uid);
                newGroupValue.setData(json.toString());
                items.add(newGroupValue);
                seq = cloudManager.sendListAppend(type.getType(), items, this, 5 * 1000);
                break;
            case UN_FOLLOW_TOPIC:
                CloudEntity newTopicValue = new CloudEntity();
                newTopicValue.setUniqueId(String.valueOf(uid));
                JSONObject topicJson = new JSONObject();
                topicJson.put("tid", uid);
                newTopicValue.setData(topicJson.toString());
                items.add(newTopicValue);
                seq = cloudManager.sendListAppend(type.getType(), items, this, 5 * 1000);
                break;
            default:
                break;
        }

        // Only a positive seq is tracked, so the response can be mapped back to this id.
        if (seq > 0) {
            pendingRequests.put(seq, uid);
        }
    }
    public Drawable getStarDrawable(Context context) {
        if (starDrawable == null) {
            // setBounds gives the icon its intrinsic size, so it can be drawn without further
            // sizing. The first Context that asks decides which resources are used for later
            // calls.
            starDrawable = context.getResources().getDrawable(com.baidu.hi.push.R.drawable.ic_follow_star);
            starDrawable.setBounds(0, 0, starDrawable.getIntrinsicWidth(), starDrawable.getIntrinsicHeight());
        }

        return starDrawable;
    }

    public Drawable getStarGreyDrawable(Context context) {
        if (starGreyDrawable == null) {
            starGreyDrawable = context.getResources().getDrawable(com.baidu.hi.push.R.drawable.ic_follow_star_grey);
            starGreyDrawable.setBounds(0, 0, starGreyDrawable.getIntrinsicWidth(), starGreyDrawable.getIntrinsicHeight());
        }

        return starGreyDrawable;
    }
    /**
     * This path follows, the inverse of sendListCommand. A person is appended as {"uid": id},
     * while a group or topic has its cached exclusion entry sent as a modify, which removes it. It
     * returns true whether or not a request went out.
     */
    public boolean sendRemoveCommand(ListType type, long uid) {
        int seq = 0;
        List<CloudEntity> items = new ArrayList<CloudEntity>();
        switch (type) {
            case FOLLOW_PERSON:
                CloudEntity newPersonValue = new CloudEntity();
                newPersonValue.setUniqueId(String.valueOf(uid));
                JSONObject json = new JSONObject();
                json.put("uid", uid);
                newPersonValue.setData(json.toString());
                items.add(newPersonValue);
                seq = cloudManager.sendListAppend(type.getType(), items, this, 5 * 1000);
                break;
            case UN_FOLLOW_GROUP:
                CloudEntity groupValue = unfollowGroupCache.get(uid);
                if (groupValue != null) {
                    items.add(groupValue);
                    seq = cloudManager.sendListItemModify(type.getType(), items, this, 5 * 1000);    // 关注
                }
                break;
            case UN_FOLLOW_TOPIC:
                CloudEntity topicValue = unfollowTopicCache.get(uid);
                if (topicValue != null) {
                    items.add(topicValue);
                    seq = cloudManager.sendListItemModify(type.getType(), items, this, 5 * 1000);    // 关注
                }
                break;
            default:
                break;
        }
        if (seq > 0) {
            pendingRequests.put(seq, uid);
        }
        return true;
    }

    @Override
    public void onListResponse(BaseResponse response) {
        if (!(response instanceof ListResponseBase)) {
            return;
        }

        ListResponseBase cloudResponse = (ListResponseBase) response;
        String type = cloudResponse.listType;
        // Responses for any other cloud list type are ignored.
        if (!type.equals(ListType.UN_FOLLOW_GROUP.getType()) &&
                !type.equals(ListType.UN_FOLLOW_TOPIC.getType()) &&
                !type.equals(ListType.FOLLOW_PERSON.getType())) {
            return;
        }


        LogUtil.d("FollowLogic",  type + "#" + cloudResponse.listStatusCode + "#"
                + response.getClass().getSimpleName() + "\n" + response.toString());

        if (response instanceof ListSyncResponse) {
            // EXIST_MORE means more sync data is still coming, so the cache waits for the final
            // response. A final SUCCESS forces a reload. Any other final status reloads only an
            // empty cache.
            if (cloudResponse.listStatusCode != Command.StatusCode.USER_LIST_RESULT_EXIST_MORE) {
                final boolean notifyChanged = cloudResponse.listStatusCode == Command.StatusCode.USER_LIST_RESULT_SUCCESS;
                refreshCacheByType(notifyChanged, cloudResponse.listType);
            }
        } else if (response instanceof ListItemModifyResponse) {
            // A seq with no tracked id (or id ≤ 0) is ignored. Removing the entry here means each
            // response is handled once.
            Long key = pendingRequests.remove(cloudResponse.seq);
            if (key == null || key <= 0) {
                return;
            }
            boolean success = cloudResponse.listStatusCode == Command.StatusCode.USER_LIST_RESULT_SUCCESS;
            // On success the id leaves its cache, a list-changed event with result 0 is posted,
            // and the follow change is reported with true. Any other status posts result -1 and
            // leaves the cache unchanged.
            if (success) {
                if (ListType.FOLLOW_PERSON.getType().equals(cloudResponse.listType)) {
                    followPersonCache.remove(key);
                } else
                if (ListType.UN_FOLLOW_GROUP.getType().equals(cloudResponse.listType)) {
                    unfollowGroupCache.remove(key);
                } else
                if (ListType.UN_FOLLOW_TOPIC.getType().equals(cloudResponse.listType)) {
                    unfollowTopicCache.remove(key);
                }
                notifyListChanged(cloudResponse.listType, key, 0);

                BusinessReport.reportSetFollow(cloudResponse.listType, key, true);
            } else {
                notifyListChanged(cloudResponse.listType, key, -1);
            }
        } else if (response instanceof ListAppendResponse) {
            Long key = pendingRequests.remove(cloudResponse.seq);
            if (key != null && key > 0) {
                switch (cloudResponse.listStatusCode) {
                    // On success the stored row is read back from the database by list type and
                    // _id equal to the id, and cached only if it is found. The follow change is
                    // reported with false either way. ITEM_TOO_MORE posts result -2, and any other
                    // status posts -1.
                    case USER_LIST_RESULT_SUCCESS:
                        // 从数据库中查询最新的
                        CloudEntity cloud = (CloudEntity) CloudStorageDBUtil.getInstance().findOneWhere(
                                "list_type=? and _id=?",
                                new String[]{cloudResponse.listType, String.valueOf(key)});
                        if (cloud != null) {
                            if (ListType.FOLLOW_PERSON.getType().equals(cloudResponse.listType)) {
                                followPersonCache.put(key, cloud);
                            } else if (ListType.UN_FOLLOW_GROUP.getType().equals(cloudResponse.listType)) {
                                unfollowGroupCache.put(key, cloud);
                            } else if (ListType.UN_FOLLOW_TOPIC.getType().equals(cloudResponse.listType)) {
                                unfollowTopicCache.put(key, cloud);
                            }
                            notifyListChanged(cloudResponse.listType, key, 0);
                        }

                        BusinessReport.reportSetFollow(cloudResponse.listType, key, false);
                        break;
                    case USER_LIST_RESULT_ITEM_TOO_MORE:
                        notifyListChanged(cloudResponse.listType, key, -2);
                        break;
                    default:
                        notifyListChanged(cloudResponse.listType, key, -1);
                        break;
                }
            }
        } else if (response instanceof ListChangeNotifyResponse) {
            final ListChangeNotifyResponse changeNotify = (ListChangeNotifyResponse) cloudResponse;
            // A change notice only triggers a new sync. The cache is rebuilt when that sync's
            // response arrives.
            cloudManager.sendListSync(changeNotify.listType);
        }
        LogUtil.d("FollowLogic",  "Cache Size change: " + followPersonCache.size() + "," + unfollowGroupCache.size() + "," + unfollowTopicCache.size());
    }

    //支持接收的命令
    @Override
    public List<String> getCommandNames() {
        // QueryBothList is the only command whose responses this listener accepts.
        List<String> list = new ArrayList<String>();
        list.add(QueryBothListCommand.getCommandKey());
        return list;
    }
    /**
     * Posts 10496, 10497 or 10498 for the person, group and topic lists. An id of 0 with result 0
     * marks a whole-list refresh; otherwise result is 0 for success, -1 for failure or -2 when the
     * list is full.
     */
    void notifyListChanged(String listType, long uid, int result) {
        if (ListType.FOLLOW_PERSON.getType().equals(listType)) {
            UIEvent.getInstance().sendObjectEvent(10496, uid, result);
        } else
        if (ListType.UN_FOLLOW_GROUP.getType().equals(listType)) {
            UIEvent.getInstance().sendObjectEvent(10497, uid, result);
        } else
        if (ListType.UN_FOLLOW_TOPIC.getType().equals(listType)) {
            UIEvent.getInstance().sendObjectEvent(10498, uid, result);
        }
    }

    /**
     * 是否已关注该用户
     */
    public boolean isFollowingPerson(final long uid) {
        return followPersonCache.containsKey(uid) ? true : false;
    }

    /**
     * 讨论组 gid 是否不在取消关注列表中
     * @param gid
     * @return true=不在取消关注列表中，false=在取消关注列表中
     */
    public boolean isGroupNotFollowed(long gid) {
        // Returns true whenever gid is absent from the cache, which is also the case before the
        // first sync has filled it.
        return unfollowGroupCache.containsKey(gid) ? false : true;
    }
    /**
     * 话题组 tid 是否不在取消关注列表中
     * @param tid
     * @return true=不在取消关注列表中，false=在取消关注列表中
     */
    public boolean isTopicNotFollowed(long tid) {
        return unfollowTopicCache.containsKey(tid) ? false : true;
    }

    /**
     * Returns false for a null chat, an already-read chat, or one without a follow uid.
     */
    public boolean canShowFollowButton(MessageChat chat) {
        if (chat == null) {
            return false;
        }
        if (chat.isReadFlag()) {
            return false;
        }
        if (TextUtils.isEmpty(chat.getFollowUid())) {
            return false;
        }

        // Type 2 (group) and type 6 (topic) both read getGroupId. Either type shows the button
        // when the message has an @ flag or a receipt flag, or when the id is not excluded. Every
        // other type returns false.
        switch (chat.getMsgType()) {
            case 2:
                // 讨论组
                return (chat.isGroupAtFlag() || chat.hasReceiptFlag()) || isGroupNotFollowed(chat.getGroupId()) ? true : false;
            case 6:
                // 话题组
                return (chat.isGroupAtFlag() || chat.hasReceiptFlag()) || isTopicNotFollowed(chat.getGroupId()) ? true : false;
        }

        return false;
    }

}
