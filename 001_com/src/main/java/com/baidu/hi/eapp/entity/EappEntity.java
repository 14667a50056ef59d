/*
 * An app entry in the eapp list that reports view type 1, orders by its long order value and is
 * equal to another entry exactly when the agentIds match. Some accessor pairs share one field:
 * getUrl and getMobileUrl read url, getAppType and getMobileInstallType read appType, and
 * getVersion and getMobileInstallVersion read version. So a setter under either name changes both.
 * The extension string is parsed on first getExtensions into a cached list stamped with this
 * entry's agentId. clone delegates to copy, which calls super.clone.
 */
package com.baidu.hi.eapp.entity;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.baidu.hi.eapp.entity.json.EappExtensionEntity;
import com.baidu.hi.eapp.viewtype.EappViewType;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Eapp实体
 */

public class EappEntity extends EappViewType implements Cloneable, Comparable{

    /**
     * View type 1 marks an app row; the category row reports 2 and the header reports 4.
     */
    @Override
    public int getViewType() {
        return 1;
    }

    private long agentId;
    private String name;
    private long createTime;
    /**
     * Read by isCommon; separate from class_id, which getClassId returns.
     */
    private int spec_class_id;
    private String logo;
    private long order;
    /**
     * Defaults to "a", so getPackageName on a new entity returns "a" until setPath is called.
     */
    private String path = "a";
    private String domain = "";
    private String description;
    private String htmlUrl;
    /**
     * Backs both getUrl/setUrl and getMobileUrl/setMobileUrl.
     */
    private String url;
    private String iconUrl;
    private boolean enabled;
    private int category;
    private int rank;
    private int state = 0;
    private int position;
    /**
     * Raw JSON array text; getExtensions parses it into extensions.
     */
    private String extension;
    private String md5 = "";
    private int type;
    private boolean visible;
    /**
     * Returned by getClassId; isCommon does not look at it.
     */
    private int class_id;
    private long corpId;
    private long puid;
    private boolean isNew;
    private long lastUpdateTime;
    private int badgeCount;
    private int alerts;
    private int flag;
    private long appAgentId;
    private int visibility;
    private long lm;
    private long syncTime;
    /**
     * Null until getExtensions first runs, then holds the parsed list for every later call.
     */
    private List<EappExtensionEntity> extensions;
    private long func;
    /** The bridge permissions the app's pages have. */
    private long jsPermission;
    private String webUrl;
    private int tempValidate;
    private int msgUnreadCount;
    private long lu;
    /** The user has confirmed the app's authorisation. */
    private boolean authConfirmed;
    /** Opening the app asks for the beep gesture first. */
    private boolean needBeepGesture;
    /** How the app runs on this platform (the server's android_type or frame_type). */
    private int appType;
    /**
     * Backs both getVersion/setVersion and getMobileInstallVersion/setMobileInstallVersion.
     */
    private int version;
    /** The app opens without the user's password. */
    private boolean noPassword;
    private int dataCode;
    private String webCache;
    private int invalidate;

    /**
     * Delegates to copy so both entry points give the same copy and share the checked exception.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public long getAgentId() {
        return agentId;
    }

    public int getAlerts() {
        return alerts;
    }

    public long getAppAgentId() {
        return appAgentId;
    }

    public int getClassId() {
        return class_id;
    }

    public long getCorpId() {
        return corpId;
    }

    public String getDescription() {
        return description;
    }

    public String getDomain() {
        return domain;
    }

    public String getExtension() {
        return extension;
    }

    public long getLm() {
        return lm;
    }

    public String getLogo() {
        return logo;
    }

    public String getMd5() {
        return md5;
    }

    public String getName() {
        return name;
    }

    public long getOrder() {
        return order;
    }

    /**
     * Takes the text before the first ';'. Example: "com.x.app;Main" gives "com.x.app". For path
     * ";", split yields an empty array, so index 0 throws and the catch returns "". A null path
     * also gives "".
     */
    public String getPackageName() {
        if (path != null) {
            try {
                return path.split(";")[0];
            } catch (Exception e) {
                LogUtil.E("getPackageName", "getPackageName split error");
                return "";
            }
        }
        return "";
    }

    public String getPath() {
        return path;
    }

    public int getPosition() {
        return position;
    }

    public long getPuid() {
        return puid;
    }

    public int getSpecClassId() {
        return spec_class_id;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    /**
     * Decided by spec_class_id equal to 1, not by class_id, which is the value getClassId returns.
     */
    public boolean isCommon() {
        if (1 == spec_class_id) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return isNew
     */
    public boolean isNew() {
        return isNew;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public void setAlerts(int alerts) {
        this.alerts = alerts;
    }

    public void setAppAgentId(long appAgentId) {
        this.appAgentId = appAgentId;
    }

    public void setClassId(int class_id) {
        this.class_id = class_id;
    }

    public void setCorpId(long corpId) {
        this.corpId = corpId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setLm(long lm) {
        this.lm = lm;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPuid(long puid) {
        this.puid = puid;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Prints only name, order and domain, not agentId or the other fields.
     */
    @Override
    public String toString() {
        return "{name->" + name + " "
                + "order->" + order + " "
                + "domain->" + domain
                + "}";
    }

    /**
     * @param enabled the enabled to set
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    /**
     * Equality rests on agentId alone, so two entries for the same agent are equal whatever their
     * other fields hold. Non-EappEntity objects go to the superclass's equals.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof EappEntity) {
            return ((EappEntity) other).getAgentId() == getAgentId();
        }
        return super.equals(other);
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Returns the same url field as getMobileUrl.
     */
    public String getUrl() {
        return url;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }


    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setSpecClassId(int spec_class_id) {
        this.spec_class_id = spec_class_id;
    }

    public int getCategory(){
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Parses extension with fastjson only while the cache is null. If parsing yields null, an
     * empty list is cached instead, so callers never receive null. A later setExtension does not
     * reset the cache, so once this has run it keeps returning the first parse.
     */
    public List<EappExtensionEntity> getExtensions() {
        if (extensions == null) {
            extensions = JSONArray.parseArray(extension, EappExtensionEntity.class);
            if (extensions == null) {
                extensions = new ArrayList<EappExtensionEntity>();
            }
            // The agentId is copied into each entry at parse time; a later setAgentId does not
            // update entries already cached.
            for (EappExtensionEntity extension : extensions) {
                extension.setAgentId(agentId);
            }
        }
        return extensions;
    }

    /**
     * Returns whatever super.clone gives, cast back to EappEntity; clone routes here too.
     */
    public EappEntity copy() throws CloneNotSupportedException{
        return (EappEntity) super.clone();
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public long getFunc() {
        return func;
    }

    public void setFunc(long func) {
        this.func = func;
    }

    public long getJsPermission() {
        return jsPermission;
    }

    public void setJsPermission(long jsPermission) {
        this.jsPermission = jsPermission;
    }

    /**
     * The stored mobile install type, version and url (ea_m_install_*, ea_mobile_url) are the
     * app type, version and url the server's android or frame fields give.
     */
    public int getMobileInstallType() {
        return appType;
    }

    /**
     * Writes appType, the same field setAppType writes.
     */
    public void setMobileInstallType(int mobileInstallType) {
        this.appType = mobileInstallType;
    }

    public int getMobileInstallVersion() {
        return version;
    }

    /**
     * Writes version, the same field setVersion writes.
     */
    public void setMobileInstallVersion(int mobileInstallVersion) {
        this.version = mobileInstallVersion;
    }

    public String getMobileUrl() {
        return url;
    }

    /**
     * Writes url, the same field setUrl writes.
     */
    public void setMobileUrl(String mobileUrl) {
        this.url = mobileUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public int getTempValidate() {
        return tempValidate;
    }

    public void setTempValidate(int tempValidate) {
        this.tempValidate = tempValidate;
    }

    public int getMsgUnreadCount() {
        return msgUnreadCount;
    }

    public void setMsgUnreadCount(int msgUnreadCount) {
        this.msgUnreadCount = msgUnreadCount;
    }

    public long getLu() {
        return lu;
    }

    public void setLu(long lu) {
        this.lu = lu;
    }

    public boolean isAuthConfirmed() {
        return authConfirmed;
    }

    public void setAuthConfirmed(boolean authConfirmed) {
        this.authConfirmed = authConfirmed;
    }

    public boolean isNeedBeepGesture() {
        return needBeepGesture;
    }

    public void setNeedBeepGesture(boolean needBeepGesture) {
        this.needBeepGesture = needBeepGesture;
    }

    public int getAppType() {
        return appType;
    }

    /**
     * Shares appType with setMobileInstallType.
     */
    public void setAppType(int appType) {
        this.appType = appType;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Shares version with setMobileInstallVersion.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isNoPassword() {
        return noPassword;
    }

    public void setNoPassword(boolean noPassword) {
        this.noPassword = noPassword;
    }

    public int getDataCode() {
        return dataCode;
    }

    public void setDataCode(int dataCode) {
        this.dataCode = dataCode;
    }

    public String getWebCache() {
        return webCache;
    }

    public void setWebCache(String webCache) {
        this.webCache = webCache;
    }

    public int getInvalidate() {
        return invalidate;
    }

    public void setInvalidate(int invalidate) {
        this.invalidate = invalidate;
    }


    /**
     * Orders by the long order value through ToastUtil.compare. The cast throws ClassCastException
     * for any argument that is not an EappEntity.
     */
    @Override
    public int compareTo(@NonNull Object other) {
        EappEntity otherEapp = (EappEntity) other;
        return ToastUtil.compare(getOrder(), otherEapp.getOrder());
    }

}
