/*
 * Lets a web page, through bridge calls on the module named by the pair "service" and "hi", open
 * the chat or profile page of a person, group, mail group or public account, and run a pinyin
 * search over a list of people. detail and open parse the call data into a HiEntityFastJson and
 * hand it, with the current Activity, to hiDetail or hiOpen. They answer "1" when a page was
 * started or queued and "0" otherwise. Both routers resolve a person in the same order: own
 * account, positive im id, bdid with a delayed retry after a remote search, then userId through a
 * background lookup in jumpToChatWithUserId. pinyinSearch hands the matching to GroupAppManager
 * and reshapes its result into JSON.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.R;
import com.baidu.hi.activities.Chat;
import com.baidu.hi.activities.FriendData;
import com.baidu.hi.activities.GroupInfo;
import com.baidu.hi.activities.PublicAccountDetail;
import com.baidu.hi.activities.SelfData;
import com.baidu.hi.activities.TopicData;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.entity.ChatBaseData;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.entity.UserId;
import com.baidu.hi.group.app.GroupAppManager;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.PublicAccountLogic;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.webapp.core.webview.presenters.HiEntityFastJson;
import com.baidu.hi.webapp.utils.BridgeCallHelper;
import com.baidu.hi.webapp.utils.HiModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 跳转插件类
 */

public class ServiceHiModule extends HiModule {
    private static final String TAG = "ServiceHiModule";

    @Override
    public String[] getMultiModule() {
        return new String[]{"service", "hi"};
    }

    /**
     * 打开个人、群组、邮件群或员工详情
     * @param map
     *          id: im id
     *          type：1:Friend个人, 2：Group群组, 3:Topic邮件群组, 4:Eapp员工
     *          bdid：个人的bdid
     */
    @JSBridgeMethod
    public void detail(JBMap map) {
        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(map);
        HiEntityFastJson bridgeEntity;
        try {
            // Any exception lands in the catch and is answered with "data fail" instead of a
            // result. This covers a parse error, a context that is not an Activity in the cast,
            // and errors thrown while routing.
            bridgeEntity = JSON.parseObject(bridgeCallHelper.getDataString(), HiEntityFastJson.class);
            boolean result = hiDetail(bridgeEntity, (Activity) getContext());
            // A success is sent either way. "0" only means that no page could be chosen, for
            // example for an unknown type or a topic id that TopicManager does not hold.
            if (result) {
                bridgeCallHelper.success("1");
            } else {
                bridgeCallHelper.success("0");
            }
        } catch (Exception e) {
            bridgeCallHelper.fail("data fail");
        }
    }

    /**
     * 打开与个人、群组、邮件群或员工的聊天
     * @param map
     *          id: im id
     *          type：1:Friend个人, 2：Group群组, 3:Topic邮件群组, 4:Eapp员工
     *          bdid：个人的bdid
     */
    @JSBridgeMethod
    public void open(JBMap map) {
        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(map);
        HiEntityFastJson bridgeEntity;
        try {
            bridgeEntity = JSON.parseObject(bridgeCallHelper.getDataString(), HiEntityFastJson.class);
            boolean result = hiOpen(bridgeEntity, (Activity) getContext());
            // "0" here also covers a group, topic or followed account that is missing from the
            // local managers, since hiOpen checks all three before opening a chat.
            if (result) {
                bridgeCallHelper.success("1");
            } else {
                bridgeCallHelper.success("0");
            }
        } catch (Exception e) {
            bridgeCallHelper.fail("data fail");
        }
    }

    /**
     * Expects data like {keyword, list:[{name,email}], searchKeys:[...], limit} and answers with
     * an array of {index, result:{key, site:[[positions]]}}. When the data string is empty or does
     * not parse to an object, no callback is made at all.
     */
    @JSBridgeMethod
    public void pinyinSearch(JBMap map) {
        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(map);
        String params = bridgeCallHelper.getDataString();
        if (params != null && params.length() > 0) {
            JSONObject paramsJSON = JSON.parseObject(params);
            if(paramsJSON != null) {
                String keyword = paramsJSON.getString("keyword");
                JSONArray persons = paramsJSON.getJSONArray("list");
                List<String> nameList = null;
                List<String> mailList = null;
                // An empty list leaves nameList and mailList null rather than empty, and they are
                // passed to pinyinMatch that way. The two lists are filled in step, so position i
                // in both refers to the same person.
                if(persons.size() > 0) {
                    nameList = new ArrayList<>();
                    mailList = new ArrayList<>();
                    for(int i = 0; i < persons.size(); ++i) {
                        nameList.add(persons.getJSONObject(i).getString("name"));
                        mailList.add(persons.getJSONObject(i).getString("email"));
                    }
                }
                JSONArray searchKeys = paramsJSON.getJSONArray("searchKeys");
                List<String> searchKeyList = null;
                // searchKeyList likewise stays null when no search keys are given.
                if(searchKeys.size() > 0) {
                    searchKeyList = new ArrayList<>();
                    for(int i = 0; i < searchKeys.size(); ++i) {
                        searchKeyList.add(searchKeys.getString(i));
                    }
                }
               // fastjson's getIntValue yields 0 when "limit" is missing. What 0 means is up to
               // pinyinMatch.
               int maxResultCount = paramsJSON.getIntValue("limit");
                LogUtil.i(TAG, "pinyinSearch: " + keyword + ":" + persons.size() + ":" + (searchKeyList == null ? 0 : searchKeyList.size()) + ":" + maxResultCount);

                Map<Integer, Map<String, String>> matchResult = new HashMap<>();
                // pinyinMatch fills matchResult in place instead of returning it. Each entry is
                // keyed by an Integer and holds the strings "match_fields" and "match_indexs" that
                // are read below.
                GroupAppManager.getInstance().pinyinMatch(keyword, nameList, mailList, searchKeyList, matchResult, maxResultCount);
                LogUtil.i(TAG, "pinyinSearch: matchResult " + matchResult.size());
                if(matchResult.size() > 0) {
                    JSONArray res = new JSONArray();
                    Set<Integer> keys = matchResult.keySet();
                    // The output order follows the HashMap key set, not the order of the input
                    // list.
                    for(Integer index : keys) {
                        JSONObject searchResult = new JSONObject();
                        searchResult.put("index", index);
                        Map<String, String> item = matchResult.get(index);
                        JSONObject result = new JSONObject();
                        result.put("key", item.get("match_fields"));
                        // match_indexs is a dash-separated list of positions. For example, "0-2-3"
                        // becomes the array [0,2,3], which is then wrapped in an outer array,
                        // giving site [[0,2,3]].
                        String [] highPositions = item.get("match_indexs").split("-");
                        JSONArray site = new JSONArray();
                        for(String posStr : highPositions) {
                            site.add(Integer.valueOf(posStr));
                        }
                        JSONArray siteList = new JSONArray();
                        siteList.add(site);
                        result.put("site", siteList);
                        searchResult.put("result", result);
                        res.add(searchResult);
                    }
                    bridgeCallHelper.success(res);
                    LogUtil.i(TAG, "pinyinSearch: res: " + res.toString());
                } else {
                    JSONArray res = new JSONArray();
                    bridgeCallHelper.success(res);
                    LogUtil.i(TAG, "pinyinSearch: res: " + res.toString());
                }
            }
        }
    }

    /**
     * Starts the chat for the target described by bridgeEntity. Returns true when a chat was
     * started or a lookup was queued. Returns false for a null entity, an unknown type, or a
     * target missing from the local managers.
     */
    private boolean hiOpen(final HiEntityFastJson bridgeEntity, final Activity activity) {
        if (bridgeEntity == null) {
            return false;
        }

        switch (bridgeEntity.getType()) {
            // Type 1 means the signed-in user in two cases: the id is positive and equals the
            // current user id, or there is no positive id and the bdid equals the current
            // username. In those cases the own profile (SelfData, info_type 0) is shown instead of
            // a chat.
            case 1: {
                //ourself
                if ((bridgeEntity.getId() == AccountUtil.getInstance().getCurrentUserId() && bridgeEntity.getId() > 0L)
                        || (bridgeEntity.getId() <= 0L && !TextUtils.isEmpty(bridgeEntity.getBdid())
                            && bridgeEntity.getBdid().equals(AccountUtil.getInstance().getUsername()))) {
                    Intent intent = new Intent(activity, SelfData.class);
                    intent.putExtra("info_type", 0);
                    activity.startActivity(intent);
                    return true;
                } else {
                    if (bridgeEntity.getId() > 0) {
                        IntentUtil.startActivity(activity, Chat.class, "chatUserImid", bridgeEntity.getId());
                        return true;
                    } else {
                        // A non-empty bdid always ends the routing inside this block. The userId
                        // branch below is therefore reached only when bdid is empty.
                        if (!TextUtils.isEmpty(bridgeEntity.getBdid())) {
                            Friend friend = FriendManager.getInstance().getFriendByBdid(bridgeEntity.getBdid());
                            if (friend != null) {
                                IntentUtil.startActivity(activity, Chat.class, "chatUserImid", friend.imId);
                                return true;
                            } else {
                                // For a bdid that is not in the local friend list, a remote search
                                // is started and the page gets true at once. One second later the
                                // chat opens only if the search has put the friend into
                                // FriendManager by then; otherwise nothing more happens.
                                FriendManager.getInstance().searchFriendByBdid(bridgeEntity.getBdid(), 1);
                                Toast.makeText(activity, R.string.do_find_friend, Toast.LENGTH_SHORT).show();
                                TaskExecutor.getInstance().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Friend friend = FriendManager.getInstance().getFriendByBdid(bridgeEntity.getBdid());
                                        if (friend != null) {
                                            IntentUtil.startActivity(activity, Chat.class, "chatUserImid", friend.imId);
                                        }
                                    }
                                }, 1000);
                                return true;
                            }
                        }
                        // With no positive id and no bdid, the userId string is resolved on a
                        // background task. true is returned before that lookup finishes, and
                        // whether or not it succeeds.
                        if (!TextUtils.isEmpty(bridgeEntity.getUserId())) {
                            jumpToChatWithUserId(activity, bridgeEntity.getUserId(), 0);
                            return true;
                        }
                    }
                }
                // Reached only when type 1 has no positive id, no bdid and no userId.
                break;
            }

            // Types 2, 3 and 4 open the chat only if the id is already known locally. They pass
            // chat_intent_type 2 for groups, 6 for mail groups and 7 for followed public accounts.
            case 2:
                //draw in groupMgr
                if (GroupManager.getInstance().getGroup(bridgeEntity.getId()) != null) {
                    IntentUtil.startActivityWithType(activity, Chat.class, "chatUserImid", bridgeEntity.getId(), "chat_intent_type", 2);
                    return true;
                }
                break;
            case 3:
                //draw in mailGroup
                if (TopicManager.getInstance().getTopic(bridgeEntity.getId()) != null) {
                    IntentUtil.startActivityWithType(activity, Chat.class, "chatUserImid", bridgeEntity.getId(), "chat_intent_type", 6);
                    return true;
                }
                break;
            case 4:
                //eapp
                PublicAccount account = PublicAccountLogic.getInstance().getFollowedAccountFromCache(bridgeEntity.getId());
                if (account != null) {
                    IntentUtil.startActivityWithType(activity, Chat.class, "chatUserImid", bridgeEntity.getId(), "chat_intent_type", 7);
                    return true;
                }
                break;
            default:
                return false;
        }
        return false;
    }

    /**
     * Resolves a user id string to a chat off the calling thread. from is passed on to
     * getImidByUserId: 0 when called from hiOpen and 1 when called from hiDetail.
     */
    private void jumpToChatWithUserId(final Activity activity, final String toUserId, final int from) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The id is first tried as a followed public account. If one is found, its chat id
                // is taken from ChatBaseData and opened with chat_intent_type 7.
                PublicAccount account = PublicAccountLogic.getInstance().getFollowedAccountFromCache(UserId.longOrZero(toUserId));
                if (account != null) {
                    ChatBaseData cbd = new ChatBaseData(account);
                    IntentUtil.startActivityWithType(activity, Chat.class, "chatUserImid", cbd.chatId, "chat_intent_type", 7);
                } else {
                    // Otherwise the id is mapped to an im id. A result of zero or less ends the
                    // task silently, because the page has already been told true.
                    long userImid = FriendManager.getInstance().getImidByUserId(toUserId, null, from);
                    if (userImid <= 0L) {
                        return;
                    }
                    IntentUtil.startActivity(activity, Chat.class, "chatUserImid", userImid);
                }
            }
        });
    }

    /**
     * Opens the profile page for the target, with the result meaning the same as in hiOpen. Groups
     * and public accounts need no local record here, so types 2 and 4 always return true.
     */
    private boolean hiDetail(final HiEntityFastJson bridgeEntity, final Activity activity) {
        if (bridgeEntity == null) {
            return false;
        }

        switch (bridgeEntity.getType()) {
            case 1: {
                // Same own-account test as in hiOpen. Otherwise a positive id, or a bdid found
                // among cached friends, opens FriendData with info_type 1 and the im id.
                if ((bridgeEntity.getId() == AccountUtil.getInstance().getCurrentUserId() && bridgeEntity.getId() > 0L)
                        || (bridgeEntity.getId() <= 0L && !TextUtils.isEmpty(bridgeEntity.getBdid())
                            && bridgeEntity.getBdid().equals(AccountUtil.getInstance().getUsername()))) {
                    Intent intent = new Intent(activity, SelfData.class);
                    intent.putExtra("info_type", 0);
                    activity.startActivity(intent);
                    return true;
                } else {
                    if (bridgeEntity.getId() > 0) {
                        Intent intent = new Intent();
                        intent.setClass(activity, FriendData.class);
                        intent.putExtra("info_type", 1);
                        intent.putExtra("im_id", bridgeEntity.getId());
                        activity.startActivity(intent);
                        return true;
                    } else {
                        if (!TextUtils.isEmpty(bridgeEntity.getBdid())) {
                            Friend friend = FriendManager.getInstance().getFriendByBdid(bridgeEntity.getBdid());
                            if (friend != null) {
                                Intent intent = new Intent();
                                intent.setClass(activity, FriendData.class);
                                intent.putExtra("info_type", 1);
                                intent.putExtra("im_id", friend.imId);
                                activity.startActivity(intent);
                                return true;
                            } else {
                                // Same search and one-second retry as in hiOpen, except that the
                                // retry opens FriendData. true is returned before the search ends.
                                FriendManager.getInstance().searchFriendByBdid(bridgeEntity.getBdid(), 1);
                                Toast.makeText(activity, R.string.do_find_friend, Toast.LENGTH_SHORT).show();
                                TaskExecutor.getInstance().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Friend friend = FriendManager.getInstance().getFriendByBdid(bridgeEntity.getBdid());
                                        if (friend != null) {
                                            Intent intent = new Intent();
                                            intent.setClass(activity, FriendData.class);
                                            intent.putExtra("info_type", 1);
                                            intent.putExtra("im_id", friend.imId);
                                            activity.startActivity(intent);
                                        }
                                    }
                                }, 1000);
                                return true;
                            }
                        }
                        // The userId fallback goes through the same chat routing as hiOpen, with
                        // from set to 1.
                        if (!TextUtils.isEmpty(bridgeEntity.getUserId())) {
                            jumpToChatWithUserId(activity, bridgeEntity.getUserId(), 1);
                            return true;
                        }
                    }
                }
                break;
            }

            // GroupInfo is started for any id, without checking GroupManager.
            case 2: {
                Intent intent = new Intent(activity, GroupInfo.class);
                intent.putExtra("chat_intent_chatId", bridgeEntity.getId());
                activity.startActivity(intent);
                return true;
            }

            // A mail group profile is shown only for a topic that TopicManager holds.
            case 3:
                if (TopicManager.getInstance().getTopic(bridgeEntity.getId()) != null) {
                    Intent intent = new Intent(activity, TopicData.class);
                    intent.putExtra("im_id", bridgeEntity.getId());
                    activity.startActivity(intent);
                    return true;
                }
                break;

            case 4:
                PublicAccount account = EappManager.getInstance().getPublicAccount(bridgeEntity.getId());
                // When EappManager has no account for the id, a new PublicAccount carrying only
                // that id is sent, so the detail page always opens.
                if (account == null) {
                    account = new PublicAccount();
                    account.setId(bridgeEntity.getId());
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("account", account);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(activity, PublicAccountDetail.class);
                activity.startActivity(intent);
                return true;

            default:
                return false;
        }
        return false;
    }
}
