/*
 * Holds the passport product-line constants and maps an environment name to an SDK Domain. Every
 * constant is read once from DebugSetConfig when the class is first loaded, so later changes to
 * that config do not alter them.
 */
package com.baidu.hi.sapi2.api;

import com.baidu.hi.utils.DebugSetConfig;
import com.baidu.sapi2.utils.enums.Domain;

public class HiSapiUtils {
    /**
     * 静默分享action
     */
    public static final String ACTION_SILENT_SHARE = "com.baidu.intent.action.SILENT_SHARE";
    /**
     * tpl used both in the SDK product-line info and as the receive-share source.
     */
    public static final String PASS_TPL = DebugSetConfig.getInstance().getPassTpl();
    public static final String PASS_APPID = DebugSetConfig.getInstance().getPassAppId();
    public static final String PASS_SIGN_KEY = DebugSetConfig.getInstance().getPassSignKey();
    public static final String PASS_RIMID_DEBUG = DebugSetConfig.getInstance().getPassRimIdDebug();
    public static final String PASS_RIMID_RELEASE = DebugSetConfig.getInstance().getPassRimIdRelease();
    public static final String PASS_SOFIRE_APPKEY = DebugSetConfig.getInstance().getPassSofireAppKey();
    public static final String PASS_SOFIRE_SECKEY = DebugSetConfig.getInstance().getPassSofireSecKey();
    public static final int PASS_SOFIRE_HOSTID = DebugSetConfig.getInstance().getPassSofireHostId();

    /**
     * 获取通行证配置环境
     */
    public static Domain getPassDomain() {
        // Uses the environment name held by DebugSetConfig.
        return HiSapiUtils.getPassDomain(DebugSetConfig.getInstance().getPassEnv());
    }

    /**
     * 根据环境名获取通行证配置环境
     */
    public static Domain getPassDomain(String cloudName) {
        // Defaults to online; matching ignores case, so "QA" gives DOMAIN_QA, while null or an
        // unknown name gives DOMAIN_ONLINE.
        Domain domain = Domain.DOMAIN_ONLINE;
        if ("online".equalsIgnoreCase(cloudName)) {
            domain = Domain.DOMAIN_ONLINE;
        } else if ("qa".equalsIgnoreCase(cloudName)) {
            domain = Domain.DOMAIN_QA;
        } else if ("rd".equalsIgnoreCase(cloudName)) {
            domain = Domain.DOMAIN_RD;
        }
        return domain;
    }
}
