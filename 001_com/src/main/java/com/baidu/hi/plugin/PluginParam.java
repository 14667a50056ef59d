/*
 * Holds the parameters passed when a plugin is launched: several ids, an entry type, display texts
 * and a last-active time. They are set through setters on a no-argument instance and carried
 * between components as a Parcelable.
 */
package com.baidu.hi.plugin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 启动插件传递的参数
 *
 */
public class PluginParam implements Parcelable {

    // 服务ID
    private long agentId;
    // 服务应用ID
    private long appAgentId;
    // 服务所属企业ID
    private long corpId;
    // 服务所在会话的PuId
    private long puid;
    // 打开的入口类型
    private int type;
    // 名称
    private String name;
    // 描述
    private String description;
    // logo(icon)
    private String logo;
    // 服务会话最后活跃时间
    private long lm;

    public PluginParam() {

    }

    public long getAgentId() {
        return agentId;
    }

    public long getAppAgentId() {
        return appAgentId;
    }

    public long getCorpId() {
        return corpId;
    }

    public String getDescription() {
        return description;
    }

    public long getLm() {
        return lm;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public long getPuid() {
        return puid;
    }

    public int getType() {
        return type;
    }

    public int describeContents() {
        return 0;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public void setAppAgentId(long appAgentId) {
        this.appAgentId = appAgentId;
    }

    public void setCorpId(long corpId) {
        this.corpId = corpId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLm(long lm) {
        this.lm = lm;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPuid(long puid) {
        this.puid = puid;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Fields are written in a fixed order of four longs, an int, three strings and a long; the
     * Parcel constructor must read them back in exactly this order, or the values will shift into
     * the wrong fields.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(agentId);
        dest.writeLong(appAgentId);
        dest.writeLong(corpId);
        dest.writeLong(puid);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(logo);
        dest.writeLong(lm);
    }

    /**
     * The framework uses CREATOR to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<PluginParam> CREATOR
            = new Parcelable.Creator<PluginParam>() {
        public PluginParam createFromParcel(Parcel in) {
            return new PluginParam(in);
        }

        public PluginParam[] newArray(int size) {
            return new PluginParam[size];
        }
    };

    /**
     * Mirrors writeToParcel field by field. Null strings survive the round trip because Parcel
     * writes and reads null strings as null.
     */
    PluginParam(Parcel in) {
        agentId = in.readLong();
        appAgentId = in.readLong();
        corpId = in.readLong();
        puid = in.readLong();
        type = in.readInt();
        name = in.readString();
        description = in.readString();
        logo = in.readString();
        lm = in.readLong();
    }
}
