/*
 * Reports chat-screen interactions as analytics events through StatService.onEvent. Each event is
 * attributed to whatever activity BaseActivity.getTopActivity returns at the moment of the call.
 */
package com.baidu.hi.utils;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.mobstat.StatService;

public class ChatStatistics {

    public ChatStatistics(){}

    /**
     * 会话转场滑动事件
     */
    public static void reportScrollChatTitleAvatar(boolean isClick){
        BaseBridgeActivity activity = BaseActivity.getTopActivity();
        String state = "";
        // isClick only picks one of two fixed labels, so the event records just that choice; the
        // click event below uses the same mapping.
        if(isClick) {
            state= "关闭大头像";
        } else {
            state = "开启大头像";
        }
        StatService.onEvent(activity, "scroll_chat_title", state);
    }

    /**
     * 点击会话事件
     */
    public static void reportClickChatTitleAvatar(boolean isClick){
        BaseBridgeActivity activity = BaseActivity.getTopActivity();
        String state = "";
        if(isClick) {
            state= "关闭大头像";
        } else {
            state = "开启大头像";
        }
        StatService.onEvent(activity, "click_chat_title", state);
    }

    /**
     * 统计转场到第几个会话
     */
    public static void reportChangeChatFragment(int first){
        BaseBridgeActivity activity = BaseActivity.getTopActivity();
        // The incoming index is zero-based, so adding one makes the label count from one: first =
        // 0 is reported as the first chat.
        int num = first+1;
        StatService.onEvent(activity, "change_chat_fragment", "第"+num+"个会话");
    }


    /**
     * 用户所有会话数
     */
    public static void reportChatNumber(int total){
        BaseBridgeActivity activity = BaseActivity.getTopActivity();
        // Buckets the count into three event ids: 1 to 3, 4 to 7, and everything else. For
        // example, total = 5 goes to the middle id and 12 to the last.
        if(total>0 && total<=3){
            StatService.onEvent(activity, "point_chat_num_4", "当前会话个数:"+total);
        }else if(total>3 && total<= 7){
            StatService.onEvent(activity, "point_chat_num_7", "当前会话个数:"+total);
        }else{
            StatService.onEvent(activity, "point_chat_num_more", "当前会话个数:"+total);
        }
    }
}
