/*
 * Holds a public account's server fields and exposes them under several getter names that return
 * the same values. accountId is the one id: setId, setImId and setAccountId all write it, and
 * getImid reads it back. Every avatar-style getter returns picUrl, and getScheme, setScheme and
 * getMsgScheme share msgScheme. The profile text is parsed lazily into a cached FormConfig, and
 * setProfile drops that cache.
 */
package com.baidu.hi.entity;

import java.io.Serializable;

/**
 * A public (service) account as the server describes it and the account lists show it. Its
 * chat id is the account id; the chat type of a public account is 7.
 */
public class PublicAccount implements Serializable {

    private long accountId;

    private long puid;

    private long uid;

    private long agentId;

    private long corpId;

    private String name;

    private String picUrl;

    private String description;

    private String verifyInfo;

    private String accountUrl;

    private String menu;

    private String profile;

    /**
     * Cache of getProfile's parse of profile; it is filled on first read and emptied by
     * setProfile.
     */
    private FormConfig profileForm;

    private int ability;

    private long lm;

    private long updateTime;

    private boolean followed;

    /**
     * Starts at 1 until setScheme changes it; getMsgScheme and getScheme both read this field.
     */
    private int msgScheme = 1;

    private int block;

    /**
     * The list's sort key when PublicAccountLogic.sortAndIndexAccounts has set one; a key starting
     * with a space marks an account shown first as new.
     */
    private String sortKey;

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getPuid() {
        return puid;
    }

    public void setPuid(long puid) {
        this.puid = puid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getAgentId() {
        return agentId;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public long getCorpId() {
        return corpId;
    }

    public void setCorpId(long corpId) {
        this.corpId = corpId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVerifyInfo() {
        return verifyInfo;
    }

    public void setVerifyInfo(String verifyInfo) {
        this.verifyInfo = verifyInfo;
    }

    public String getAccountUrl() {
        return accountUrl;
    }

    public String getMenu() {
        return menu;
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }

    public void setProfile(String profile) {
        this.profile = profile;
        // Dropping the cache here keeps getProfile from returning the form built from the previous
        // text.
        this.profileForm = null;
    }

    /**
     * The profile menu read from the profile JSON, once; null when there is none or it can't be
     * read.
     */
    public FormConfig getProfile() {
        // A null parse result is not kept, so a profile that yields null is parsed again on every
        // call.
        if (profileForm == null) {
            profileForm = FormConfig.parseForm(profile);
        }
        return profileForm;
    }

    public int getAbility() {
        return ability;
    }

    public void setAbility(int ability) {
        this.ability = ability;
    }

    public long getLm() {
        return lm;
    }

    public void setLm(long lm) {
        this.lm = lm;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public int getMsgScheme() {
        return msgScheme;
    }

    public int getBlock() {
        return block;
    }

    public void setBlock(int block) {
        this.block = block;
    }

    /**
     * setId, setImId and setAccountId are interchangeable: each overwrites the same accountId, so
     * the last call wins.
     */
    public void setId(long id) {
        this.accountId = id;
    }

    public void setImId(long imId) {
        this.accountId = imId;
    }

    public long getImid() {
        return accountId;
    }

    public int getChatType() {
        return 7;
    }

    public String getDisplayName() {
        return name;
    }

    public String getShowName() {
        return name;
    }

    public String getSortKey() {
        // An explicit sort key always wins; otherwise the name is used, and a null name sorts as
        // the empty string, ahead of any non-empty name.
        if (sortKey != null) {
            return sortKey;
        }
        return name == null ? "" : name;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * getAvatarUrl, getAvatar, getHeadUrl, getIconUrl and getLogoUrl all return picUrl, which only
     * setPicUrl sets in this class.
     */
    public String getAvatarUrl() {
        return picUrl;
    }

    public String getAvatar() {
        return picUrl;
    }

    public String getHeadUrl() {
        return picUrl;
    }

    public String getIconUrl() {
        return picUrl;
    }

    public String getLogoUrl() {
        return picUrl;
    }

    public int getScheme() {
        // Same field as getMsgScheme, so setScheme changes both results.
        return msgScheme;
    }

    public void setScheme(int scheme) {
        this.msgScheme = scheme;
    }
}
