/*
 * Handles the reply for one piece of a message being translated. On error it marks the message
 * FAILURE. On text it writes the text into that piece's map in the results list, asks buildResult
 * to join the pieces, and when the joined text is non-null saves it under the message key and
 * marks SUCCESS.
 */
package com.baidu.hi.logic;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.util.List;
import java.util.Map;

class TranslateLogic$1 implements TranslateCallback {
    final TranslateLogic logic;
    final ChatItem listItem;
    final boolean notifyList;
    /**
     * Per-piece maps; the index from onTranslated picks the entry, and its "text" key receives the
     * translation.
     */
    final List results;
    final ChatMessage2 message;

    TranslateLogic$1(TranslateLogic translateLogic, ChatItem chatItem, ChatMessage2 chatMessage2, boolean notifyList, List list) {
        this.logic = translateLogic;
        this.listItem = chatItem;
        this.message = chatMessage2;
        this.notifyList = notifyList;
        this.results = list;
    }

    @Override
    public void onError(int type, Exception e) {
        LogUtil.e("TranslateLogic", "code: " + type, e);
        this.logic.updateState(
                TranslateLogic.State.FAILURE,
                this.listItem,
                this.message,
                this.notifyList);
    }

    @Override
    public void onTranslated(int type, int index, String dst) {
        // A null dst is dropped without any state change.
        if (!StringUtils2.isNull(dst)) {
            Map<String, String> rs = (Map) this.results.get(index);
            rs.put("text", dst);
            this.results.set(index, rs);
            String dstStr = this.logic.buildResult(type, this.results);
            // If buildResult returns null, nothing is saved and the state is left as it was.
            if (StringUtils2.isNotNull(dstStr)) {
                LogUtil.d("TranslateLogic", "最终的句子: " + dstStr);
                this.logic.saveTranslation(this.message.getMessageKey(), dstStr);
                this.logic.updateState(
                        TranslateLogic.State.SUCCESS,
                        this.listItem,
                        this.message,
                        this.notifyList);
            }
        }
    }
}
