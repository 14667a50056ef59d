/*
 * Builds the group create request, version 2.0. The constructor captures the current user as
 * creator and adds each non-empty voice verification field as a v_url, v_time, v_period or v_code
 * parameter. buildContent writes a create_group element whose own attributes are empty. Inside it
 * is a group_info child with the name, the description and fixed defaults. When a creator exists,
 * a creator_info child follows with a shortened display name and an email. Replies are keyed by
 * group:create and notifications by group:info_notify.
 */
package com.baidu.hi.bean.command;

import android.text.TextUtils;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.xml.SafeXmlSerializer;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * create_group
 */
public class GroupCreateCommand extends GroupCommand {

    private final String groupName;
    private final String groupDesc;
    /**
     * Read from the account manager once, at construction. May be null, in which case creator_info
     * is left out of the body.
     */
    private final UserAccount creator;
    private final String voiceUrl;
    private final String voiceTime;
    private final String voicePeriod;
    private final String voiceCode;
    private final boolean innerGroup; //true是内部群

    public GroupCreateCommand(String groupName, String groupDesc, String voiceUrl,
                              String voiceTime, String voicePeriod, String voiceCode, boolean innerGroup) {

        super("create", "2.0");
        this.creator = AccountManager.getInstance().getCurrentUser();
        this.groupName = groupName;
        this.groupDesc = groupDesc;
        this.voiceUrl = voiceUrl;
        this.voiceTime = voiceTime;
        this.voicePeriod = voicePeriod;
        this.voiceCode = voiceCode;
        // addVerifyParams reads only the four voice fields, so it does not depend on innerGroup
        // being set yet.
        addVerifyParams();
        this.innerGroup = innerGroup;
    }

    // 显示名最多取前10个字符
    private String getUserName() {
        String displayName = creator.getDisplayName();
        // A 12-character name keeps its first 10 characters; shorter names and null pass through
        // unchanged.
        if (displayName != null && displayName.length() > 10) {
            return displayName.substring(0, 10);
        }
        return displayName;
    }

    public static String getCommandKey() {
        return "group:create";
    }

    public static String getNotifyKey() {
        return "group:info_notify";
    }

    private void addVerifyParams() {
        // Empty or null voice values are skipped, so only the supplied ones become parameters.
        if (StringUtils2.isNotEmpty(voiceUrl)) {
            addParam("v_url", voiceUrl);
        }
        if (StringUtils2.isNotEmpty(voiceTime)) {
            addParam("v_time", voiceTime);
        }
        if (StringUtils2.isNotEmpty(voicePeriod)) {
            addParam("v_period", voicePeriod);
        }
        if (StringUtils2.isNotEmpty(voiceCode)) {
            addParam("v_code", voiceCode);
        }
    }

    /**
     * Prefers the creator's email field, then the account email, and falls back to an empty
     * string, so the email attribute always has a value.
     */
    private String getCreatorEmail() {
        if (creator != null) {
            if (!TextUtils.isEmpty(creator.email)) {
                return creator.email;
            } else if (!TextUtils.isEmpty(creator.getAccountEmail())) {
                return creator.getAccountEmail();
            }
        }

        return "";
    }

    @Override
    protected String buildContent() {
        XmlSerializer serializer = new SafeXmlSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag(null, "create_group");
            // The outer element carries these attributes empty; the real values are written in the
            // child elements below.
            serializer.attribute(null, "name", "");
            serializer.attribute(null, "desc", "");
            serializer.attribute(null, "friendly_level", "");
            serializer.attribute(null, "creator_info", "");
            serializer.attribute(null, "email", "");
            serializer.startTag(null, "group_info");
            // friendly_level 2 and web_visible 0 are fixed values sent with every creation.
            serializer.attribute(null, "friendly_level", "2");
            serializer.attribute(null, "name", groupName);
            serializer.attribute(null, "tag", "");
            serializer.attribute(null, "class1", "");
            serializer.attribute(null, "class2", "");
            serializer.attribute(null, "web_visible", "0");
            serializer.attribute(null, "desc", groupDesc);
            // inner_group is written as 0 only for non-inner groups; for inner groups the
            // attribute is omitted.
            if (!innerGroup) {
                serializer.attribute(null, "inner_group", "0");
            }
            serializer.endTag(null, "group_info");
            // The null check also guards getUserName and getCreatorEmail, which read creator.
            if (creator != null) {
                serializer.startTag(null, "creator_info");
                serializer.attribute(null, "name", getUserName());
                serializer.attribute(null, "email", getCreatorEmail());
                serializer.endTag(null, "creator_info");
            }
            serializer.endTag(null, "create_group");
            serializer.endDocument();
        } catch (IOException e) {
            LogUtil.e("GroupCreateCommand", e.toString(), e);
        }
        LogUtil.i("GroupCreateCommand", writer.toString());
        return writer.toString();
    }
}
