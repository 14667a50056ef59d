/*
 * Resends a failed to-do message after confirmation. Unlike the text and image listeners, the
 * confirm callback checks no message kind or sent status. Any non-null message whose list has a UI
 * controller is hidden, removed from the adapter and handed to the controller.
 */
package com.baidu.hi.common.chat.listener;

import android.content.Context;
import android.view.View;

import com.baidu.hi.HiApplication;
import com.baidu.hi.adapter.ChatListAdapter;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.email.R;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.ChatListView;

/**
 * 重新发送Todo监听器
 */
class TodoResendClickListener extends BaseChatClickListener {
    TodoResendClickListener(final Context context, final ChatItem listItem) {
        super(context, listItem);
    }

    @Override
    public void onClick(final View v) {
        v.setClickable(false);
        String title = HiApplication.context.getResources().getString(R.string.resend);
        String test = HiApplication.context.getResources().getString(R.string.resend_message);
        String left = HiApplication.context.getResources().getString(R.string.resend_cancel);
        String right = HiApplication.context.getResources().getString(R.string.resend_enter);


        DialogManager.getInstance().showDialog(title, test, left, right,
                new DialogManager.DialogCallback() {
                    @Override
                    public boolean leftLogic() {
                        return true;
                    }

                    @Override
                    public boolean rightLogic() {
                        ChatListView.UiController uiController = listItem.getChatListView().getUiController();
                        // The controller and the message must both be non-null; if either is
                        // missing, the log branch runs and the list is not changed.
                        if (uiController != null && chatInformation != null) {
                            v.setVisibility(View.GONE); // 隐藏
                            final ChatListAdapter adapter = listItem.getChatListView().getListAdapter();
                            // The message is removed and the list refreshed before the controller
                            // sends it again.
                            adapter.removeMessage(chatInformation);
                            adapter.notifyDataSetChanged();
                            uiController.sendFailMessage(chatInformation);

                        } else {
                            // The message is appended to the log text and may be null here.
                            LogUtil.e("RightTodoMsgFailedOnClick",
                                    "MsgSender::arguments is null. " + chatInformation);
                        }
                        return true;
                    }
                });
        // Re-enabled as soon as showDialog returns.
        v.setClickable(true);
    }
}
