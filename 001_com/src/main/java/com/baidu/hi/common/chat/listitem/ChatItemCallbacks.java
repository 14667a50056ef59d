package com.baidu.hi.common.chat.listitem;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.LuckyMoneyEntity;
import com.baidu.hi.luckymoney.channel.LuckyMoneyChannelMessage;
import com.baidu.hi.luckymoney.channel.model.LuckyMoneyChannelModel;

/**
 * Chat item callbacks.
 */
public interface ChatItemCallbacks {

    /**
     * 会话更新.
     */
    void onSessionUpdate(int main, long id, String name);

    /**
     * 开启红包.
     */
    void onLuckyMoneyOpened(LuckyMoneyChannelModel model);

    /**
     * 红包消息变化.
     */
    void onLuckyMoneyChanged(LuckyMoneyChannelMessage newTask, boolean isHistoryMsgLogId);

    /**
     * 选中某消息
     */
    void onMessageSelected(LuckyMoneyEntity taskEntity, ChatMessage2 message);

    /**
     * 切换某消息的选中状态
     */
    void onMessageToggled(LuckyMoneyEntity taskEntity, boolean isChecked);

    /**
     * 消息复制
     *
     * @param chatMessage 待复制的消息
     */
    void onMessageCopied(ChatMessage2 chatMessage);

    /**
     * 当前是否处于闲置状态.
     *
     * @return 闲置状态返回true
     */
    boolean isIdle();

    /**
     * 当前是否有未发送完毕的编辑器内容.
     */
    boolean hasPendingEdit();

    /**
     * 获取聊天双方或群的id.
     *
     * @return 聊天id
     */
    long getChatImid();

    /**
     * 聊天类型.
     *
     * @return 聊天类型
     */
    int getChatType();

    /**
     * 隐藏输入法.
     */
    void hideInputMethod();

    /**
     * 注销监听器
     */
    void unRegisterSensor();

    /**
     * 注册监听器
     */
    void registerSensor();

}
