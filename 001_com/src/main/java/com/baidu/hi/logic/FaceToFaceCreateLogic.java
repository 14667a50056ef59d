/*
 * Runs a face-to-face group flow over HTTP: createTempGroup posts a code, location and avatar hash
 * to open a temporary group, getTempGroupMembers fetches that group's members, joinGroup turns it
 * into a real group or topic, and quitTempGroup leaves it. Each request answers asynchronously
 * through a MessageListener that parses the fastjson "status" field and posts a UIEvent. Status
 * 200 carries data, and any unlisted status falls back to the generic event 16404. The tmpGroupId
 * delivered in the 16390 bundle is the id callers pass to the later three calls. Transport
 * failures only log and send no event.
 */
package com.baidu.hi.logic;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.Constant;
import com.baidu.hi.entity.F2FMembersEntity;
import com.baidu.hi.http.BaseCallback;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils;
import com.baidu.hi.utils.UIEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceToFaceCreateLogic {

    private static final String createTempGroupUrl = Constant.API_BASE_URL + "/f2f-group/tmp-group";
    /**
     * "{tmpGroupId}" is filled in with String.replace before each call. The same path serves GET
     * for the member list and, through quitTempGroupUrl, DELETE for leaving.
     */
    private static final String tempGroupMembersUrl = Constant.API_BASE_URL +
            "/f2f-group/tmp-group/{tmpGroupId}/members";
    private static final String quitTempGroupUrl = Constant.API_BASE_URL +
            "/f2f-group/tmp-group/{tmpGroupId}/members";
    private static final String joinGroupUrl = Constant.API_BASE_URL + "/f2f-group/group";

    /**
     * Lazily created shared instance, returned by getInstance.
     */
    private static volatile FaceToFaceCreateLogic instance = null;

    public static FaceToFaceCreateLogic getInstance() {
        if (instance == null) {
            if (instance == null) {
                instance = new FaceToFaceCreateLogic();
            }
        }
        return instance;
    }

    /**
     * Called from joinGroup's 200 branch with the server's "created" flag. It returns without any
     * event when type is null or empty, or when groupId is 0. For "topic" it posts a bundle
     * holding topic_id: 12354 on a first join, 12403 otherwise. For "group" it posts the id as a
     * long event: 4124 on a first join, 16401 otherwise. Any other type posts nothing.
     */
    void dispatchJoinResult(long groupId, String type, boolean isFirstJoin) {
        if (StringUtils.isNull(type) || groupId == 0) {
            return;
        }
        if (type.equals("topic")) {
            Bundle bundle = new Bundle();
            bundle.putLong("topic_id", groupId);
            if (isFirstJoin) {
                UIEvent.getInstance().sendBundleEvent(12354, bundle);
            } else {
                UIEvent.getInstance().sendBundleEvent(12403, bundle);
            }
        } else if (type.equals("group")) {
            // Group info is requested only when no local copy exists. The join event below is sent
            // in either case.
            if (GroupManager.getInstance().getLocalGroup(groupId) == null) {
                GroupManager.getInstance().requestGroupInfo(groupId);
            }
            if (isFirstJoin) {
                UIEvent.getInstance().sendLongEvent(4124, groupId);
            } else {
                UIEvent.getInstance().sendLongEvent(16401, groupId);
            }
        }
    }

    //定位服务是否开启
    public boolean isLocationEnabled(Context context) {
        // getSystemService may return null, which counts as disabled. Otherwise the result is true
        // when either the GPS or the network provider is on.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    /**
     * Holds the code most recently passed to createTempGroup. Because it is static, every instance
     * sees the same value.
     */
    static String finalCode;

    /**
     * 创建一个临时分组
     * @param code 当前用户输入的code
     * @param lat 当前位置信息中的纬度信息
     * @param lon 当前位置信息中的经度信息
     */
    public void createTempGroup(final String code, double lat, double lon) {
        finalCode = code;
        String gravatarMd5 = AccountManager.getInstance().getCurrentUser().head;
        // Keeps only the part before the first dot, so "abc123.jpg" becomes "abc123". A value
        // without a dot is sent unchanged.
        if (StringUtils.isNotNull(gravatarMd5) && gravatarMd5.contains(".")) {
            gravatarMd5 = gravatarMd5.substring(0, gravatarMd5.indexOf("."));
        }
        JSONObject entity = new JSONObject();
        try {
            entity.put("code", code);
            entity.put("longitude", lon);
            entity.put("latitude", lat);
            entity.put("avatarMd5", gravatarMd5);
        } catch (JSONException e) {
            LogUtil.e("FaceToFaceCreateLogic", "", e);
            e.printStackTrace();
        }
        LogUtil.d("FaceToFaceCreateLogic", "URL -- > " + createTempGroupUrl);
        HttpClientMgr.getInstance().post(createTempGroupUrl, entity, null, new MessageListener() {
            @Override
            public void receive(String result) {
                LogUtil.d("FaceToFaceCreateLogic",
                        "sendCreateTempGroup response: " + result);
                try {
                    // A 200 response sends event 16390 with the server's tmpGroupId and the code
                    // the user typed. A 503 sends 16391, and anything else sends 16404. A missing
                    // status reads as 0 through getIntValue and so gives 16404. Unparseable text
                    // is caught below and logged, with no event.
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                    int statusCode = jsonObject.getIntValue("status");
                    switch (statusCode) {
                        case 200:
                            com.alibaba.fastjson.JSONObject data =
                                    jsonObject.getJSONObject("result");
                            int tmpGroupId = data.getIntValue("tmpGroupId");
                            Bundle bundle = new Bundle();
                            bundle.putString("code", code);
                            bundle.putInt("tmpGroupId", tmpGroupId);
                            UIEvent.getInstance().sendBundleEvent(16390, bundle);
                            break;

                        case 503:
                            UIEvent.getInstance().sendEvent(16391);
                            break;

                        default:
                            UIEvent.getInstance().sendEvent(16404);
                            break;
                    }
                } catch (com.alibaba.fastjson.JSONException e) {
                    LogUtil.e("FaceToFaceCreateLogic", "", e);
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(int errCode, String msg) {
                // No UI event is sent here, so screens waiting on a result get nothing on
                // transport failure.
                LogUtil.e("FaceToFaceCreateLogic", "sendCreateTempGroup fail code --> " + errCode);
            }
        });
    }

    //排序后将自己移动到首位
    void moveSelfToFront(List<F2FMembersEntity> members) {
        // Sorts by F2FMembersEntity's own ordering, then moves the current user to index 0. The
        // loop breaks right after changing the list, so the iterator is not advanced over a
        // modified list. Example: [B, A, Me] sorts to [A, B, Me] and ends as [Me, A, B]. If the
        // user is absent, the order is just the sorted one.
        Collections.sort(members);
        for (F2FMembersEntity member: members) {
            if (member.getUid() == AccountManager.getInstance().getCurrentUid()) {
                members.remove(member);
                members.add(0, member);
                break;
            }
        }
    }

    /**
     * 获取群内人员列表
     * @param tmpGroupId 当前临时分组的GroupId
     */
    public void getTempGroupMembers(int tmpGroupId) {
        String url = tempGroupMembersUrl.replace("{tmpGroupId}", String.valueOf(tmpGroupId));
        HttpClientMgr.getInstance().get(url, (Map) null, (HttpHeader[]) null, (BaseCallback) new MessageListener() {
            @Override
            public void receive(String result) {
                LogUtil.d("FaceToFaceCreateLogic",
                        "sendGetTempGroupMembers response: " + result);
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                    int statusCode = jsonObject.getIntValue("status");
                    switch (statusCode) {
                        case 200:
                            com.alibaba.fastjson.JSONObject data = jsonObject.getJSONObject("result");
                            // groupId stays 0 when the string is absent or empty, or when it is
                            // the literal text "null". This is how the event reports that no real
                            // group exists yet.
                            String groupIdStr = data.getString("groupId");
                            long groupId = 0;
                            if (StringUtils.isNotNull(groupIdStr) && !groupIdStr.equals("null")) {
                                groupId = Long.valueOf(groupIdStr);
                            }
                            String type = data.getString("type");
                            // The "users" array is re-serialized and parsed as a typed list of
                            // F2FMembersEntity.
                            List<F2FMembersEntity> members =
                                    JSON.parseArray(data.getJSONArray("users").toString(),
                                            F2FMembersEntity.class);
                            moveSelfToFront(members);
                            Bundle bundle = new Bundle();
                            bundle.putLong("groupId", groupId);
                            bundle.putString("type", type);
                            bundle.putParcelableArrayList("members", (ArrayList) members);
                            // Event 16392 carries groupId, type and the member list with self
                            // first.
                            UIEvent.getInstance().sendBundleEvent(16392, bundle);
                            break;

                        default:
                            UIEvent.getInstance().sendEvent(16404);
                            break;
                    }
                } catch (com.alibaba.fastjson.JSONException e) {
                    LogUtil.e("FaceToFaceCreateLogic", "", e);
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(int errCode, String msg) {
                LogUtil.e("FaceToFaceCreateLogic",
                        "sendGetTempGroupMembers fail code --> " + errCode);
            }
        });
    }

    /**
     * 退出临时分组
     * @param tmpGroupId 当前临时分组的GroupId
     */
    public void quitTempGroup(int tmpGroupId) {
        String url = quitTempGroupUrl.replace("{tmpGroupId}", String.valueOf(tmpGroupId));
        // A 200 response sends 16393; any other status sends 16404.
        HttpClientMgr.getInstance().delete(url, null, new MessageListener() {
            @Override
            public void receive(String result) {
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                int statusCode = jsonObject.getIntValue("status");
                switch (statusCode) {
                    case 200:
                        UIEvent.getInstance().sendEvent(16393);
                        break;

                    default:
                        UIEvent.getInstance().sendEvent(16404);
                        break;
                }
            }

            @Override
            public void fail(int errCode, String msg) {
                LogUtil.e("FaceToFaceCreateLogic", "sendQuitTempGroup fail code --> " + errCode);
            }
        });
    }

    public boolean isPlaceholderCode(String code) {
        // Returns true when StringUtils.isNull reports the code, or for the two fixed codes "1111"
        // and "1234".
        if (StringUtils.isNull(code) || code.equals("1111") || code.equals("1234")) {
            return true;
        }
        return false;
    }

    /**
     * 由客户端直接加入群聊，需要tmpGroupId以及type信息，type为group时为讨论组，为topic时为话题组
     * @param tmpGroupId 此时的临时GroupId
     * @param type group or topic
     */
    public void joinGroup(int tmpGroupId, final String type) {
        JSONObject entity = new JSONObject();
        try {
            entity.put("tmpGroupId", tmpGroupId);
            entity.put("type", type);
        } catch (JSONException e) {
            LogUtil.e("FaceToFaceCreateLogic", "", e);
            e.printStackTrace();
        }

        // Sends the tmp group id and the requested type with PUT. The response's status 401 maps
        // to event 16402, 402 to 16403, and any other non-200 status to 16404.
        HttpClientMgr.getInstance().put(joinGroupUrl, entity, null, new MessageListener() {
            @Override
            public void receive(String result) {
                LogUtil.d("FaceToFaceCreateLogic", "sendJoinGroup response: " + result);
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                int statusCode = jsonObject.getIntValue("status");
                switch (statusCode) {
                    case 200:
                        com.alibaba.fastjson.JSONObject data =
                                jsonObject.getJSONObject("result");
                        long groupId = data.getLong("groupId");
                        // This local type shadows the parameter, so dispatchJoinResult acts on the
                        // type the server returns, not the one requested.
                        String type = data.getString("type");
                        // The "created" flag becomes isFirstJoin and selects between the
                        // first-join and already-joined events.
                        boolean isFirstJoin = data.getBoolean("created");
                        dispatchJoinResult(groupId, type, isFirstJoin);
                        break;

                    case 401:
                        UIEvent.getInstance().sendEvent(16402);
                        break;

                    case 402:
                        UIEvent.getInstance().sendEvent(16403);
                        break;

                    default:
                        UIEvent.getInstance().sendEvent(16404);
                        break;
                }
            }

            @Override
            public void fail(int errCode, String msg) {
                LogUtil.e("FaceToFaceCreateLogic", "sendJoinGroup fail code --> " + errCode);
            }
        });
    }
}
