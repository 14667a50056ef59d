/*
 * Represents one entry of the red packet send or receive record list. parse is the only way to
 * create an instance, because the constructor is private. It copies each JSON key into a public
 * field and turns the four integer type and status codes into enums through their parse methods.
 * The fields stay public and can be changed after parsing.
 */
package com.baidu.hi.luckymoney.channel.model;

import com.baidu.hi.luckymoney.channel.response.BaseResponse;

import org.json.JSONObject;

/**
 * 查询接口返回的每一项数据  红包收发记录
 */
public class ListItem {

        public long chatId;
        // 是否是手气最佳
        public boolean best;
        // 红包ID
        public String moneyId;
        // 发送者UID
        public long senderUid;
        // 发送者LID
        public String senderLid;
        // 金额
        public int money;

        // 操作时间
        public long optTime;

        // 聊天类型
        public LM_CHAT_TYPE chatType;

        public LM_MONEY_STATUS moneyStatus;

        public LM_PACKET_TYPE packetType;

        // 收到的红包可能来自群聊，也可能来自单聊
        public LM_CHAT_TYPE fromType;

        public long fromId;

    /**
     * Private so that every instance comes from parse.
     */
    private ListItem() {
    }

    /**
     * The values are read through BaseResponse's typed getters, so what a missing key yields
     * depends on those helpers.
     */
    public static ListItem parse(final JSONObject objectResult, final BaseResponse response) {
        final ListItem result = new ListItem();
        result.moneyId = response.getString(objectResult,"money_id");
        result.senderUid = response.getLong(objectResult,"sender_uid");
        // The sender_name key fills senderLid.
        result.senderLid =  response.getString(objectResult,"sender_name");
        result.money = response.getInt(objectResult,"money");
        result.optTime = response.getLong(objectResult,"op_time");
        result.best = response.getBoolean(objectResult,"best");
        result.chatId = response.getLong(objectResult,"chat_id");
        // An unknown chat_type becomes DOUBLE, and an unknown from_type below does the same, so
        // neither field ends up null.
        result.chatType = LM_CHAT_TYPE.parse(response.getInt(objectResult,"chat_type"));
        // An unknown money_status becomes EXPIRED, for example code 0 or 7.
        result.moneyStatus = LM_MONEY_STATUS.parse(response.getInt(objectResult,"money_status"));
        // An unknown packet_type becomes RANDOM.
        result.packetType = LM_PACKET_TYPE.parse(response.getInt(objectResult,"packet_type"));
        result.fromType = LM_CHAT_TYPE.parse(response.getInt(objectResult,"from_type"));
        result.fromId = response.getLong(objectResult,"from_id");
        return result;
    }

    @Override
    public String toString() {
        // Prints every field, including the parsed enum names rather than their codes.
        return "LuckyMoneyListItem{" +
                "best=" + best +
                ", moneyID='" + moneyId + '\'' +
                ", senderUID=" + senderUid +
                ", senderLID='" + senderLid + '\'' +
                ", money=" + money +
                ", optTime=" + optTime +
                ", chatType=" + chatType +
                ", chatID=" + chatId +
                ", moneyStatus=" + moneyStatus +
                ", packetType=" + packetType +
                ", fromType=" + fromType +
                ", fromID=" + fromId +
                '}';
    }
}
