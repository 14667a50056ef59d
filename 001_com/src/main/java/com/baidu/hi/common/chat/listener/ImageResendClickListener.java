/*
 * Resends a failed image message once the user confirms a resend dialog. The confirm callback
 * accepts only kinds 3 and 28, the kinds ChatClickListenerBinder can route here. For those it
 * hides the view, removes the message from the list adapter and hands it to the list's UI
 * controller.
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
 * 重新发送图片聊天监听器
 */
class ImageResendClickListener extends BaseChatClickListener {
    ImageResendClickListener(final Context context, final ChatItem listItem) {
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
                        final int resendImageType = chatInformation.getMessageKind();
                        // For any other kind, confirming does nothing.
                        if (resendImageType == 3 || resendImageType == 28) {
                            ChatListView.UiController uiController = listItem.getChatListView().getUiController();
                            if (uiController != null) {
                                v.setVisibility(View.GONE); // 隐藏
                                final ChatListAdapter adapter = listItem.getChatListView().getListAdapter();
                                // The failed entry is removed and the list refreshed before
                                // sendFailMessage is called.
                                adapter.removeMessage(chatInformation);
                                adapter.notifyDataSetChanged();
                                uiController.sendFailMessage(chatInformation);
                            } else {
                                // With no controller the event is only logged, and the view and
                                // the list entry stay as they were.
                                LogUtil.e("RightImgFailedOnClick",
                                        "MsgSender::arguments is null. " + chatInformation);
                            }
                        }
                        return true;
                    }
                });
        v.setClickable(true);
    }
}
