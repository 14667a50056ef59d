/*
 * Listener for route-message send results that tracks pending group app messages in the activity's
 * sendMsgList, keyed by command sequence number. onFailure can only report a message that was put
 * under the failed command's seq with putSendMsg. It reports that message to the activity with
 * status 401 and the failure code, then removes the entry. onSuccess only checks the command type
 * and logs. onSendMsgCallback forwards a result directly.
 */
package com.baidu.hi.webapp.core.webview.views;

import com.baidu.hi.bean.command.AppMsgRouteCommand;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.group.bean.GroupAppMsgEntity;
import com.baidu.hi.net2.RetryControl;
import com.baidu.hi.utils.LogUtil;

/**
 * route更新状态回调处理类
 **/
public class RouteCallback implements RetryControl.ResultListener {

    /**
     * All pending-message state lives in this activity; this class keeps none of its own.
     */
    final HiAppActivity activity;

    public RouteCallback(HiAppActivity activity) {
        this.activity = activity;
    }

    public void putSendMsg(int seq, GroupAppMsgEntity groupMessage) {
        // Writes synchronize on the map object itself, the same lock that onFailure takes when it
        // removes an entry.
        synchronized (activity.sendMsgList) {
            activity.sendMsgList.put(seq, groupMessage);
        }
    }

    /**
     * routeMessage发送失败
     *
     * @param netCommand  RouteMessage
     * @param staus 错误码
     */
    @Override
    public void onFailure(BaseCommand netCommand, StausCode staus) {
        // seq links the failed command to the message stored by putSendMsg.
        int seq = netCommand.seq;
        LogUtil.d("HiAppActivity", "RouteMessage failure: " + seq);

        // 是否是appMsg消息
        if (activity.sendMsgList.indexOfKey(seq) >= 0) {
            GroupAppMsgEntity groupMessage = activity.sendMsgList.get(seq);
            if (groupMessage != null) {
                // Example: when seq 12 fails and a message is stored under it, the message is
                // reported with status 401 and the text route_msg失败: followed by the status value.
                activity.setSendMsgCompleteCallBack(groupMessage, 401, "route_msg失败:" + staus.getValue());
            }
            // The entry is removed even when its stored value was null, so a given seq is reported
            // at most once.
            synchronized (activity.sendMsgList) {
                activity.sendMsgList.remove(seq);
            }
            return;
        }

    }

    /**
     * routeMessage发送完成
     *
     * @param netCommand   RouteMessage
     * @param statuscode 错误码
     */
    @Override
    public void onSuccess(BaseCommand netCommand, StausCode statuscode, long l1, long l2, int i) {

        // Commands of any other type are logged as errors and ignored. Matching commands are only
        // logged, and any sendMsgList entry for them stays in place.
        if (!(netCommand instanceof AppMsgRouteCommand)) {
            LogUtil.e("HiAppActivity", "command is not a AppMsgRouteCommand");
            return;
        }

        int seq = netCommand.seq;
        LogUtil.d("HiAppActivity", "RouteMessage complete: " + seq);
    }

    /**
     * Passes the caller's status and error text straight to setSendMsgCompleteCallBack without
     * touching sendMsgList.
     */
    public void onSendMsgCallback(GroupAppMsgEntity groupMessage, int statuCode, String errorCode) {
        activity.setSendMsgCompleteCallBack(groupMessage, statuCode, errorCode);
    }


}
