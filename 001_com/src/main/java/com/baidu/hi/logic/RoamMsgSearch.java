/*
 * Runs server-side message searches and turns each response into a SparseArray of string maps, one
 * map per list row, delivered through SearchCallback. Global search goes postSearch → TaskExecutor
 * → requestGlobalSearch, which sends a GET, parses with parseSearchJson and builds rows with
 * buildGlobalResults (three-item preview) or buildMoreResults (full page). Per-chat search goes
 * loadMoreDouble → requestDoubleSearch, which sends a form POST carrying the chat id and type,
 * parses with parseGlobalResponse and builds rows with buildMoreResults in sender mode. The
 * singleton's page counters and totals are shared by every caller: each non-empty response
 * advances its counter, the loadMore methods refuse pages past the last total, and
 * resetGlobalPage/resetDoublePage start over. The URL of the in-flight global request is kept so
 * cancelPendingRequest can abort it.
 */
package com.baidu.hi.logic;

import android.app.Activity;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.hi.cache.FriendCache;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.http.BaseCallback;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.search.entity.SearchResponse;
import com.baidu.hi.search.entity.json.SearchItem;
import com.baidu.hi.search.entity.json.SearchPayload;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.LoginOpt;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.UIEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance holds all paging state, so a new query must reset the matching counters
 * before its first page is requested.
 */
public class RoamMsgSearch {
    /**
     * Created lazily by getInstance; volatile so a reference written under the class lock is
     * visible to threads that read it.
     */
    private static volatile RoamMsgSearch instance;

    /**
     * Set in requestGlobalSearch before the GET is sent and cleared by that request's listener on
     * success or failure, or by cancelPendingRequest; volatile because the listener and the caller
     * can run on different threads.
     */
    volatile String pendingRequestUrl = null;
    /**
     * Next per-chat page to request, starting at 1; requestDoubleSearch's listener increments it
     * only when a response reports total > 0.
     */
    int doublePage = 1;
    /**
     * Next global page to request, starting at 1; incremented by requestGlobalSearch's listener
     * only when the response total is above zero.
     */
    int globalPage = 1;
    /**
     * Integer.MAX_VALUE until the first response arrives, so the loadMoreGlobal guard never blocks
     * the first page: (1 - 1) * 15 = 0, which is below MAX_VALUE.
     */
    int globalTotal = Integer.MAX_VALUE;
    /**
     * Same sentinel for the per-chat flow; overwritten by each response's total, including zero.
     */
    int doubleTotal = Integer.MAX_VALUE;

    /**
     * Takes the class lock on every call and creates the instance only once, so every caller
     * shares the same page counters and pending URL.
     */
    public static RoamMsgSearch getInstance() {
        synchronized (RoamMsgSearch.class) {
            if (instance == null) {
                instance = new RoamMsgSearch();
            }
        }
        return instance;
    }

    /**
     * Hands the request to TaskExecutor so building and sending it happens off the caller's
     * thread; isInChat is passed through as requestGlobalSearch's isLocal.
     */
    private void postSearch(final String queryKey, final int page, final int pageSize,
                            final SearchCallback callback, final boolean isInChat) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                requestGlobalSearch(queryKey, page, pageSize, callback, isInChat);
            }
        });
    }

    /**
     * Builds the per-chat search URL: type 0 selects mode "double" and any other value selects
     * "group". The chat id and type go in the form body, not the URL. keepalive becomes the from
     * parameter only when positive.
     */
    private void requestDoubleSearch(final String userId, final String queryKey,
                                     final int page, final SearchCallback callback, final int type, long keepalive, final boolean isLocal) {
        SearchUrlBuilder builder = new SearchUrlBuilder();
        builder.appendQuery(queryKey);
        if (type == 0) {
            builder.appendMode("double");
        } else {
            builder.appendMode("group");
        }

        // Page size is fixed at 15, the same figure loadMoreDouble uses to decide whether another
        // page exists; results are sorted by time.
        builder.appendFragSize(14).appendPage(page).appendPageSize(15).appendType(0).appendSort("time").appendFrom(keepalive);

        String url = builder.toString();

        MessageListener listener = new MessageListener() {
            @Override
            public void receive(String value) {
                LogUtil.i("RoamMsgSearchLogic", "searchGlobalConversation::result->" + value);
                // The request's type is passed to the parser because each parsed item takes its
                // type from this argument, not from the response body.
                SearchResponse response = parseGlobalResponse(value, type);
                // An empty or unparsable body yields null, and then no callback method runs for
                // this request.
                if (response != null) {
                    switch (response.getCode()) {
                        case 0:
                            SearchPayload payload = response.getPayload();
                            if (payload != null && payload.getCode() == 0) {

                                    int total = payload.getTotal();
                                    // The total is stored before the check, so a zero total makes
                                    // the next loadMoreDouble guard ((page - 1) * 15 >= 0) report
                                    // onEmpty without a request.
                                    doubleTotal = total;
                                    if (total > 0) {
                                        // The page advances only on a non-empty result, so a retry
                                        // after onEmpty or an error asks for the same page again.
                                        doublePage++;
                                        // isGlobal false makes group and topic rows carry sender
                                        // name and avatar instead of the group's or topic's
                                        // identity.
                                        SparseArray<HashMap<String, String>> sparseArray = buildMoreResults(queryKey, payload, false);
                                        callback.onResult(queryKey, sparseArray);
                                    } else {
                                        callback.onEmpty(queryKey);
                                    }
                            } else {
                                callback.onSearchError();
                            }

                            break;
                        default:
                            // A non-zero top-level code is reported to the callback first, then
                            // dealSearchError logs it.
                            callback.onSearchError();
                            dealSearchError(response.getCode());
                            break;
                    }
                }
            }

            @Override
            public void fail(int errorCode, String errorDesp) {
                callback.onSearchError();
            }
        };

        // The server reads the chat id and the search type (0, 1 or 2, matching
        // parseGlobalResponse's cases) from these form fields.
        Map<String, String> params = new HashMap<String, String>();
        params.put("chatid", userId);
        params.put("type", Integer.toString(type));

        LogUtil.i("RoamMsgSearchLogic", "searchGlobalConversation::reqUrl->" + url);
        LogUtil.i("RoamMsgSearchLogic", "searchGlobalConversation::queryKey->" + queryKey);
        LogUtil.i("RoamMsgSearchLogic", "searchGlobalConversation::params->" + params);

        // postForm sends params as the form body; the listener above receives the body or the
        // failure.
        HttpClientMgr.getInstance().postForm(url, params, null, listener);
    }

    /**
     * Returns null for an empty or invalid body. It returns a response with no payload when "data"
     * is absent, and a payload with null items when "items" is absent. Otherwise every parsed item
     * gets the given type and a count of 1.
     */
    SearchResponse parseGlobalResponse(String value, int type) {
        LogUtil.i("RoamMsgSearchLogic", "globalMsgSearchJsonParser::解析结果");
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        JSONObject jsonObject = null;
        try {

            jsonObject = new JSONObject(value);
        } catch (JSONException e) {
            LogUtil.e("RoamMsgSearchLogic", "", e);
            return null;
        }

        SearchResponse response = new SearchResponse();
        response.setCode(jsonObject.optInt("code"));
        response.setMessage(jsonObject.optString("message"));
        response.setQuery(jsonObject.optString("query"));

        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return response;
        }

        JSONObject msgObj = data.optJSONObject("msg");
        SearchPayload payload = new SearchPayload();
        payload.setCode(msgObj.optInt("code"));
        payload.setMessage(msgObj.optString("message"));
        payload.setPage(msgObj.optInt("page"));
        payload.setPageSize(msgObj.optInt("pageSize"));
        payload.setQTime(msgObj.optLong("qTime"));
        payload.setElapsedTime(msgObj.optLong("elapsedTime"));
        payload.setTotal(msgObj.optInt("total"));

        JSONArray items = msgObj.optJSONArray("items");
        if (items == null) {
            response.setPayload(payload);
            return response;
        }

        List<SearchItem> list = new ArrayList<SearchItem>();
        SearchItem searchItem;
        // Parsing stops at the first entry that is not a JSON object, so later entries are dropped
        // and the list may be shorter than items.length().
        for (int j = 0; j < items.length(); j++) {
            JSONObject obj = items.optJSONObject(j);
            if (obj == null) {
                break;
            }
            searchItem = new SearchItem();
            // Each item takes its type from the argument, so one response never mixes two-person
            // and group items.
            searchItem.setType(type);
            switch (type) {
                case 0:
                    //双人
                    searchItem.setSuid(obj.optLong("chatid"));
                    searchItem.setTo(obj.optLong("to"));
                    break;
                case 1:
                    //群组
                    searchItem.setGid(obj.optLong("chatid"));
                    break;
                case 2:
                    //讨论组
                    searchItem.setGid(obj.optLong("chatid"));
                    break;
                default:
                    break;
            }

            // The sender, message ids, body and trim flags are read for every type; only the
            // chat-id target depends on type.
            searchItem.setFrom(obj.optLong("fm"));
            searchItem.setSMsgId2(obj.optLong("s_msgid2"));
            searchItem.setsBaseMsgId(obj.optLong("s_basemsgid"));
            searchItem.setBody(obj.optString("body"));
            searchItem.setStartTrimed(obj.optBoolean("startTrimed"));
            searchItem.setEndTrimed(obj.optBoolean("endTrimed"));
            // Count 1 makes buildMoreResults fill in the single-message fields (body, msgTime,
            // ids) for each item.
            searchItem.setCount(1);

            list.add(searchItem);
        }

        payload.setItems(list);
        response.setPayload(payload);

        return response;
    }

    /**
     * Restores the sentinel total and page 1 so the next loadMoreGlobal call is allowed to request
     * the first page.
     */
    public void resetGlobalPage() {
        globalTotal = Integer.MAX_VALUE;
        globalPage = 1;
    }

    /**
     * Restores the sentinel total and page 1 for the per-chat flow; onActivityStopped calls this.
     */
    public void resetDoublePage() {
        doubleTotal = Integer.MAX_VALUE;
        doublePage = 1;
    }

    public int getGlobalPage() {
        return globalPage;
    }

    public int getDoubleTotal() {
        return doubleTotal;
    }

    /**
     * Integer division plus one: total 29 gives 29 / 15 + 1 = 2, and total 30 gives 30 / 15 + 1 =
     * 3.
     */
    public int getGlobalPageCount() {
        return globalTotal / 15 + 1;
    }

    /**
     * After a successful response globalPage has already been incremented, so this returns the
     * next page to request, not the one just shown.
     */
    public int getCurrentPage() {
        return globalPage;
    }

    /**
     * Reads the field once into a local so the null check and the cancel use the same URL even if
     * the listener clears the field between them.
     */
    public void cancelPendingRequest() {
        String pendingRequestUrl = this.pendingRequestUrl;
        if (pendingRequestUrl != null) {
            HttpClientMgr.getInstance().cancel(pendingRequestUrl);
            this.pendingRequestUrl = null;
        }
    }

    /**
     * Builds the preview block: a divider row at key 41502, then up to three result rows at 41503
     * to 41505. An end row with a load-more marker is added at 43002 only when the total exceeds
     * the rows shown. For example, total 5 with 3 items gives rows 41503 to 41505 and resultCount
     * 5 - 3 = 2, so the end row is added; total 2 gives two rows, resultCount 0 and no end row.
     */
    SparseArray<HashMap<String, String>> buildGlobalResults(String query, SearchPayload payload) {
        LogUtil.i("RoamMsgSearchLogic", "getGlobalSparseArray::适配结果");
        int total = payload.getTotal();
        int resultCount = total;
        int searchCount = 0;
        final SparseArray<HashMap<String, String>> map = new SparseArray<HashMap<String, String>>();
        List<SearchItem> searchItems = payload.getItems();
        HashMap<String, String> map1 = new HashMap<String, String>();
        map1.put("match_TYPE", "type_roam_msg_divide_begin");
        map.put(41502, map1);
        HashMap<String, String> map2;
        int temSize = searchItems == null ? 0 : searchItems.size();
        // at most three items, keyed right after the divider at 41502
        int key = 41503;
        // Stops at three rows, at the reported total, or at the number of parsed items, whichever
        // comes first; resultCount and key move with each row.
        for (int index = 0; searchCount < 3 && index < total && index < temSize; ++index, ++searchCount, --resultCount, ++key) {
            SearchItem item = searchItems.get(index);
            map2 = new HashMap<String, String>();
            int count = item.getCount();
            map2.put("count", String.valueOf(count));
            // Only single-message items carry body, ids and time; items with any other count get
            // just the count plus the chat identity below.
            if (count == 1) {
                //单条
                if (item.getType() == 0) {
                    //双人
                    map2.put("to", String.valueOf(item.getTo()));
                    map2.put("from", String.valueOf(item.getFrom()));
                }
                map2.put("body", String.valueOf(item.getBody()));
                map2.put("startTrimed", String.valueOf(item.isStartTrimed()));
                map2.put("endTrimed", String.valueOf(item.isEndTrimed()));
                long basemsgId = item.getsBaseMsgId();
                // msgTime is the base message id shifted right by 20 bits; for example 1048576000
                // >> 20 = 1000.
                map2.put("msgTime", String.valueOf(basemsgId >> 20));
                map2.put("s_msgid2", String.valueOf(item.getSMsgId2()));
                map2.put("s_basemsgid", String.valueOf(basemsgId));
            }
            switch (item.getType()) {
                case 0:
                    //双人
                    map2.put("type", String.valueOf(0));
                    // When the response gave no chat id, the other party is chosen: if the current
                    // user sent the message the recipient is used, otherwise the sender. For
                    // example, from = current uid 100 and to = 200 gives suid 200.
                    long suid = item.getSuid();
                    if (suid == 0) {
                        if (item.getFrom() == AccountManager.getInstance().getCurrentUid()) {
                            suid = item.getTo();
                        } else {
                            suid = item.getFrom();
                        }
                    }
                    map2.put("suid", String.valueOf(suid));

                    // Looks in the friend list first, then in FriendCache; if neither has the
                    // contact, the row has no name or head keys.
                    Contact contact = ContactManager.getInstance().getFriendById(suid);
                    if(contact == null){
                        contact = FriendCache.getInstance().get(suid);
                    }

                    if(contact != null) {
                        map2.put("name", contact.getShowName());
                        map2.put("head", contact.getHeadUrl());
                    } else {
                        LogUtil.i("RoamMsgSearchLogic", "getGlobalSparseArray::搜到的不存在的好友 suid->" + suid);
                    }

                    break;
                case 1:
                    //群组
                    map2.put("type", String.valueOf(1));
                    final long gid = item.getGid();
                    map2.put("gid", String.valueOf(gid));
                    // A known group fills head, name and corpId; an unknown group is requested
                    // from the server and its corp ids are fetched, so this row stays without
                    // them.
                    Group group = GroupManager.getInstance().getGroupById(gid);
                    if (group != null) {
                        map2.put("head", group.getHeadUrl());
                        map2.put("name", group.getDisplayName());
                        map2.put("corpId", String.valueOf(group.corpId));
                    }else {
                        LogUtil.i("RoamMsgSearchLogic", "getGlobalSparseArray::搜到的不存在的群 gid->" + gid);
                        GroupManager.getInstance().sendGetGroupRequest(gid);

                        LongSparseArray gids = new LongSparseArray();
                        gids.put(gid, 0);
                        com.baidu.hi.logic.GroupManager.getInstance().fetchCorpIdsFromNet(
                                new GroupManager.CorpIdsCallback() {
                                    @Override
                                    public void onCorpIdsReceived(LongSparseArray<List<Integer>> corpIdsArray) {
                                        Group group = new Group();
                                        group.gid = gid;
                                        // Takes the first corp id listed for this gid; only a
                                        // non-zero id is posted as UI event 131078 with a Group
                                        // that carries just gid and corpId.
                                        int corpId = corpIdsArray.get(gid).get(0);
                                        if(corpId != 0){
                                            group.corpId = corpId;
                                            UIEvent.getInstance().sendMessage(131078,0,0, group, null);
                                        }
                                    }
                                },
                                gids
                        );
                    }

                    break;
                case 2:
                    //讨论组
                    map2.put("type", String.valueOf(2));
                    long topicId = item.getGid();
                    map2.put("gid", String.valueOf(topicId));
                    // A topic not yet available yields null here, and the row then has only type
                    // and gid.
                    Topic topic = TopicLogic2.getInstance().getTopicOrLoad(topicId);
                    if (topic != null) {
                        map2.put("head", topic.getHeadUrl());
                        map2.put("name", topic.getTopicName());
                        map2.put("now_num", String.valueOf(topic.memberCount));
                    }else {
                        LogUtil.i("RoamMsgSearchLogic", "getGlobalSparseArray::搜到的不存在的讨论组 gid->" + topicId);
                    }
                    break;
                default:
                    break;
            }

            // Every result row carries the query under both "query" and "match_keywords", and
            // match_TYPE marks it as a result row rather than a divider.
            map2.put("query", query);
            map2.put("match_TYPE", "type_roam_msg");
            map2.put("match_keywords", query);

            // Keys start at 41503, so rows sort after the divider at 41502 and before the end row
            // at 43002.
            map.put(key, map2);
        }

        // resultCount is the total minus the rows shown, so a positive value means more results
        // exist than the preview holds.
        if (resultCount > 0) {
            HashMap<String, String> map3 = new HashMap<String, String>();
            map3.put("match_TYPE", "type_roam_msg_divide_end");
            map3.put("match_load_more_type", "roam_msg");

            map.put(43002, map3);
        }

        return map;
    }

    /**
     * Builds one page of rows keyed by absolute position, index + (page - 1) * pageSize, so rows
     * from successive pages get distinct, ordered keys. isGlobal chooses whether group and topic
     * rows show the chat's identity (true) or the sender's (false).
     */
    SparseArray<HashMap<String, String>> buildMoreResults(String query, SearchPayload payload, boolean isGlobal) {
        LogUtil.i("RoamMsgSearchLogic", "getMoreRoamMsgSparseArray::适配结果");
        final SparseArray<HashMap<String, String>> map = new SparseArray<HashMap<String, String>>();
        HashMap<String, String> map2;
        // Page and page size come from the response payload, not from the request, so the keys
        // follow what the server reports.
        int pageSize = payload.getPageSize();
        int page = payload.getPage();
        List<SearchItem> searchItems = payload.getItems();
        int temSize = searchItems == null ? 0 : searchItems.size();
        for (int index = 0; index < temSize; ++index) {
            SearchItem item = searchItems.get(index);
            map2 = new HashMap<String, String>();
            int count = item.getCount();
            map2.put("count", String.valueOf(count));
            if (count == 1) {
                //单条
                if (item.getType() == 0) {
                    //双人
                    map2.put("to", String.valueOf(item.getTo()));
                    map2.put("from", String.valueOf(item.getFrom()));
                }
                map2.put("body", String.valueOf(item.getBody()));
                map2.put("startTrimed", String.valueOf(item.isStartTrimed()));
                map2.put("endTrimed", String.valueOf(item.isEndTrimed()));
                long basemsgId = item.getsBaseMsgId();
                map2.put("msgTime", String.valueOf(basemsgId >> 20));
                map2.put("s_msgid2", String.valueOf(item.getSMsgId2()));
                map2.put("s_basemsgid", String.valueOf(basemsgId));

            }
            switch (item.getType()) {
                case 0:
                    //双人
                    map2.put("type", String.valueOf(0));
                    // Unlike buildGlobalResults, a zero chat id is kept as-is with no fallback to
                    // the other party.
                    long suid = item.getSuid();
                    map2.put("suid", String.valueOf(suid));
                    // When the current user sent the message, name and avatar come from the
                    // current user. Otherwise the cached contact is used, and a missing one is
                    // requested, so this row has no name or head until a later build.
                    if(AccountManager.getInstance().getCurrentUser() != null && item.getFrom() == AccountManager.getInstance().getCurrentUid()){
                        map2.put("name", AccountManager.getInstance().getCurrentUser().getDisplayName());
                        map2.put("head", AccountManager.getInstance().getCurrentUser().avatar);
                    }else{
                        Contact contact = ContactManager.getInstance().getCachedContact(suid);
                        if (contact == null) {
                            ContactManager.getInstance().requestContact(suid);
                        }
                        if (contact != null) {
                            map2.put("name", contact.getShowName());
                            map2.put("head", contact.getHeadUrl());
                        } else {
                            LogUtil.i("RoamMsgSearchLogic", "getMoreRoamMsgSparseArray::搜到的不存在的好友 double suid->" + suid);
                        }
                    }
                    break;
                case 1:
                    //群组
                    final long gid = item.getGid();
                    // Global mode shows the group's own identity; per-chat mode shows who sent the
                    // message under from, fromName and fromHead.
                    if (isGlobal) {
                        map2.put("gid", String.valueOf(gid));
                        map2.put("type", String.valueOf(1));
                        Group group = GroupManager.getInstance().getGroupById(gid);
                        if (group != null) {
                            map2.put("head", group.getHeadUrl());
                            map2.put("name", group.getDisplayName());
                            map2.put("corpId", String.valueOf(group.corpId));
                        }else {
                            LogUtil.i("RoamMsgSearchLogic", "getMoreRoamMsgSparseArray::搜到的不存在的群 gid->" + gid);
                            GroupManager.getInstance().sendGetGroupRequest(gid);
                            LongSparseArray gids = new LongSparseArray();
                            gids.put(gid, 0);
                            com.baidu.hi.logic.GroupManager.getInstance().fetchCorpIdsFromNet(
                                    new GroupManager.CorpIdsCallback() {
                                        @Override
                                        public void onCorpIdsReceived(LongSparseArray<List<Integer>> corpIdsArray) {
                                            Group group = new Group();
                                            group.gid = gid;
                                            // Uses the first corp id for this gid; a zero id posts
                                            // nothing.
                                            int corpId = corpIdsArray.get(gid).get(0);
                                            if(corpId != 0){
                                                group.corpId = corpId;
                                                UIEvent.getInstance().sendMessage(131078,0,0, group, null);
                                            }
                                        }
                                    },
                                    gids
                            );
                        }
                    } else {
                        map2.put("gid", String.valueOf(gid));
                        map2.put("type", String.valueOf(1));
                        long from = item.getFrom();
                        map2.put("from", String.valueOf(from));
                        // The same sender lookup as the two-person case, but stored under fromName
                        // and fromHead so the group's identity and the sender's can be told apart.
                        if(AccountManager.getInstance().getCurrentUser() != null && item.getFrom() == AccountManager.getInstance().getCurrentUid()){
                            map2.put("fromName", AccountManager.getInstance().getCurrentUser().getDisplayName());
                            map2.put("fromHead", AccountManager.getInstance().getCurrentUser().avatar);
                        }else{
                            Contact contact = ContactManager.getInstance().getCachedContact(from);
                            if (contact == null) {
                                ContactManager.getInstance().requestContact(from);
                            }
                            if (contact != null) {
                                map2.put("fromName", contact.getShowName());
                                map2.put("fromHead", contact.getHeadUrl());
                            } else {
                                LogUtil.i("RoamMsgSearchLogic", "getMoreRoamMsgSparseArray::搜到的不存在的好友 group fromId->" + from);
                            }
                        }
                    }
                    break;
                case 2:
                    //讨论组
                    long topicId = item.getGid();
                    // Mirrors the group case: global mode shows the topic's name, head and member
                    // count, and per-chat mode shows the sender.
                    if (isGlobal) {
                        map2.put("gid", String.valueOf(topicId));
                        map2.put("type", String.valueOf(2));
                        Topic topic = TopicLogic2.getInstance().getTopicOrLoad(topicId);
                        if (topic != null) {
                            map2.put("head", topic.getHeadUrl());
                            map2.put("name", topic.getTopicName());
                            map2.put("now_num", String.valueOf(topic.memberCount));
                        }else {
                            LogUtil.i("RoamMsgSearchLogic", "getMoreRoamMsgSparseArray::搜到的不存在的讨论组 gid->" + topicId);
                        }
                    } else {
                        map2.put("gid", String.valueOf(topicId));
                        map2.put("type", String.valueOf(2));
                        long from = item.getFrom();
                        map2.put("from", String.valueOf(from));
                        // The current user is checked first; other senders come from the contact
                        // cache, and a missing one is requested for later.
                        if(AccountManager.getInstance().getCurrentUser() != null && item.getFrom() == AccountManager.getInstance().getCurrentUid()){
                            map2.put("fromName", AccountManager.getInstance().getCurrentUser().getDisplayName());
                            map2.put("fromHead", AccountManager.getInstance().getCurrentUser().avatar);
                        }else{
                            Contact contact = ContactManager.getInstance().getCachedContact(from);
                            if (contact == null) {
                                ContactManager.getInstance().requestContact(from);
                            }
                            if (contact != null) {
                                map2.put("fromName", contact.getShowName());
                                map2.put("fromHead", contact.getHeadUrl());
                            } else {
                                LogUtil.i("RoamMsgSearchLogic", "getMoreRoamMsgSparseArray::搜到的不存在的好友 topic fromId->" + from);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

            map2.put("query", query);

            // For example, page 2 with pageSize 15 puts index 0 at key 15, right after the first
            // page's keys 0 to 14.
            map.put(index + (page - 1) * pageSize, map2);
        }

        return map;
    }

    /**
     * Checks connectivity first and reports onNetworkError without queuing anything. TypeSearch is
     * passed in postSearch's page position, with a page size of 15.
     */
    public void searchInChat(String query, int TypeSearch, SearchCallback callback) {
        if (!NetworkUtil2.isConnected()) {
            callback.onNetworkError();
            return;
        }
        // A page size of 15 (not 3) makes the listener build rows with buildMoreResults in global
        // mode.
        postSearch(query, TypeSearch, 15, callback, LoginOpt.isEnabled());
    }

    /**
     * Requests globalPage with 15 per page unless that page lies past the last total. For example,
     * total 20 and globalPage 3 give (3 - 1) * 15 = 30 >= 20, so onQueryMissing is called;
     * globalPage 2 gives 15 < 20, so page 2 is requested.
     */
    public void loadMoreGlobal(String query, SearchCallback callback) {
        if (NetworkUtil2.isConnected()) {
            // Before any response, globalTotal is MAX_VALUE, so this check passes for the first
            // page.
            if ((globalPage - 1) * 15 >= globalTotal) {
                LogUtil.i("RoamMsgSearchLogic", "searchGlobalConversation::如果请求的page不存在 则不发送请求");
                callback.onQueryMissing(query);
                return;
            }
            LogUtil.i("RoamMsgSearchLogic", "searchGlobalConversation::如果请求的page不存在 则不发送请求");
            postSearch(query, globalPage, 15, callback, LoginOpt.isEnabled());

        } else {
            callback.onNetworkError();
        }
    }

    /**
     * Same guard as loadMoreGlobal, but an exhausted or zero total reports onEmpty. The request is
     * sent directly on the caller's thread, not through TaskExecutor.
     */
    public void loadMoreDouble(final String userId, final String queryKey, final SearchCallback callback, final int type, long keepalive) {
        if (NetworkUtil2.isConnected()) {
            if((doublePage - 1) * 15 >= doubleTotal){
                callback.onEmpty(queryKey);
                return;
            }
            requestDoubleSearch(userId, queryKey, doublePage, callback, type, keepalive, LoginOpt.isEnabled());
        } else {
            callback.onNetworkError();
        }
    }

    /**
     * Holds the instance lock while checking connectivity, building the URL and handing the
     * request to HttpClientMgr, so concurrent calls register one at a time. The lock is released
     * once the request is sent, not when its response arrives.
     */
    public void requestGlobalSearch(final String query, final int page, final int pageSize,
                                    final SearchCallback callback, final boolean isLocal) {
        synchronized (this) {
            // Connectivity is checked again here because this normally runs later on the executor
            // thread.
            if (!NetworkUtil2.isConnected()) {
                callback.onNetworkError();
                return;
            }

            SearchUrlBuilder builder = new SearchUrlBuilder();
            // Global mode sorts by count and asks for single-message bodies; no type parameter is
            // appended, so items carry their own type in the response.
            builder.appendQuery(query).appendMode("global").appendFragSize(14).appendPage(page).appendPageSize(pageSize).appendSort("count").appendSingleBody("yes");

            final String url = builder.toString();
            MessageListener listener = new MessageListener() {
                @Override
                public void fail(int arg0, String arg1) {
                    callback.onSearchError();
                    // Clears the pending URL so a later cancelPendingRequest does not cancel a
                    // request that has already finished.
                    pendingRequestUrl = null;
                }

                @Override
                public void receive(String value) {
                    LogUtil.i("RoamMsgSearchLogic", "searchGlobalConversation::返回结果->" + value);
                    // Uses parseSearchJson because global items carry their own type and count,
                    // unlike per-chat items.
                    SearchResponse response = parseSearchJson(value);
                    if (response != null) {
                        switch (response.getCode()) {
                            case 0:

                                SearchPayload payload = response.getPayload();
                                if (payload != null && payload.getCode() == 0) {

                                        int total = payload.getTotal();
                                        // Stored before the zero check, so an empty result makes
                                        // the next loadMoreGlobal report onQueryMissing.
                                        globalTotal = total;
                                        if (total > 0) {
                                            globalPage++;
                                            // A page size of 3 selects the preview layout with
                                            // dividers; any other size selects the paged layout
                                            // keyed by absolute position.
                                            if(pageSize == 3){
                                                SparseArray<HashMap<String, String>> sparseArray = buildGlobalResults(query, payload);
                                                if (sparseArray != null) {
                                                    callback.onResult(query, sparseArray);
                                                }
                                            }else{
                                                SparseArray<HashMap<String, String>> sparseArray = buildMoreResults(query, payload, true);
                                                if (sparseArray != null) {
                                                    callback.onResult(query, sparseArray);
                                                }
                                            }
                                        } else {
                                            callback.onEmpty(query);
                                        }
                                } else {
                                    callback.onSearchError();
                                }

                                break;
                            default:
                                callback.onSearchError();
                                dealSearchError(response.getCode());
                                break;
                        }
                    }
                    // Cleared after any body arrives, including an unparsable one that produced no
                    // callback.
                    pendingRequestUrl = null;
                }
            };

            LogUtil.i("RoamMsgSearchLogic", "searchGlobalConversation::reqUrl->" + url);
            LogUtil.i("RoamMsgSearchLogic", "searchGlobalConversation::queryKey->" + query);
            // Set before sending so a cancel issued right after this call can find the request.
            pendingRequestUrl = url;
            HttpClientMgr.getInstance().get(url, (Map<String, String>) null, (HttpHeader[]) null, (BaseCallback) listener);
        }
    }

    /**
     * Only logs a message chosen by code; it changes no state and calls no callback, and codes
     * without a case fall to the default log line.
     */
    void dealSearchError(int code) {
        LogUtil.i("RoamMsgSearchLogic", "dealSearchError::出错::code->" + code);
        switch (code) {
            case 18000:
                LogUtil.i("RoamMsgSearchLogic", "dealSearchError::BDUSS错误");
                break;

            case 18001:
                LogUtil.i("RoamMsgSearchLogic", "dealSearchError::没有查询权限");
                break;

            case 18002:
                LogUtil.i("RoamMsgSearchLogic", "dealSearchError::参数错误");
                break;

            case 18010:
                LogUtil.i("RoamMsgSearchLogic", "dealSearchError::设备绑定认证失败");
                break;

            case 18011:
                LogUtil.i("RoamMsgSearchLogic", "dealSearchError::设备绑定认证失败");
                break;

            case 18050:
                LogUtil.i("RoamMsgSearchLogic", "dealSearchError::服务器错误");
                break;

            case 18100:
                LogUtil.i("RoamMsgSearchLogic", "dealSearchError::未知错误");
                break;

            default:
                LogUtil.i("RoamMsgSearchLogic", "dealSearchError::其他错误");
                break;
        }
    }

    /**
     * Same envelope as parseGlobalResponse, but each item's type and count come from the item
     * itself. Message ids are read from a nested "messageId" object only when count is 1. Invalid
     * JSON prints the stack trace and returns null.
     */
    SearchResponse parseSearchJson(String value) {
        LogUtil.i("RoamMsgSearchLogic", "globalMsgSearchJsonParser::解析结果");
        SearchResponse response = null;
        if (!TextUtils.isEmpty(value)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                response = new SearchResponse();
                response.setCode(jsonObject.optInt("code"));
                response.setMessage(jsonObject.optString("message"));
                response.setQuery(jsonObject.optString("query"));

                JSONObject data = jsonObject.optJSONObject("data");
                if (data == null) {
                    return response;
                }

                JSONObject msgObj = data.optJSONObject("msg");
                SearchPayload payload = new SearchPayload();
                payload.setCode(msgObj.optInt("code"));
                payload.setMessage(msgObj.optString("message"));
                payload.setPage(msgObj.optInt("page"));
                payload.setPageSize(msgObj.optInt("pageSize"));
                payload.setQTime(msgObj.optLong("qTime"));
                payload.setElapsedTime(msgObj.optLong("elapsedTime"));
                payload.setTotal(msgObj.optInt("total"));

                JSONArray items = msgObj.optJSONArray("items");
                if (items == null) {
                    response.setPayload(payload);
                    return response;
                }

                List<SearchItem> list = new ArrayList<SearchItem>();
                SearchItem searchItem;
                // As in parseGlobalResponse, the first entry that is not an object ends the loop.
                for (int j = 0; j < items.length(); j++) {
                    JSONObject obj = items.optJSONObject(j);
                    if (obj == null) {
                        break;
                    }

                    searchItem = new SearchItem();
                    searchItem.setType(obj.optInt("type"));
                    switch (searchItem.getType()) {
                        case 0:
                            //双人
                            searchItem.setSuid(obj.optLong("chatid"));
                            break;
                        case 1:
                            //群组
                            searchItem.setGid(obj.optLong("chatid"));
                            break;
                        case 2:
                            //讨论组
                            searchItem.setGid(obj.optLong("chatid"));
                            break;
                        default:
                            break;
                    }

                    int count = obj.optInt("count");
                    searchItem.setCount(count);
                    // Items with any other count keep zero ids and no body, and buildGlobalResults
                    // and buildMoreResults then add only count and chat identity.
                    if (count == 1) {
                        JSONObject subObj = obj.optJSONObject("messageId");
                        searchItem.setSMsgId2(subObj.optLong("s_msgid2"));
                        searchItem.setsBaseMsgId(subObj.optLong("s_basemsgid"));
                        if (searchItem.getType() == 0) {
                            searchItem.setTo(subObj.optLong("to"));
                            searchItem.setFrom(subObj.optLong("fm"));
                        } else {
                            // For group and topic items the chat id is set again as gid, the same
                            // value the switch above already stored.
                            searchItem.setGid(obj.optLong("chatid"));
                        }
                        searchItem.setBody(obj.optString("body"));
                        searchItem.setStartTrimed(obj.optBoolean("startTrimed"));
                        searchItem.setEndTrimed(obj.optBoolean("endTrimed"));
                    }

                    // The top-level fm is applied last, so for single two-person items it replaces
                    // the sender read from messageId.
                    searchItem.setFrom(obj.optLong("fm"));

                    list.add(searchItem);
                }
                payload.setItems(list);
                response.setPayload(payload);
            }
        }
        return response;
    }

    /**
     * Resets only the per-chat paging, so the next loadMoreDouble starts again at page 1 while the
     * global counters stay as they are.
     */
    public void onActivityStopped(Activity activity) {
        resetDoublePage();
    }

    /**
     * Maps search item types 0, 1 and 2 to 1, 2 and 6; any other value is returned unchanged.
     */
    public int switchType(int type) {
        switch (type) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 6;
            default:
                return type;
        }
    }

    /**
     * Appends parameters to a fixed base that ends in "?". appendQuery is the only method that
     * adds no leading "&", so it should be called first. The optional appenders skip empty
     * strings, and appendFrom skips non-positive values.
     */
    private class SearchUrlBuilder {
        private final StringBuilder urlBuilder = new StringBuilder();

        SearchUrlBuilder() {
            urlBuilder.append("https://search.im.example/search/message?");
        }

        SearchUrlBuilder appendFragSize(int fragSize) {
            urlBuilder.append("&").append("hl.fragsize=").append(fragSize);
            return this;
        }

        SearchUrlBuilder appendPage(int page) {
            urlBuilder.append("&").append("page=").append(page);
            return this;
        }

        SearchUrlBuilder appendPageSize(int pageSize) {
            urlBuilder.append("&").append("pageSize=").append(pageSize);
            return this;
        }

        SearchUrlBuilder appendType(int type) {
            urlBuilder.append("&").append("type=").append(type);
            return this;
        }

        /**
         * keepalive values of zero or below add no from parameter, so the server applies its own
         * default.
         */
        SearchUrlBuilder appendFrom(long from) {
            if(from > 0){
                urlBuilder.append("&").append("from=").append(from);
            }
            return this;
        }

        SearchUrlBuilder appendSingleBody(String singleBody) {
            if (!TextUtils.isEmpty(singleBody)) {
                urlBuilder.append("&").append("singleBody=").append(singleBody);
            }
            return this;
        }

        /**
         * URL-encodes the query as UTF-8; if encoding throws, nothing is appended and the URL has
         * no q parameter.
         */
        SearchUrlBuilder appendQuery(String query) {
            if (!TextUtils.isEmpty(query)) {
                try {
                    urlBuilder.append("q=").append(URLEncoder.encode(query, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        SearchUrlBuilder appendMode(String mode) {
            if (!TextUtils.isEmpty(mode)) {
                urlBuilder.append("&").append("mode=").append(mode);
            }
            return this;
        }

        SearchUrlBuilder appendSort(String sort) {
            if (!TextUtils.isEmpty(sort)) {
                urlBuilder.append("&").append("sort=").append(sort);
            }
            return this;
        }

        @Override
        public String toString() {
            return urlBuilder.toString();
        }
    }

    /**
     * onResult receives rows keyed as described in buildGlobalResults or buildMoreResults. onEmpty
     * means a zero total or exhausted per-chat paging, and onQueryMissing means exhausted global
     * paging. onNetworkError means no connection; onSearchError covers HTTP failure and non-zero
     * response or payload codes.
     */
    public interface SearchCallback {
        void onResult(String query, SparseArray<HashMap<String, String>> data);

        void onEmpty(String query);

        void onQueryMissing(String query);

        void onNetworkError();

        void onSearchError();
    }
}
