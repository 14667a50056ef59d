package com.baidu.hi.group.app.model;

import com.baidu.hi.message.richmedia.ActionItem;

import java.util.List;

/**
 * Plain holder with public mutable fields. The nested classes hold the remind text, the provider
 * name and the menu entries.
 */
public class AppMessage {
    public long appId;     //appid
    public long msgId;     //消息id
    public AppRemind remind;  //如何提示
    public String mData;   //用户数据
    public long gid;       //组id
    public int readCtrl;
    public long lastUpdate;
    public AppProvider provider;
    public List<AppExtNotify> extNotifies;


    public static class AppProvider {   //provider信息
        public String appAlias;    //app名称
        public String appId;
    }

    public static class AppRemind {       //提示信息
        public ActionItem selector;
        public String mTitle;
        public String mContent;            // 文本
    }

    public static class AppExtNotify {
        public String extPoint;            //工具栏、菜单
        public String extId;               //策略id
        public AppMenuStatus menuStatus;   //菜单状态
        public String method;              //操作方法


        public static class AppMenuStatus {
            public boolean enabled;         // 是否可用
            public String menuEffect;       // 角标效果
            public String menuDesc;         // 文案
        }
    }

    /**
     * Prints only the scalar fields and remind, leaving out provider and extNotifies. The quote opened
     * before mData closes after lastUpdate.
     */
    @Override
    public String toString() {
        return "AppPushMsg{"
                + "mAppId=" + appId
                + ", mMsgId=" + msgId
                + ", mRemind=" + remind
                + ", mData='" + mData + ", gid= " + gid + ", appReadCtrl= " + readCtrl + ", lastUpdate= " + lastUpdate
                + '\'' + '}';
    }
}
