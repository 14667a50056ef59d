/*
 * Holds one corp's profile as mutable fields: its id, names, logo, register and application urls,
 * admin contact, auth type, domain, invite and manager info, QR code, and the agent info of an
 * attached app. It has no logic besides getters, setters and a short toString, so other code fills
 * it field by field and reads it back.
 */
package com.baidu.hi.eapp.entity;

/**
 * 文件名： CorpEntity.java
 * 功能说明：Corp 实体
 */
public class CorpEntity {
    /**
     * Starts at -1 rather than 0, so an entity whose id was never set can be told apart from one
     * that was.
     */
    private long corpId = -1;
    private String corpName;
    private String logo;
    private String registerUrl;
    private String adminContact;
    private int authType;
    private String domain;
    private String staffInviteInfo;
    private String entireName;
    private String qrcode;
    /** 1 when the user manages the corp, 0 when not. */
    private int isManager;
    /** The url of the managers' application list. */
    private String applicationUrl;
    private String managerInfo;
    /**
     * Links the corp to one app through its agent id and type; stays null until setAgentInfo is
     * called.
     */
    private AppTypeInfo agentInfo;


    public void setAgentInfo(AppTypeInfo agentInfo) {
        this.agentInfo = agentInfo;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public void setRegisterUrl(String registerUrl) {
        this.registerUrl = registerUrl;
    }

    public void setAdminContact(String adminContact) {
        this.adminContact = adminContact;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setStaffInviteInfo(String staffInviteInfo) {
        this.staffInviteInfo = staffInviteInfo;
    }

    public String getEntireName() {
        return entireName;
    }

    public void setEntireName(String entireName) {
        this.entireName = entireName;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public int getIsManager() {
        return isManager;
    }

    public void setIsManager(int isManager) {
        this.isManager = isManager;
    }

    public String getApplicationUrl() {
        return applicationUrl;
    }

    public void setApplicationUrl(String applicationUrl) {
        this.applicationUrl = applicationUrl;
    }

    public String getManagerInfo() {
        return managerInfo;
    }

    public void setManagerInfo(String managerInfo) {
        this.managerInfo = managerInfo;
    }

    public long getCorpId() {
        return corpId;
    }

    public String getCorpName() {
        return corpName;
    }

    public String getLogo() {
        return logo;
    }

    public void setCorpId(long corpId) {
        this.corpId = corpId;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Prints only the id, name, logo and invite info; the other fields are left out of log output.
     */
    @Override
    public String toString() {
        return " corpId = " + corpId +
                ", corpName = " + corpName +
                ", logo = " + logo +
                ", staffInviteInfo = " + staffInviteInfo;
    }

    public AppTypeInfo getAgentInfo() {
        return agentInfo;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }

    public String getAdminContact() {
        return adminContact;
    }

    public int getAuthType() {
        return authType;
    }

    public String getDomain() {
        return domain;
    }

    public String getStaffInviteInfo() {
        return staffInviteInfo;
    }
}
