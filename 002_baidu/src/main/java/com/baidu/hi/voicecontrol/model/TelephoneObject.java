package com.baidu.hi.voicecontrol.model;

/**
 * 电话命令
 */
public class TelephoneObject extends BaseCommand {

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
    private String type;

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

    /*
     * 运营商
     */
    private String operator;

    /*
     * 呼叫类型
     */
    private String callType;

    /**
     * @return the name
     */
    public String getName() {
        // Empty string rather than null when the parsed JSON lacked "name".
        return name;
    }

    /**
     * @return the number
     */
    public String getNumber() {
        return number;
    }

    /**
     * @param callType
     *            the callType to set
     */
    public void setCallType(String callType) {
        // Filled from the JSON key "call_type".
        this.callType = callType;
    }

    /**
     * @param number
     *            the number to set
     */
    public void setNumber(String number) {
        this.number = number;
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
        this.name = name;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(String type) {
        // Holds the recipient phone type from the JSON key "type", not the call type.
        this.type = type;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // The order printed differs from the field declaration order: operator comes before head
        // and tail.
        StringBuilder builder = new StringBuilder();
        builder.append("TelephoneObject [name=");
        builder.append(name);
        builder.append(", number=");
        builder.append(number);
        builder.append(", type=");
        builder.append(type);
        builder.append(", operator=");
        builder.append(operator);
        builder.append(", head=");
        builder.append(head);
        builder.append(", tail=");
        builder.append(tail);
        builder.append(", location=");
        builder.append(location);
        builder.append(", callType=");
        builder.append(callType);
        builder.append("]");
        return builder.toString();
    }

}
