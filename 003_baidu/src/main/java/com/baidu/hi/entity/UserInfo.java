package com.baidu.hi.entity;

import com.baidu.hi.HiApplication;
import com.baidu.hi.utils.PackageInfoUtil;

/**
 * 用户配置信息相关
 */
public class UserInfo {

    public boolean sound;// 声音
    public boolean shock;// 震动
    public boolean push;// 推送
    public boolean showDetail;// 消息提示中显示详情
    public boolean multipeerOnline;// 多端上线

    public boolean extraFlagB;

    public boolean extraFlagC;

    public boolean extraFlagD;

    public boolean useGroupAssistant;// 使用群助手

    public boolean syncEnabled;// 同步会话

    public boolean cloudSyncEnabled;// 云端同步消息

    /** Set when a do-not-disturb setting changed; the push channel is then set up again. */
    public boolean doNotDisturbChanged;

    /**
     * The app's version name, sent to the servers as the client's version.
     */
    public static String getClientVersion() {
        return PackageInfoUtil.getVersionName(HiApplication.context);
    }

    /**
     * Only the five named settings are printed. The extra flags are left out.
     */
    @Override
    public String toString() {
        return "Settings [sound=" + sound + ", shock=" + shock + ", push=" + push
                + ", showDetail=" + showDetail + ", multipeerOnline="
                + multipeerOnline + "]";
    }
}
