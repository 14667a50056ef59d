/*
 * Builds the display text for recalled chat messages and tells whether a body is the fixed recall
 * notice. getRecallMessageText checks for a <msg> element and parses the body with MessageXmlUtil.
 * It takes the text of the first item carrying MSG_TEXT and passes it to replaceAtTags, which
 * rewrites mention tags into readable @[name] form. A body without a <msg> element, or with no
 * MSG_TEXT item, is returned unchanged.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.baidu.hi.entity.ChatMessage;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 撤回消息处理
 */
public class RecallMessageUtils {
    private static final String TAG = "RecallMessageUtils";

    /**
     * 替换文本消息中的at标签
     * @param text 文本消息
     * @param chatMessage 聊天消息
     */
    private static CharSequence replaceAtTags (CharSequence text, ChatMessage chatMessage) {
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        // 查找所有的at匹配项
        Matcher matcher = MentionSpanUtils.spanPattern.matcher(text);
        // groupCount comes from the pattern, so each match is checked group by group; a group that
        // took no part in the match has start -1 and is skipped.
        int groupCount = matcher.groupCount();
        int tempStart = 0;
        while (matcher.find()) {
            for (int i = 1; i <= groupCount; i++) {
                // 纠错处理
                if (matcher.start(i) <= -1) {
                    continue;
                }
                int start = matcher.start(i);
                int end = matcher.end(i);
                String target = matcher.group(i);
                if (TextUtils.isEmpty(target)) {
                    continue;
                }
                // tempStart marks the end of the last replaced tag, so the plain text between tags
                // is copied once, and the tail after the last tag is added after the loop.
                spannable.append(text.subSequence(tempStart, start));
                String replaced = "";
                // Example: a group holding {@:"12|Tom"} gives tagIndex 6 and substring(7, 10), so
                // it becomes @[Tom]; {@:"all"} becomes @[...] filled with the message's at-all
                // display name.
                if ("{@:\"all\"}".equals(target)) {
                    replaced = "@[" + chatMessage.getAtAllDisplayName() + "]";
                } else {
                    String username = null;
                    int tagIndex = target.indexOf("|");
                    if (tagIndex > -1) {
                        // The tag is {@:"uid|name"}: the name follows the first '|'. A tag with no
                        // '|', or an empty name, is replaced by an empty string, so it is removed.
                        username= target.substring(tagIndex + 1, target.length() - 2);
                    }
                    if (!TextUtils.isEmpty(username)) {
                        replaced = "@[" + username + "]";
                    }
                }
                spannable.append(replaced);
                tempStart = end;
            }
        }
        spannable.append(text.subSequence(tempStart, text.length()));
        return spannable;
    }
    
    /**
     * 获取撤回消息在UI上显示文本
     * @param chatMessage 消息实体
     */
    public static String getRecallMessageText(Context context, ChatMessage chatMessage){
        String msgBody = chatMessage.getMsgBody();
        if (containsMsgTag(msgBody)){
            List<Map<String, Object>> listItems = MessageXmlUtil.parseMessage(context, msgBody);
            // Only the first item with a MSG_TEXT key is used; later items are ignored.
            if (listItems != null && listItems.size() > 0){
                for (Map<String, Object> item :listItems) {
                    if (item.containsKey("MSG_TEXT")) { // 找到对应文本描述
                        String text = ((String) item.get("MSG_TEXT"));
                        LogUtil.d(TAG, "parse msg: " + text);
                        CharSequence result = replaceAtTags(text, chatMessage);
                        LogUtil.d(TAG, "after change: " + result);
                        return result.toString();
                    }
                }
            }
        }

        return msgBody;
    }
    
    /**
     * 判断是否包含<msg>标签
     */
    private static boolean containsMsgTag(String msgBody){
        Pattern pattern = Pattern.compile("(<msg>[\\s\\S]*?</msg>)");
        return pattern.matcher(msgBody).find();
    }

    /**
     * 判断是否为撤回消息
     * @param msgBody 消息中msg标签的内容
     * @return true表示撤回了一条消息; false 表示MSG标签中的内容为空;或者不是撤回消息
     */
    public static boolean isRecallText(String msgBody) {
        // The body must equal this exact string; any extra whitespace or a different attribute
        // means it is not treated as a recall notice.
        String recallMsg = "<msg><text c=\"撤回了一条消息\"/></msg>";
        if (msgBody.equals(recallMsg))
            return true;
        return false;
    }
}
