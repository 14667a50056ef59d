/*
 * Switches a translated message back to its original text, or else requests a translation. During
 * the translate path, when the show counter reaches 2 and TTS has never been clicked, it also
 * shows a text-to-speech guide.
 */
package com.baidu.hi.common.chat.action;

import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.logic.TranslateLogic;

public class TranslateClick implements ClickAction {
    private final ChatItem chatItem;
    private final ChatMessage2 chatInformation;
    private final boolean showOriginal;

    public TranslateClick(final ChatItem chatItem,
                          final ChatMessage2 chatInformation,
                          final String orgContent,
                          final boolean showOriginal) {
        this.chatItem = chatItem;
        this.chatInformation = chatInformation;
        this.showOriginal = showOriginal;
    }

    @Override
    public void onClick() {
        // Showing the original applies only when the list view and its translate view exist;
        // otherwise the click goes on to translate.
        if (showOriginal && chatItem.getChatListView() != null && chatItem.getChatListView().translateView != null) {
            TranslateLogic.getInstance().setState(chatInformation.getMessageKey(), TranslateLogic.State.ACTIVE_SHOW_ORIGINAL);
            chatItem.refreshTranslate();
        } else {
            // The show counter stops at 3. Values 0 and 1 just go up by one. At 2 the guide is
            // shown only if no TTS click was recorded, and the counter moves to 3 either way.
            int showTtsTimes = PreferenceUtil.getShowTtsTimes();
            // 第二次点击翻译，并且还没有点击过语音朗读按钮；
            if (showTtsTimes == 2 && PreferenceUtil.getTtsClickTimes() == 0) {
                TranslateLogic.getInstance().showTtsGuide(chatInformation);
                PreferenceUtil.setShowTtsTimes(showTtsTimes + 1);
            } else if (showTtsTimes < 3) {
                PreferenceUtil.setShowTtsTimes(showTtsTimes + 1);
            }
            TranslateLogic.getInstance().translate(chatItem, chatInformation, true);
        }
    }
}
