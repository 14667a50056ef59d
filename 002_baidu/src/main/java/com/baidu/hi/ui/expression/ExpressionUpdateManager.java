package com.baidu.hi.ui.expression;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.event.PostNotificationEvent;
import com.baidu.hi.common.PreferenceUtil;
import com.squareup.otto.Subscribe;

/**
 * 表情包是否有更新：由"我的"页面表情项的红点设置（me_list_item_emotion 为 1）表示。
 * 设了监听后，表情组的红点有变化时通知监听者刷新红点。
 */
public class ExpressionUpdateManager {

    /**
     * NewFlagManager 中表情组红点的组号
     */
    private static final long FLAG_GROUP_EMOTION = 1000001;

    public interface Listener {
        void onDynamicNotificationChanged();
    }

    private Listener listener;
    private boolean registered;

    public void setListener(Listener listener) {
        this.listener = listener;
        if (!registered) {
            registered = true;
            HiApplication.getInstance().registerBus(this);
        }
    }

    public boolean needUpdate() {
        return PreferenceUtil.getNotificationInt("me_list_item_emotion") == 1;
    }

    public void release() {
        listener = null;
        if (registered) {
            registered = false;
            HiApplication.getInstance().unregisterBus(this);
        }
    }

    @Subscribe
    public void onNotificationPosted(PostNotificationEvent event) {
        if (event != null && event.appid == FLAG_GROUP_EMOTION && listener != null) {
            listener.onDynamicNotificationChanged();
        }
    }
}
