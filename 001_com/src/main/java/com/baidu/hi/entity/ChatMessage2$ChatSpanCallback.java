/*
 * Receives the result of a plugin invocation that reports URL matches for a chat message's text,
 * and attaches clickable TextUrlSpan objects to one of that message's span builders, chosen by
 * spanIndex. The data is a JSON array of objects with url, index_start and index_end. When the
 * message carries @-mention data, a URL range that overlaps the end of a mention is trimmed so it
 * starts after the mention, or dropped if too little is left. setSpanIndex should be called before
 * the result arrives; the index starts at 0.
 */
package com.baidu.hi.entity;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.baidu.hi.common.chat.click.TextUrlSpan;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtil;
import com.baidu.searchbox.plugin.api.InvokeCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ChatSpanCallback implements InvokeCallback {
    /**
     * Index into chatMessage.spanBuilders; if it is out of range, no spans are applied.
     */
    private int spanIndex = 0;
    final ChatMessage2 chatMessage;

    ChatSpanCallback(ChatMessage2 chatMessage) {
        this.chatMessage = chatMessage;
    }

    void setSpanIndex(int spanIndex) {
        this.spanIndex = spanIndex;
    }

    /**
     * Only status 0 with non-empty data other than "NULL" changes any text; every other code is
     * just mapped to a label and logged.
     */
    @Override
    public void onResult(int statusCode, String data) {
        String status;
        switch (statusCode) {
            case -4:
                status = "STATUS_CODE_INTERCEPT";
                break;
            case -3:
                status = "STATUS_CODE_LOAD_CLASS_ERROR";
                break;
            case -2:
                status = "STATUS_CODE_NOT_INSTALL";
                break;
            case -1:
                status = "STATUS_CODE_NOT_SUPPORT";
                break;
            case 0:
                status = "STATUS_CODE_SUCCESS";
                if (!TextUtils.isEmpty(data)) {
                    // The literal "NULL" means no matches; the break skips straight to the log
                    // line.
                    if (data.equals("NULL")) {
                        break;
                    }

                    // Mentions are parsed once per result and then checked against every URL.
                    List<StringUtil.AtMatch> atContents = null;
                    if (chatMessage.hasAtContents()) {
                        String strAtContents = chatMessage.getAtContents();
                        if (!TextUtils.isEmpty(strAtContents)) {
                            atContents = StringUtil.parseAtMatches(strAtContents);
                            LogUtil.APSD("ChatInformation", "atContents: " + atContents.size());
                        }
                    }

                    SpannableStringBuilder spannable = null;
                    if (!chatMessage.spanBuilders.isEmpty() && spanIndex < chatMessage.spanBuilders.size()) {
                        spannable = chatMessage.spanBuilders.get(spanIndex);
                    }

                    // Without a target builder the method returns early and skips the final log
                    // line.
                    if (spannable != null) {
                        try {
                            JSONArray jsonArray = new JSONArray(data);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                SpanInfo spanInfo = new SpanInfo();
                                if (chatMessage.hasAtContents()
                                    && atContents != null
                                    && atContents.size() > 0) {
                                    String url = jsonObject.getString("url");
                                    int index_start = jsonObject.getInt("index_start");
                                    int index_end = jsonObject.getInt("index_end");
                                    boolean needAddSpan = true;
                                    for (StringUtil.AtMatch atContent : atContents) {
                                        if (atContent == null) {
                                            continue;
                                        }
                                        // Only the first mention whose end lies inside
                                        // [index_start, index_end) is considered. Example: a URL
                                        // at 10..30 with a mention ending at 15 leaves 15
                                        // characters, so the URL becomes substring(5) and the
                                        // start becomes 15. A URL at 10..20 leaves only 5
                                        // characters and is skipped.
                                        if (index_start <= atContent.end && atContent.end < index_end) {
                                            needAddSpan = false;
                                            if (index_end - atContent.end >= 7) { // at content end to index end length >= len(http://)
                                                url = url.substring(atContent.end - index_start);
                                                index_start = atContent.end;
                                                needAddSpan = true;
                                            }
                                            break;
                                        }
                                    }
                                    if (!needAddSpan) {
                                        continue;
                                    }
                                    spanInfo.url = url;
                                    spanInfo.start = index_start;
                                    spanInfo.end = index_end;
                                } else {
                                    spanInfo.url = jsonObject.getString("url");
                                    spanInfo.start = jsonObject.getInt("index_start");
                                    spanInfo.end = jsonObject.getInt("index_end");
                                }
                                TextUrlSpan readContentClickListener = new TextUrlSpan(chatMessage.mContext, spanInfo.url, 4, chatMessage, null);
                                // Offsets are start-inclusive and end-exclusive; text inserted at
                                // the start joins the span, text inserted at the end does not.
                                spannable.setSpan(readContentClickListener, spanInfo.start,
                                                  spanInfo.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        return;
                    }
                }
                break;
            default:
                status = "unknown";
                break;
        }
        LogUtil.APSD("ChatInformation", "InvokeCallback.onResult: " + statusCode + " status: " + status + " info: " + data);
    }
}
