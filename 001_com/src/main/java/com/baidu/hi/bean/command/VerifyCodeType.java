/*
 * Lists the verification-code purposes, each with the fixed integer code that getValue returns.
 * The codes are not contiguous: 12 to 14 are not used between VerifyCodeTmpSession and
 * VerifyCodeCreateTopic.
 */
package com.baidu.hi.bean.command;

public enum VerifyCodeType {
    VerifyCodeUnknown(0),
    VerifyCodeLogin(1),
    VerifyCodeAddFriend(2),
    VerifyCodeDeleteFriend(3),
    VerifyCodeTransferGroup(4),
    VerifyCodeCreateGroup(5),
    VerifyCodeSendBaiduMsg(6),
    VerifyCodeDisbandGroup(7),
    VerifyCodeJoinGroup(8),
    VerifyCodeQuitGroup(9),
    VerifyCodeSendEmail(10),
    VerifyCodeTmpSession(11),
    VerifyCodeCreateTopic(15),
    VerifyCodeJoinTopic(16);

    private final int value;

    VerifyCodeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
