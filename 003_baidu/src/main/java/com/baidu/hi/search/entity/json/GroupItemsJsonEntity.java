/*
 * Holds one group hit from a search response, filled by fastjson through its setters, with
 * "match_level" and "m_names" mapped by @JSONField. Sorting a list of these uses compareTo, which
 * orders by the atime field and is the only place that field is read.
 */
package com.baidu.hi.search.entity.json;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.hi.BaseEntity;
import com.baidu.hi.utils.MiscUtils;

import java.util.List;

public class GroupItemsJsonEntity extends BaseEntity implements Comparable<GroupItemsJsonEntity> {

    /**
     * Written through the public setter but read only through the private getAtime, so it affects
     * nothing except the sort order.
     */
    private long atime;

    private String creator;
    private long ctume;
    private String desc;
    private long gid;
    private int level;
    @JSONField(name = "match_level")
    private int matchLevel;
    /**
     * A list of member name strings taken as parsed; it may be null when the response omits the
     * key.
     */
    @JSONField(name = "m_names")
    private List<String> memberName;
    private String name;
    private String nickname;
    private String picmd5;
    private String picurl;
    private int type;

    private long getAtime() {
        return atime;
    }

    @Override
    public int compareTo(@NonNull final GroupItemsJsonEntity that) {
        // The arguments go in as (that, this), so the result is the reverse of what
        // MiscUtils.compare gives for (this, that), flipping the order a plain ascending compare
        // would produce.
        return MiscUtils.compare(that.getAtime(), getAtime());
    }

    public String getCreator() {
        return creator;
    }

    public long getCtume() {
        return ctume;
    }

    public String getDesc() {
        return desc;
    }

    public long getGid() {
        return gid;
    }

    public int getLevel() {
        return level;
    }

    public int getMatchLevel() {
        return matchLevel;
    }

    public List<String> getMemberName() {
        return memberName;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPicmd5() {
        return picmd5;
    }

    public String getPicurl() {
        return picurl;
    }

    public int getType() {
        return type;
    }

    public void setAtime(final long atime) {
        this.atime = atime;
    }

    public void setCreator(final String creator) {
        this.creator = creator;
    }

    public void setCtume(final long ctume) {
        this.ctume = ctume;
    }

    public void setDesc(final String desc) {
        this.desc = desc;
    }

    public void setGid(final long gid) {
        this.gid = gid;
    }

    public void setLevel(final int level) {
        this.level = level;
    }

    public void setMatchLevel(final int matchLevel) {
        this.matchLevel = matchLevel;
    }

    public void setMemberName(final List<String> memberName) {
        this.memberName = memberName;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setNickname(final String nickname) {
        this.nickname = nickname;
    }

    public void setPicmd5(final String picmd5) {
        this.picmd5 = picmd5;
    }

    public void setPicurl(final String picurl) {
        this.picurl = picurl;
    }

    public void setType(final int type) {
        this.type = type;
    }
}
