/*
 * Tells single taps from double taps on a text message, and on a double tap opens the full text in
 * TextDetailActivity. onClick and a short-lived background thread share the singleClickPending
 * flag. The first tap clears the flag and starts a 300 ms wait, and a second tap before the wait
 * ends sets it back and handles the double tap. A single tap only writes a log line.
 */
package com.baidu.hi.common.chat.click;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.hi.activities.TextDetailActivity;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

class TextClick extends ChatClickListener {
    /**
     * True while no tap is waiting. It is false between a first tap and either the second tap or
     * the end of the 300 ms wait.
     */
    boolean singleClickPending = true;

    TextClick(Context context, ChatItem listItem) {
        super(context, listItem);
    }

    void handleSingleClick(ChatMessage2 chatInformation) {
        LogUtil.d("LeftTextOnClick", "SplitMsg::singleClick " + (chatInformation != null ? chatInformation.getDisplayMsg()
            : ""));
    }

    private void handleDoubleClick(ChatMessage2 chatInformation) {
        LogUtil.d("LeftTextOnClick", "SplitMsg::doubleClick " + (chatInformation != null ? chatInformation.getDisplayMsg()
            : ""));
        if (chatInformation != null) {
            //判断是否为转发消息
            String contentMessage;
            // Forwarded messages use the display text. Other messages prefer the original text,
            // unless it is empty or the message is flagged as display content.
            if (chatInformation.isForward()) {
                //转发消息同显示内容
                contentMessage = chatInformation.getDisplayMsg();
            } else {
                //首先判断是否有内容需要写入，因为长消息在原始消息中有标志位时获取内容原始消息，无标识时获取显示内容
                contentMessage = chatInformation.getOriginalMsg();
                if (StringUtils2.isNull(contentMessage) || chatInformation.isDisplayMsg()) { //保存的如果为空或者是为显示内容
                    contentMessage = chatInformation.getDisplayMsg();
                }
            }
            // A null text logs an error, while an empty text opens nothing and logs nothing.
            if (contentMessage == null) {
                LogUtil.e("LeftTextOnClick", "SplitMsg::doubleClick content null.");
                return;
            }
            if (!TextUtils.isEmpty(contentMessage)) {
                if (listItem.getListView() != null && listItem.getListView()
                    .getUiController()
                    != null) {
                    listItem.getListView()
                        .getUiController()
                        .onChatClick();
                }
                Intent intent = new Intent(context, TextDetailActivity.class);
                // NEW_TASK lets context.startActivity work when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("detail_mode", 1);
                intent.putExtra("text", contentMessage);
                Bundle bundle = new Bundle();
                // The whole message is sent as a Serializable extra under the key
                // "chat_infomation", beside the text and detail mode 1.
                bundle.putSerializable("chat_infomation", chatInformation);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        } else {
            LogUtil.e("LeftTextOnClick", "SplitMsg::doubleClick chatInformation null.");
        }
    }

    @Override
    public void onClick(View v) {
        LogUtil.i("LeftTextOnClick", "SplitMsg::onClick ");
        // For example, a tap at 0 ms clears the flag, and a second tap at 200 ms finds it false,
        // resets it and opens the detail view. The thread that wakes at 300 ms then skips the
        // single-click path. With no second tap, the thread sets the flag back itself and calls
        // handleSingleClick on that background thread.
        if (singleClickPending) {
            singleClickPending = false;
            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(300);
                        if (!singleClickPending) {
                            singleClickPending = true;
                            handleSingleClick(chatInformation);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        } else {
            singleClickPending = true;
            handleDoubleClick(chatInformation);
        }
    }
}
