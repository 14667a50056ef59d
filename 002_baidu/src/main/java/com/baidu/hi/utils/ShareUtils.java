/*
 * Helpers for sharing into the app's web share page. They build signed share URLs and query
 * strings, resolve display names for chosen conversations, and launch HiAppActivity_ with the URL
 * in the "hi_app_url" extra. openHiApp hands a fresh timestamp to buildShareUrl. Both
 * buildShareUrl and shareWebPage strip the query part from a URL supplied by SdUrlManager and
 * append one made by buildQueryString. buildChooseList turns a type-to-ids map into name entries
 * through getForwardName.
 */
package com.baidu.hi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.hi.HiApplication;
import com.baidu.hi.codec.Base64Codec2;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.entity.ChatGroup;
import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.logic.ContactLogic2;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.PublicAccountLogic;
import com.baidu.hi.logic.SdUrlManager;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.report.ShareReport;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity_;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShareUtils {
    /**
     * 获取转发名称
     *
     * @param type 会话类型
     * @param id   会话id
     * @return 转发名称
     */
    public static String getForwardName(final int type, final Long id) {
        // Type 2 resolves a group, type 6 a topic and type 7 a public account, and any other type
        // is looked up as a friend. An id that nothing matches yields an empty string.
        StringBuilder sb = new StringBuilder();
        switch (type) {
            case 2:
                Group group = GroupManager.getInstance().getGroup(id);
                if (group != null) {
                    if (sb.length() > 0) {
                        sb.append(HiApplication.context.getString(R.string.forward_name_comma));
                    }
                    sb.append(group.getDisplayName());
                } else {
                    // Used only when the group manager has no entry for the id; an empty list
                    // leaves the name empty.
                    List<ChatGroup> list = ContactLogic2.getInstance().queryGroups(id, 2);
                    if (list.size() > 0) {
                        ChatGroup cg = list.get(0);
                        if (sb.length() > 0) {
                            sb.append(HiApplication.context.getString(R.string.forward_name_comma));
                        }
                        sb.append(cg.getGroupName());
                    }
                }
                break;
            case 6:
                Topic topic = TopicManager.getInstance().findTopic(id);
                if (topic != null) {
                    if (sb.length() > 0) {
                        sb.append(HiApplication.context.getString(R.string.forward_name_comma));
                    }
                    sb.append(topic.getTopicName());
                }
                break;
            case 7:
                PublicAccount publicAccount = PublicAccountLogic.getInstance().getPublicAccount(id);
                if (publicAccount != null) {
                    if (sb.length() > 0) {
                        sb.append(HiApplication.context.getString(R.string.forward_name_comma));
                    }
                    sb.append(publicAccount.getShowName());
                }
                break;
            default:
                FriendInfo friendInfo = ContactManager.getInstance().findFriend(id);
                if (friendInfo != null) {
                    if (sb.length() > 0) {
                        sb.append(HiApplication.context.getString(R.string.forward_name_comma));
                    }
                    sb.append(friendInfo.getShowName());
                }
                break;
        }
        return sb.toString();
    }

    /**
     * 从后往前依次关闭传入的activity
     */
    public static void finishActivities(Activity[] arrAty) {
        // Walks from the last element down to index 0, so the activity at the end of the array
        // finishes first; an empty array does nothing.
        int iStk = arrAty.length - 1;
        while (iStk >= 0) {
            arrAty[iStk].finish();
            iStk--;
        }
    }

    /**
     * 打开hi应用
     *
     * @param fids    分享选择的fids
     * @param gids    分享选择的gids
     * @param sender  发送者账户，可为null
     */
    public static void openHiApp(Context context, String fids, String gids, String sender) {
        Intent appIntent = new Intent(context, HiAppActivity_.class);
        // The current time in milliseconds, as a decimal string, becomes both the t parameter and
        // the timestamp that buildShareUrl signs with.
        appIntent.putExtra("hi_app_url", buildShareUrl(fids, gids, System.currentTimeMillis() + "", sender));
        appIntent.putExtra("type", 0);
        context.startActivity(appIntent);
    }

    /**
     * 分享网页链接
     */
    public static void shareWebPage(final Context context, final String title, final String picUrl, final String tarUrl) {
        // The share is reported before the page opens, and BusinessReport records it again after
        // the activity has been started.
        ReportManager.getInstance().addReport(new ShareReport(ShareReport.TYPE.WEB, tarUrl));
        Intent appIntent = new Intent(context, HiAppActivity_.class);
        Map<String, String> map = new HashMap<>();
        map.put("title", title);
        map.put("imgUrl", picUrl);
        map.put("url", tarUrl);

        // The configured URL supplies only its part before "?" and its corpId parameter; its other
        // query parameters are dropped. For example "base?corpId=5&k=1" adds corpId=5 to the map
        // and is cut to "base" before the new query string is appended.
        String dynamicUrl = SdUrlManager.getInstance().getCcurl();
        String url = dynamicUrl;
        if (dynamicUrl != null) {
            Uri theuri = Uri.parse(dynamicUrl);
            String corpid = theuri.getQueryParameter("corpId");
            if (corpid != null) {
                map.put("corpId", corpid);
            }

            int num = dynamicUrl.indexOf("?");
            // The test is num > 0, so a URL that begins with "?" is kept whole.
            url = num > 0 ? dynamicUrl.substring(0, num) : dynamicUrl;
        }

        url += buildQueryString(map);
        appIntent.putExtra("hi_app_url", url);
        appIntent.putExtra("type", 0);
        context.startActivity(appIntent);
        BusinessReport.reportEvent(2, tarUrl);
    }

    /**
     * 创建请求的链接
     *
     * @param fids   选中的anothers的fid
     * @param gids   选中的anothers的gid
     * @param time   分享的时间戳
     * @param sender 发送者账户，可为null
     * @return 请求链接
     */
    public static String buildShareUrl(final String fids, final String gids, final String time, final String sender) {
        final Map<String, String> queryMap = new HashMap<>();
        // 签名的密钥由时间戳和当前账户imid拼成
        final String s = time + AccountManager2.getInstance().getCurrentAccount().imid;
        String ss = "";
        try {
            String sv = null;
            if (sender != null) {
                // The signed text lists fid, gid, the optional sender and t in a fixed order,
                // unlike the query string, whose order follows the HashMap.
                sv = String.format("fid=%s&gid=%s&sender=%s&t=%s", fids, gids, sender, time);
            } else {
                sv = String.format("fid=%s&gid=%s&t=%s", fids, gids, time);
            }
            // ss holds the plain text first, so if encoding throws, the s parameter carries the
            // unencoded string.
            ss = sv;
            ss = Base64Codec2.encode(sv, s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        queryMap.put("t", time);
        queryMap.put("fid", fids);
        queryMap.put("gid", gids);
        // A null fids or gids is left out of the query by buildQueryString, while String.format
        // writes it into the signed text as "null".
        queryMap.put("s", ss);
        if (sender != null) {
            queryMap.put("sender", sender);
        }

        String sendurl = SdUrlManager.getInstance().getSdurl();
        if (sendurl != null) {
            int num = sendurl.indexOf("?");
            // Same strip as in shareWebPage: everything from the first "?" on is removed before
            // new parameters are added.
            sendurl = num > 0 ? sendurl.substring(0, num) : sendurl;
        }

        sendurl += buildQueryString(queryMap);
        LogUtil.d("com.baidu.hi.utils.ShareToOtherPlatformUtil", "请求链接:" + sendurl);
        return sendurl;
    }

    /**
     * 请求字符串
     *
     * @param param 参数表，值为null的项被跳过
     * @return 以"?"开头的查询字符串
     */
    public static String buildQueryString(Map<String, String> param) {
        // Each entry whose value is not null adds key=value&, with both parts encoded by the
        // platform-default URLEncoder.encode overload. The last character is then cut off.
        StringBuilder srcStringBuilder = new StringBuilder("?");
        Set<String> keys = param.keySet();
        // The order of parameters follows the map's key set, so with a HashMap it is not fixed.
        for (String key : keys) {
            if (param.get(key) != null) {
                String encodedKey = URLEncoder.encode(key);
                srcStringBuilder.append(encodedKey).append("=");
                srcStringBuilder.append(URLEncoder.encode(param.get(key))).append("&");
            }
        }
        // With {a=1} the builder holds "?a=1&" and becomes "?a=1". With an empty map, or only null
        // values, the cut removes the "?" itself and the result is empty.
        if (srcStringBuilder.length() > 0) {
            srcStringBuilder = new StringBuilder(srcStringBuilder.substring(0, srcStringBuilder.length() - 1));
        }
        return srcStringBuilder.toString();
    }

    /**
     * 构建分享的列表
     * @param shareMap 会话类型到会话id列表的映射
     * @return 分享列表，shareMap为null或含未知类型时返回null
     */
    public static List<Map<String, Object>> buildChooseList(Map<Integer, List<Long>> shareMap) {
        // Each id in a list of a known type adds one entry holding chooseId, chooseName from
        // getForwardName and chooseType as a text label. Null or empty lists are skipped.
        List<Map<String, Object>> chooseList = new ArrayList<>();
        if (shareMap != null) {
            for (Map.Entry<Integer, List<Long>> choose : shareMap.entrySet()) {
                Integer chooseType = choose.getKey();
                if (choose.getValue() != null && choose.getValue().size() > 0) {
                    for (Long chooseId : choose.getValue()) {
                        String authenticateType = null;
                        switch (chooseType) {
                            case 1:
                                authenticateType = "person";
                                break;
                            case 2:
                                authenticateType = "group";
                                break;
                            case 7:
                                authenticateType = "service";
                                break;
                            case 6:
                                authenticateType = "topic";
                                break;
                            default:
                                // An unknown type returns null at once and discards entries
                                // already collected for other types. A type whose list is empty
                                // never reaches this switch, so it does not trigger this.
                                return null;
                        }
                        Map<String, Object> map = new HashMap<>();
                        map.put("chooseId", chooseId);
                        map.put("chooseName", ShareUtils.getForwardName(chooseType, chooseId));
                        map.put("chooseType", authenticateType);
                        chooseList.add(map);
                    }
                }
            }
        } else {
            return null;
        }

        return chooseList;
    }
}
