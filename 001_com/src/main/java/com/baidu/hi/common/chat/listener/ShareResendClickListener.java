/*
 * Resends a failed share or contact-card message after confirmation. The confirm callback re-reads
 * the message's ShareMessage and accepts only the VCARDPUBLIC, VCARDFRIEND, VCARDGROUP,
 * NAMECARDERROR, WEB and PHONE_CONTACT content types. For those it hides the view, removes the
 * message from the adapter and passes it to the list's UI controller.
 */
package com.baidu.hi.common.chat.listener;

import android.content.Context;
import android.view.View;

import com.baidu.hi.HiApplication;
import com.baidu.hi.adapter.ChatListAdapter;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.ChatListView;

/**
 * 重新发送分享聊天监听器
 */
class ShareResendClickListener extends BaseChatClickListener {
    ShareResendClickListener(final Context context, final ChatItem listItem) {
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
                        final ShareMessage shareMessage = chatInformation.getShareMessage();
                        // With the constant on the left, a null content type fails the check
                        // instead of throwing. For kind 28 the binder picks this listener from the
                        // parsed ShareInfo, but this check reads getShareMessage. Both must give
                        // an accepted type, or confirming does nothing.
                        if (null != shareMessage
                                && (ContentType.VCARDPUBLIC.equals(shareMessage.getContentType())
                                || ContentType.VCARDFRIEND.equals(shareMessage.getContentType())
                                || ContentType.VCARDGROUP.equals(shareMessage.getContentType())
                                || ContentType.NAMECARDERROR.equals(shareMessage.getContentType())
                                || ContentType.WEB.equals(shareMessage.getContentType())
                                || ContentType.PHONE_CONTACT.equals(shareMessage.getContentType()))) {
                            ChatListView.UiController uiController = listItem.getChatListView().getUiController();
                            if (uiController != null) {
                                // The view is hidden only after both the type check and the
                                // controller check pass.
                                v.setVisibility(View.GONE); // 隐藏
                                final ChatListAdapter adapter = listItem.getChatListView().getListAdapter();
                                // The message is removed and the list refreshed before it is
                                // handed to sendFailMessage.
                                adapter.removeMessage(chatInformation);
                                adapter.notifyDataSetChanged();

                                uiController.sendFailMessage(
                                        chatInformation);
                            } else {
                                // Without a controller nothing is resent; the case is only logged.
                                LogUtil.e("RightShareOrVcardFailedOnClick",
                                        "MsgSender::arguments is null. " + chatInformation);
                            }
                        }
                        return true;
                    }
                });
        v.setClickable(true);
    }
}
