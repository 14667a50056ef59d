/*
 * Holds the full record of one app entry as a mutable bean for fastjson, made of strings, ints,
 * longs, one byte, two booleans and a list of domain strings. Field names are written in
 * snake_case, so the property names fastjson derives from accessors such as getAgent_id are the
 * JSON keys themselves; only isNew needs @JSONField. Every accessor stores or returns its field
 * unchanged, with no checks or derived values. Five fields start at non-zero values, and a payload
 * that omits their keys leaves those values in place.
 */
package com.baidu.hi.eapp.entity.json;

import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.hi.BaseEntity;

import java.util.List;

public class EappAndPublicComplexJsonEntity extends BaseEntity {
    @JSONField(name = "new")
    private boolean isNew;
    /**
     * Defaults to true, so an entry parsed from JSON without a followed key counts as followed.
     * Only an explicit false clears it.
     */
    private boolean followed = true;
    private String name;
    private String mobile_url;
    private String web_url;
    private long agent_id;
    private long puid;
    private String logo;
    private long corp_id;
    private int order;
    private String description;
    private long lm;
    private String verify_info;
    private long app_agent_id;
    private int class_id;
    private int spec_class_id;
    private int block;
    private int type;
    /**
     * Starts at -1, so a payload that lacks m_install_type leaves a value distinct from an
     * explicit 0.
     */
    private int m_install_type = -1;
    /**
     * Uses the same -1 start as m_install_type, so a missing frame_type key can be told apart from
     * a sent 0.
     */
    private int frame_type = -1;
    private int alerts;
    private String extension;
    private String pic_url;
    private String profile;
    /**
     * Holds the list exactly as the parser built it or as setDomain received it. It stays null
     * when the JSON has no domain key, so callers must check before iterating.
     */
    private List<String> domain;
    private int func;
    private String android_url;
    private int android_ver;
    private String android_md5;
    private String web_cache;
    private String ios_url;
    private String ios_install_url;
    /**
     * Kept as a byte, so it holds only -128 to 127, unlike the int fields around it.
     */
    private byte js_permission;
    /**
     * Defaults to 1, not 0, when the JSON carries no ability key.
     */
    private int ability = 1;
    private String frame_url;
    private int frame_ver;
    private int auth_confirm_status;
    private long last_update_time;
    private String menu;
    private String android_pkg_name;
    private int data_code;
    private String frame_md5;
    private int m_install_ver;
    /**
     * Starts at -1 like m_install_type and frame_type, so an absent android_type key differs from
     * 0.
     */
    private int android_type = -1;
    private int nopwd_status;

    public int getAbility() {
        return ability;
    }

    public long getAgent_id() {
        return agent_id;
    }

    public int getAlerts() {
        return alerts;
    }

    public String getAndroid_md5() {
        return android_md5;
    }

    public String getAndroid_pkg_name() {
        return android_pkg_name;
    }

    public int getAndroid_type() {
        return android_type;
    }

    public String getAndroid_url() {
        return android_url;
    }

    public int getAndroid_ver() {
        return android_ver;
    }

    public long getApp_agent_id() {
        return app_agent_id;
    }

    public int getAuth_confirm_status() {
        return auth_confirm_status;
    }

    public int getBlock() {
        return block;
    }

    public int getClass_id() {
        return class_id;
    }

    public long getCorp_id() {
        return corp_id;
    }

    public int getData_code() {
        return data_code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it also changes this entity.
     */
    public List<String> getDomain() {
        return domain;
    }

    public String getExtension() {
        return extension;
    }

    public String getFrame_md5() {
        return frame_md5;
    }

    public int getFrame_type() {
        return frame_type;
    }

    public String getFrame_url() {
        return frame_url;
    }

    public int getFrame_ver() {
        return frame_ver;
    }

    public int getFunc() {
        return func;
    }

    public String getIos_install_url() {
        return ios_install_url;
    }

    public String getIos_url() {
        return ios_url;
    }

    public byte getJs_permission() {
        return js_permission;
    }

    public long getLast_update_time() {
        return last_update_time;
    }

    public long getLm() {
        return lm;
    }

    public String getLogo() {
        return logo;
    }

    public int getM_install_type() {
        return m_install_type;
    }

    public int getM_install_ver() {
        return m_install_ver;
    }

    public String getMenu() {
        return menu;
    }

    public String getMobile_url() {
        return mobile_url;
    }

    public String getName() {
        return name;
    }

    public int getNopwd_status() {
        return nopwd_status;
    }

    public int getOrder() {
        return order;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getProfile() {
        return profile;
    }

    public long getPuid() {
        return puid;
    }

    public int getSpec_class_id() {
        return spec_class_id;
    }

    public int getType() {
        return type;
    }

    public String getVerify_info() {
        return verify_info;
    }

    public String getWeb_cache() {
        return web_cache;
    }

    public String getWeb_url() {
        return web_url;
    }

    public boolean isFollowed() {
        return followed;
    }

    /**
     * Uses the is prefix instead of get; fastjson still reads the property as new, matching the
     * annotated field.
     */
    public boolean isNew() {
        return isNew;
    }

    public void setAbility(final int ability) {
        this.ability = ability;
    }

    public void setAgent_id(final long agent_id) {
        this.agent_id = agent_id;
    }

    public void setAlerts(final int alerts) {
        this.alerts = alerts;
    }

    public void setAndroid_md5(final String android_md5) {
        this.android_md5 = android_md5;
    }

    public void setAndroid_pkg_name(final String android_pkg_name) {
        this.android_pkg_name = android_pkg_name;
    }

    public void setAndroid_type(final int android_type) {
        this.android_type = android_type;
    }

    public void setAndroid_url(final String android_url) {
        this.android_url = android_url;
    }

    public void setAndroid_ver(final int android_ver) {
        this.android_ver = android_ver;
    }

    public void setApp_agent_id(final long app_agent_id) {
        this.app_agent_id = app_agent_id;
    }

    public void setAuth_confirm_status(final int auth_confirm_status) {
        this.auth_confirm_status = auth_confirm_status;
    }

    public void setBlock(final int block) {
        this.block = block;
    }

    public void setClass_id(final int class_id) {
        this.class_id = class_id;
    }

    public void setCorp_id(final long corp_id) {
        this.corp_id = corp_id;
    }

    public void setData_code(final int data_code) {
        this.data_code = data_code;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Keeps the caller's list reference without copying it, so later changes to that list reach
     * this entity too.
     */
    public void setDomain(final List<String> domain) {
        this.domain = domain;
    }

    public void setExtension(final String extension) {
        this.extension = extension;
    }

    public void setFollowed(final boolean followed) {
        this.followed = followed;
    }

    public void setFrame_md5(final String frame_md5) {
        this.frame_md5 = frame_md5;
    }

    public void setFrame_type(final int frame_type) {
        this.frame_type = frame_type;
    }

    public void setFrame_url(final String frame_url) {
        this.frame_url = frame_url;
    }

    public void setFrame_ver(final int frame_ver) {
        this.frame_ver = frame_ver;
    }

    public void setFunc(final int func) {
        this.func = func;
    }

    public void setIos_install_url(final String ios_install_url) {
        this.ios_install_url = ios_install_url;
    }

    public void setIos_url(final String ios_url) {
        this.ios_url = ios_url;
    }

    public void setJs_permission(final byte js_permission) {
        this.js_permission = js_permission;
    }

    public void setLast_update_time(final long last_update_time) {
        this.last_update_time = last_update_time;
    }

    public void setLm(final long lm) {
        this.lm = lm;
    }

    public void setLogo(final String logo) {
        this.logo = logo;
    }

    public void setM_install_type(final int m_install_type) {
        this.m_install_type = m_install_type;
    }

    public void setM_install_ver(final int m_install_ver) {
        this.m_install_ver = m_install_ver;
    }

    public void setMenu(final String menu) {
        this.menu = menu;
    }

    public void setMobile_url(final String mobile_url) {
        this.mobile_url = mobile_url;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * The parameter is named aNew because new cannot be a Java identifier. The setter writes the
     * same flag that the JSON key new fills.
     */
    public void setNew(final boolean aNew) {
        isNew = aNew;
    }

    public void setNopwd_status(final int nopwd_status) {
        this.nopwd_status = nopwd_status;
    }

    public void setOrder(final int order) {
        this.order = order;
    }

    public void setPic_url(final String pic_url) {
        this.pic_url = pic_url;
    }

    public void setProfile(final String profile) {
        this.profile = profile;
    }

    public void setPuid(final long puid) {
        this.puid = puid;
    }

    public void setSpec_class_id(final int spec_class_id) {
        this.spec_class_id = spec_class_id;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public void setVerify_info(final String verify_info) {
        this.verify_info = verify_info;
    }

    public void setWeb_cache(final String web_cache) {
        this.web_cache = web_cache;
    }

    public void setWeb_url(final String web_url) {
        this.web_url = web_url;
    }
}
