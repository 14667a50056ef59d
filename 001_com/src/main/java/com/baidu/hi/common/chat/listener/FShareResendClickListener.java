/*
 * Resends a failed file-share message after the user confirms. onClick shows a resend dialog, and
 * its confirm button calls resendIfNetworkAllows. That method resends at once on Wi-Fi, asks again
 * on other connected networks, and only shows an alert when offline. resendFShare does the work:
 * for a message with a file share and sent status 0 or 6, it hides the view, takes the message out
 * of the list adapter and passes it to the list's UI controller.
 */
package com.baidu.hi.common.chat.listener;

import android.content.Context;
import android.view.View;

import com.baidu.hi.HiApplication;
import com.baidu.hi.adapter.ChatListAdapter;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.email.R;
import com.baidu.hi.file.bos.util.BOSNetworkTypeUtil;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.ChatListView;

class FShareResendClickListener extends BaseChatClickListener {
    FShareResendClickListener(final Context context, final ChatItem listItem) {
        super(context, listItem);
    }

    @Override
    public void onClick(final View v) {

        // Clickable is turned off while the dialog is built and turned back on as soon as
        // showDialog returns, not when the dialog is dismissed.
        v.setClickable(false);
        // The dialog text comes from the application context's resources, while the network
        // dialogs below use this listener's context.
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
                        // Nothing is resent directly from the first dialog; the network check
                        // decides whether and when resendFShare runs.
                        resendIfNetworkAllows(v);
                        return true;
                    }
                });
        v.setClickable(true);
    }

    void resendIfNetworkAllows(final View v) {
        if (BOSNetworkTypeUtil.isNetworkConnected(context)) {
            // A Wi-Fi connection resends immediately. Any other connected type shows an upload
            // confirmation first, and only its send button calls resendFShare.
            if (BOSNetworkTypeUtil.NETWORK_TYPE.TYPE_WIFI == BOSNetworkTypeUtil.getNetworkType(context)) {
                resendFShare(v);
            } else {
                DialogManager.getInstance().showConfirmDialog(context,
                        context.getString(R.string.fshare_title_toast),
                        context.getString(R.string.fshare_networktoast_upload),
                        context.getString(R.string.fshare_button_cancel),
                        context.getString(R.string.fshare_button_send),
                        new DialogManager.DialogCallback() {
                            @Override
                            public boolean leftLogic() {
                                return true;
                            }

                            @Override
                            public boolean rightLogic() {
                                resendFShare(v);
                                return true;
                            }
                        });
            }
        } else {
            // Offline: only an informational alert is shown. Both of its buttons do nothing, so
            // the message is not resent.
            DialogManager.getInstance().showAlertDialog(context,
                    context.getString(R.string.fshare_title_network_toast),
                    context.getString(R.string.fshare_no_network_toast),
                    context.getString(R.string.fshare_no_network_button),
                    new DialogManager.DialogCallback() {
                        @Override
                        public boolean leftLogic() {
                            return true;
                        }

                        @Override
                        public boolean rightLogic() {
                            return true;
                        }
                    });
        }
    }

    void resendFShare(final View v) {
        // Only a message that carries a file share and has sent status 0 or 6 is resent. Anything
        // else is ignored without logging.
        if (chatInformation.getFileShare() != null && (chatInformation.getSentStatus() == 0 || chatInformation
                .getSentStatus() == 6)) {
            ChatListView.UiController uiController = listItem.getChatListView().getUiController();
            if (uiController != null) {
                // The view is hidden only when a controller exists, so a missing controller leaves
                // it visible.
                v.setVisibility(View.GONE); // 隐藏
                final ChatListAdapter adapter = listItem.getChatListView().getListAdapter();
                // The adapter is notified before and after the removal, so the list no longer
                // shows the failed copy when it is handed to the controller.
                adapter.notifyDataSetChanged();
                adapter.removeMessage(chatInformation);
                adapter.notifyDataSetChanged();
                uiController.sendFailMessage(
                        chatInformation);
            } else {
                // Without a controller nothing is resent; the case is only logged.
                LogUtil.e("RightFshareMsgFailedOnClick",
                        "MsgSender::arguments is null. " + chatInformation);
            }

        }
    }
}
