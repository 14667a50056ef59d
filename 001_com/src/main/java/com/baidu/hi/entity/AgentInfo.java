/*
 * Holds one agent's profile as a contact: identity fields, display data, follow state, permission,
 * and a menu and a form kept both as raw JSON and as parsed objects. The ContactBase overrides map
 * the generic contact view onto it. getImid returns id rather than agentId, getDisplayName returns
 * name, and getStatus is fixed at 0. Setting the menu or form JSON parses it at once through
 * ButtonMenu.parseMenu or FormConfig.parseForm, so the raw string and the parsed object are set
 * together. Permission is stored only when set explicitly; otherwise it is derived from block each
 * time it is read.
 */
package com.baidu.hi.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class AgentInfo extends ContactBase implements Serializable {
    /**
     * Starts at -1 and keeps that value until setCorpId is called.
     */
    private long corpId = -1;
    private long agentId;
    private int order = 0;
    private long updateTime = 0; // 更新时间
    private int block = 0;
    private int ability = 0; // 表示功能组合
    private int relation = 0;
    private int memberCount = 0;// 公众号关注的数量
    private String name;
    private long lm;
    private String headMd5;
    private String description;
    /**
     * Returned by getImid and getId as the contact id; it is a separate field from agentId.
     */
    private long id;
    private String homeUrl;
    private long activeTime;// 最后活跃时间
    private int permission = -1;// 用户权限，-1时由block推算
    private ButtonMenu menu;// 菜单
    private String menuJson;// 菜单JSON
    private FormConfig form;// 表单
    private String avatar; // 头像
    private String formJson; // 表单JSON
    private String verify_info = null; // 认证说明信息
    private boolean followed = false; // true表示用户已经关注

    public AgentInfo() {
        super();
    }

    @Override
    public long getImid() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public String getHeadMd5() {
        return headMd5;
    }

    @Override
    public int getStatus() {
        // Always 0 for every instance; no status is tracked here.
        return 0;
    }

    /**
     * 获取菜单栏的menu列表JSON格式
     */
    public String getMenuJson() {
        return menuJson;
    }

    /**
     * 获取表单的 form JSON格式
     */
    public String getFormJson() {
        return formJson;
    }

    /**
     * 获取菜单
     */
    public ButtonMenu getMenu() {
        return menu;
    }


    /**
     * Writes the same field as setRelationCode, so whichever setter runs last wins.
     */
    public void setRelation(int relation) {
        this.relation = relation;
    }

    public int getRelation(){
        return this.relation;
    }

    /**
     * 获取表单列表
     */
    public FormConfig getForm() {
        return form;
    }


    /**
     * setActiveTime and setActiveTimestamp write the same field, and getActiveTime and
     * getActiveTimestamp read it, so the two name pairs are interchangeable.
     */
    public void setActiveTime(long time) {
        activeTime = time;
    }


    public void setActiveTimestamp(long time) {
        activeTime = time;
    }

    public void setMemberCount(int mCount) { this.memberCount =mCount;}

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setRelationCode(int code) {
        this.relation = code;
    }

    // 公众号会话的聊天类型
    public int getChatType() {
        // Constant 7 for every instance, whatever the field values.
        return 7;
    }

    public void setPermission(int code) {
        permission = code;
    }

    public int getPermission() {
        // While permission is still -1, block decides: block 0 gives 1 and any other block value
        // gives 3, so setBlock(2) without setPermission yields 3. Any explicitly set value,
        // including 0, is returned unchanged.
        if(permission == -1) {
            return this.getBlock() == 0 ? 1 : 3;
        } else {
            return permission;
        }
    }

    public void setAvatar(String avt) { avatar = avt;}

    public String getAvatar(){ return avatar;}

    public void setVerifyInfo(String authinfo){
        verify_info = authinfo;
    }
    public String getVerifyInfo(){
        return verify_info;
    }

    /**
     * 设置菜单栏的Menu
     *
     * @param menuJson
     */
    public void setMenuJson(String menuJson) {
        this.menuJson = menuJson;
        // The raw string is stored even when empty, but parsing runs only for non-empty input.
        // Null or "" therefore leaves the previously parsed menu in place, while the text "null"
        // or a parse failure sets menu to null.
        if (!TextUtils.isEmpty(menuJson)) {
            menu = ButtonMenu.parseMenu(menuJson);
        }
    }

    public void setFormJson(String formJson) {
        this.formJson = formJson;
        // Same rule as setMenuJson: empty input keeps the old form, and the text "null" or a parse
        // failure sets form to null.
        if (!TextUtils.isEmpty(formJson)) {
            form = FormConfig.parseForm(formJson);
        }
    }


    public long getActiveTime() {
        return activeTime;
    }


    public long getActiveTimestamp() {
        return activeTime;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    /**
     * 获取功能组合
     */
    public int getAbility() {
        return ability;
    }

    /**
     * 获取公众号ID
     */
    public long getAgentId() {
        return this.agentId;
    }

    public int getBlock() {
        return this.block;
    }

    public long getCorpId() {
        return this.corpId;
    }

    public String getDescription() {
        return this.description;
    }

    public long getLm() {
        return this.lm;
    }

    public String getName() {
        return this.name;
    }

    public int getOrder() {
        return this.order;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public boolean isFollowed() {
        return this.followed;
    }

    public void setAbility(int ability) {
        this.ability = ability;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public void setBlock(int block) {
        this.block = block;
    }

    public void setCorpId(long corpId) {
        this.corpId = corpId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public void setLm(long lm) {
        this.lm = lm;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getMemberCount() {
        return memberCount;
    }

}
