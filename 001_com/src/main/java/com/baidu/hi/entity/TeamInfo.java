package com.baidu.hi.entity;

/**
 * Team 信息
 *
 */
public class TeamInfo {
    
    public long teamId;
    public String teamName;
    public String displayName;
    /**
     * totalCount and onlineCount are member tallies for the team.
     */
    public int totalCount;  // 总人数
    public int onlineCount; // 在线人数
    public int ownerFlag; // 是否时群主？
    /**
     * Selection state of the whole team in the contact list's edit status; enable says whether
     * the team may be selected as a whole.
     */
    private boolean enable = true;
    private boolean select;

    public boolean isEnable() {
        return enable;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
    
    /**
     * Leaves out onlineCount and ownerFlag.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("teamId=").append(teamId)
            .append(",teamName=").append(teamName)
            .append(",totalCount=").append(totalCount)
            .append(",displayName=").append(displayName);
        return sb.toString();
    }
    
}
