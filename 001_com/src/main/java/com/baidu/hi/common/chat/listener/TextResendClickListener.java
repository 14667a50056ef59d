/*
 * Resends failed text-like messages after the user confirms. The confirm callback checks, in
 * order, that the message exists, that its kind is an accepted text kind, and that the list has a
 * UI controller. Only then does it hide the view, remove the message from the adapter and hand it
 * to the controller. A failed check logs and returns without touching the list.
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
 * 重新发送文字的聊天监听器
 */
class TextResendClickListener extends BaseChatClickListener {
    TextResendClickListener(final Context context, final ChatItem listItem) {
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
                        // chatInformation is fixed in the base constructor, so this guards against
                        // the item having returned no message.
                        if (null == chatInformation) {
                            LogUtil.e("RightExpressionOrTextFailedOnClick",
                                    "MsgSender::arguments is null. ");
                            return true;
                        }

                        int resendMessageKind = chatInformation.getMessageKind();

                        // The accepted kinds are 2, 18, 30, 36, 55, 56 and 72, plus 61 with
                        // sub-type 3 and 70 with sub-type 1. Example: kind 61 with sub-type 2
                        // makes every clause true and is rejected. Kinds 14 and 28 are not listed,
                        // so when the binder routes them here, confirming only logs.
                        if ( resendMessageKind != 30
                                && resendMessageKind != 18
                                && resendMessageKind != 2
                                && resendMessageKind != 36
                                && resendMessageKind != 55
                                && resendMessageKind != 56
                                && resendMessageKind != 72
                                && !(resendMessageKind == 61 && chatInformation.getSubType()
                                        == 3L)
                                && !(resendMessageKind == 70 && chatInformation.getSubType()
                                        == 1L)
                                ) {
                            LogUtil.e("RightExpressionOrTextFailedOnClick",
                                    "Resend fail because the msg type not support. ");
                            return true;
                        }

                        // The controller is fetched at confirm time, not when the listener is
                        // built.
                        ChatListView.UiController uiController = listItem.getChatListView().getUiController();
                        if ( null == uiController ) {
                            LogUtil.e("RightExpressionOrTextFailedOnClick",
                                    "MsgSender::arguments is null. " + chatInformation);
                            return true;
                        }

                        // The view is hidden only once every check has passed.
                        v.setVisibility(View.GONE); // 隐藏
                        final ChatListAdapter adapter = listItem.getChatListView().getListAdapter();
                        // The message is removed and the list refreshed before sendFailMessage is
                        // called, so the failed copy is gone from the list first.
                        adapter.removeMessage(chatInformation);
                        adapter.notifyDataSetChanged();
                        uiController.sendFailMessage(chatInformation);

                        return true;
                    }
                });
        v.setClickable(true);
    }

}
