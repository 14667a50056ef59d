/*
 * Holds six long timestamps named for user query, team, block, friend, group and topic data. An
 * instance is either left at zero or copied field by field from a TimestampResponse.
 */
package com.baidu.hi.entity;

import com.baidu.hi.bean.response.TimestampResponse;

public class UpdateTime {
    public long queryUserTime;
    public long teamTime;
    public long blockTime;
    public long friendTime;
    public long groupTime;
    public long topicTime;

    public UpdateTime(){

    }
    /**
     * Copies all six values; a null response throws NullPointerException at the first field
     * access.
     */
    public UpdateTime(TimestampResponse timestampResponse){
        teamTime = timestampResponse.teamTime;
        friendTime = timestampResponse.friendTime;
        blockTime = timestampResponse.blockTime;
        groupTime = timestampResponse.groupTime;
        queryUserTime = timestampResponse.queryUserTime;
        topicTime = timestampResponse.topicTime;
    }
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("UpdateTime [");
        sb.append("queryUserTime=").append(queryUserTime);
        // Labels after the first carry a get prefix, though they print the fields directly.
        sb.append(", getTeamTime=").append(teamTime);
        sb.append(", getBlockTime=").append(blockTime);
        sb.append(", getFriendTime=").append(friendTime);
        sb.append(", getGroupTime=").append(groupTime);
        sb.append(", getTopicTime=").append(topicTime);
        sb.append("]");
        return sb.toString();
    }
}
