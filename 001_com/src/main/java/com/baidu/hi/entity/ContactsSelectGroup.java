/*
 * Holds one group row for the contact picker: a kind, group id, team name, count and display name,
 * each set and read through plain accessors with no checks. The numbers stay 0 until set.
 * displayName can be set but not read back through an accessor, and toString reports every field
 * except kind.
 */
package com.baidu.hi.entity;

/**
 * 对于选择联系人界面，需要用到的组信息实体类.
 */
public class ContactsSelectGroup {
    
    private int kind;          //组类型
    private long groupId;       //组ID
    private String teamName;    //组名称
    private int totalCount;     //群数量,如群组
    private String displayName; //显示分组名称
    
    public String getTeamName() {
        return teamName;
    }
    public int getKind() {
        return kind;
    }
    public void setKind(int kind) {
        this.kind = kind;
    }
    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }
    public long getGroupId() {
        return groupId;
    }
    public int getTotalCount() {
        return totalCount;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("groupId=").append(groupId)
        .append(",teamName=").append(teamName)
        .append(",totalCount=").append(totalCount)
        .append(",displayName=").append(displayName);
        return builder.toString();
        
    }
}
