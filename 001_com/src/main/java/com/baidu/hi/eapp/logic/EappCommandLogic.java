/*
 * Listens on the long connection for one command name. Each matching response becomes an
 * AppMsgPushEvent, posted on the application's event bus with the unread count of the local
 * group-app record attached. The singleton is created lazily with double-checked locking, and
 * timeouts are ignored.
 */
package com.baidu.hi.eapp.logic;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.response.AppMsgPushNotifyResponse;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.group.app.model.AppMessage;
import com.baidu.hi.group.bean.GroupApp;
import com.baidu.hi.group.db.GroupAppDao;
import com.baidu.hi.group.otto.AppMsgPushEvent;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业应用的长连接命令：服务器推送的应用消息（app:msg_push_notify）转成 AppMsgPushEvent 发给打开的应用页面。
 */
public class EappCommandLogic implements CommandListener {
    private static final String TAG = "EappCommandLogic";
    private static volatile EappCommandLogic instance = null;

    private EappCommandLogic() {
    }

    public static EappCommandLogic getInstance() {
        if (instance == null) {
            synchronized (EappCommandLogic.class) {
                if (instance == null) {
                    instance = new EappCommandLogic();
                }
            }
        }
        return instance;
    }

    @Override
    public List<String> getCommandNames() {
        // A new list on every call, so a caller may change it without touching the listener.
        List<String> commands = new ArrayList<String>();
        commands.add("app:msg_push_notify");
        return commands;
    }

    @Override
    public void onResponse(final BaseResponse baseResponse, BaseCommand baseCommand) {
        // Any other response type is ignored without a log.
        if (baseResponse instanceof AppMsgPushNotifyResponse) {
            AppMessage appMessage = ((AppMsgPushNotifyResponse) baseResponse).appMsgPush;
            LogUtil.d(TAG, "app msg push: " + appMessage);
            AppMsgPushEvent event = new AppMsgPushEvent();
            event.appPushMsg = appMessage;
            // 未读数取本地保存的群应用记录
            GroupApp groupApp = GroupAppDao.getInstance().findByAgentAndGroup((int) appMessage.appId, appMessage.gid);
            // With no stored record, unreadCount keeps whatever the new event starts with, and the
            // event is still posted.
            if (groupApp != null) {
                event.unreadCount = groupApp.getUnreadCount();
            }
            // Posted whether or not a record was found, so open app pages still receive the
            // message itself.
            HiApplication.getInstance().postEvent(event);
        }
    }

    @Override
    public void onCommandTimeout(BaseCommand baseCommand) {
    }
}
