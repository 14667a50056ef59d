/*
 * Holds the details of one red packet: counts, amounts, times, sender and target chat. parse fills
 * the public fields from a JSON object through the typed getters of a BaseResponse and converts
 * the type codes to enums. It then uses the packet type to choose where moneyMsg comes from. The
 * class keeps the default public constructor, so an instance built directly has null strings and
 * enums and zero numbers.
 */
package com.baidu.hi.luckymoney.channel.model;

import com.baidu.hi.luckymoney.channel.response.BaseResponse;

import org.json.JSONObject;

/**
 * 红包详情
 */
public class LmDetail {

    // 支付号
    public String moneyId;
    // 发送者UID
    public long senderUid;
    // 发送者LID
    public String senderLid;
    // 聊天ID
    public long chatId;
    // 发送者头像
    public String senderHeader;
    // 红包总数量
    public int totalCount;
    // 红包剩余数量
    public int remainCount;
    // 红包总金额
    public int totalMoney;
    // 红包剩余金额
    public int remainMoney;
    // 红包留言，点赞红包为口令
    public String moneyMsg;
    // 红包创建时间
    public long createTime;
    // 聊天类型
    public LM_CHAT_TYPE chatType;
    // 红包类型
    public LM_PACKET_TYPE packetType;
    // 红包存活时间
    public long liveTime;
    // 红包失效时间
    public long expireTime;

    /**
     * packetType is set before the switch below, because the switch chooses the message key from
     * it, and LM_PACKET_TYPE.parse never returns null, so the switch always has a value.
     */
    public static LmDetail parse(final JSONObject result, final BaseResponse response) {
        final LmDetail detail = new LmDetail();
        detail.moneyId = response.getString(result,"money_id");
        detail.senderUid = response.getLong(result,"sender_uid");
        detail.senderLid = response.getString(result,"sender_name");
        detail.senderHeader = response.getString(result,"sender_header");
        detail.totalCount = response.getInt(result,"total_count");
        detail.remainCount = response.getInt(result,"remain_count");
        detail.totalMoney = response.getInt(result,"total_money");
        detail.remainMoney = response.getInt(result,"remain_money");
        // The chat id comes from the to_id key and the chat type from to_type, unlike ListItem,
        // which reads chat_id and chat_type.
        detail.chatId = response.getLong(result,"to_id");
        detail.chatType = LM_CHAT_TYPE.parse(response.getInt(result,"to_type"));
        detail.packetType = LM_PACKET_TYPE.parse(response.getInt(result,"packet_type"));
        detail.createTime = response.getLong(result,"create_time");
        detail.liveTime = response.getLong(result,"live_time");
        detail.expireTime = response.getLong(result,"expire_time");
        // For a LIKE packet, moneyMsg holds like_token and msg is ignored, while every other type
        // reads msg. For example, packet_type 3 gives LIKE and reads like_token, and packet_type 9
        // falls back to RANDOM and reads msg.
        switch (detail.packetType) {
            case LIKE:
                detail.moneyMsg = response.getString(result,"like_token");
                break;
            default:
                detail.moneyMsg = response.getString(result,"msg");
                break;
        }
        return detail;

    }

    @Override
    public String toString() {
        // Lists all fifteen fields, so logs show the full detail.
        return "LuckyMoneyOpenDetail{" +
                "chatID=" + chatId +
                ", moneyID='" + moneyId + '\'' +
                ", moneyMsg='" + moneyMsg + '\'' +
                ", senderUID=" + senderUid +
                ", senderLID='" + senderLid + '\'' +
                ", senderHeader='" + senderHeader + '\'' +
                ", totalCount=" + totalCount +
                ", remainCount=" + remainCount +
                ", totalMoney=" + totalMoney +
                ", remainMoney=" + remainMoney +
                ", chatType=" + chatType +
                ", packetType=" + packetType +
                ", createTime=" + createTime +
                ", liveTime=" + liveTime +
                ", expireTime=" + expireTime +
                '}';
    }
}
