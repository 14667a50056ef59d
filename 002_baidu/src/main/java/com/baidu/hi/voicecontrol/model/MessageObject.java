package com.baidu.hi.voicecontrol.model;

import java.util.List;

/**
 * SMS command. Name holds only the first entry of the JSON "name" array, or an empty string when
 * there is none.
 */
public class MessageObject extends BaseCommand {

    /*
     * 接收人姓名
     */
    private String name;

    /*
     * 接收人号码
     */
    private String number;

    /*
     * 接收人手机类型
     */
    private String phoneType;

    /*
     * 解析出的短信类型
     */
    private String smsType;
    /*
     * 接收人号码的号段
     */
    private String head;

    /*
     * 接收人号码的尾数
     */
    private String tail;

    /*
     * 地理位置
     */
    private String location;

    /**
     * The factory always sets this to null, so toString prints "wishes=null" for parsed messages.
     */
    private List<String> wishes;
    /*
     * 运营商
     */
    private String operator;

    /*
     * 短信内容
     */
    private String msgbody;

    /**
     * @return the msgbody
     */
    public String getMsgbody() {
        // Empty string rather than null when the JSON lacked "msgbody", since optString returns ""
        // for a missing key.
        return msgbody;
    }

    /**
     * @param wishes
     *            the wishes to set
     */
    public void setWishes(List<String> wishes) {
        this.wishes = wishes;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param msgbody
     *            the msgbody to set
     */
    public void setMsgbody(String msgbody) {
        this.msgbody = msgbody;
    }

    /**
     * @param number
     *            the number to set
     */
    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * @param phoneType
     *            the phoneType to set
     */
    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    /**
     * @param head
     *            the head to set
     */
    public void setHead(String head) {
        this.head = head;
    }

    /**
     * @param tail
     *            the tail to set
     */
    public void setTail(String tail) {
        this.tail = tail;
    }

    /**
     * @param operator
     *            the operator to set
     */
    public void setOperator(String operator) {
        this.operator = operator;
    }

    /**
     * @param location
     *            the location to set
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        // The factory passes "" instead of null when no name array exists.
        this.name = name;
    }

    /**
     * @param smsType
     *            the smsType to set
     */
    public void setSmsType(String smsType) {
        this.smsType = smsType;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MessageObject [name=");
        builder.append(name);
        builder.append(", number=");
        builder.append(number);
        builder.append(", phoneType=");
        builder.append(phoneType);
        builder.append(", smsType=");
        builder.append(smsType);
        builder.append(", head=");
        builder.append(head);
        builder.append(", tail=");
        builder.append(tail);
        builder.append(", location=");
        builder.append(location);
        builder.append(", operator=");
        builder.append(operator);
        builder.append(", msgbody=");
        builder.append(msgbody);
        builder.append(", wishes=");
        builder.append(wishes);
        builder.append("]");
        return builder.toString();
    }

}
