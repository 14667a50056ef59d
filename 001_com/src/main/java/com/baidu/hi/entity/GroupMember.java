/*
 * Adds per-group data to Member, namely a card name, remark, phone and email, the owning group id,
 * an identity type and a moniker, and picks the name to show for the member.
 */
package com.baidu.hi.entity;

import com.baidu.hi.utils.StringUtils2;

public class GroupMember extends Member {

    public String cardName;
    public String cardRemark;
    public String cardPhone;
    public String cardEmail;
    public long groupId;

    /**
     * 群成员身份类型
     */
    public int identityType;

    /**
     * 群成员名字
     */
    public String moniker;

    /**
     * Tries cardName and then moniker, accepting each only when StringUtils2.isNotEmpty does, then
     * falls back to the linked Contact's display name; with none of these it returns null. For
     * example, cardName null and moniker Bob give Bob.
     */
    public String getDisplayName() {
        if (StringUtils2.isNotEmpty(cardName)) {
            return cardName;
        }
        if (StringUtils2.isNotEmpty(moniker)) {
            return moniker;
        }
        if (friends != null) {
            return friends.getDisplayName();
        }
        return null;
    }

    @Override
    public String toString() {
        return "GroupMember [id=" + id + ", groupId=" + groupId
                + ", friendId=" + friendId + ", moniker=" + moniker
                + ", identityType=" + identityType + ", cardName=" + cardName
                + ", cardPhone=" + cardPhone + ", cardEmail=" + cardEmail
                + ", cardRemark=" + cardRemark + ", friends=" + friends + "]";

    }
}
