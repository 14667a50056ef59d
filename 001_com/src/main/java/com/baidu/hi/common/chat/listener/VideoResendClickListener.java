/*
 * Resends a failed video message, gated on the network and on the local file. With no connection
 * it only shows an alert. For sent status 0 or 6, the original video file must still exist, or a
 * toast explains the failure; other statuses skip the file check. On Wi-Fi a plain resend dialog
 * is shown, and on other networks a non-Wi-Fi upload warning. Both confirm buttons hide the view
 * and call resendVideo, which acts only for statuses 0 and 6.
 */
package com.baidu.hi.common.chat.listener;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.adapter.ChatListAdapter;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.email.R;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.widget.ChatListView;

import java.io.File;

/**
 * 重新发送视频的聊天监听器
 */
class VideoResendClickListener extends BaseChatClickListener {
    VideoResendClickListener(final Context context, final ChatItem listItem) {
        super(context, listItem);
    }

    @Override
    public void onClick(final View v) {
        // 如果没有网络
        if (!NetworkUtil2.isConnected()) {
            // Clickable is off only around building the alert, then restored before returning.
            v.setClickable(false);
            DialogManager.getInstance().showAlertDialog(context,
                    context.getResources().getString(R.string.fshare_title_network_toast),
                    context.getResources().getString(R.string.fshare_no_network_toast),
                    context.getResources().getString(R.string.fshare_no_network_button),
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
            v.setClickable(true);
            return;
        }

        // 状态不需要本地文件，或者本地视频文件仍然存在
        if (chatInformation.getSentStatus() != 0
                && chatInformation.getSentStatus() != 6
                || new File(chatInformation.getVideoEntity().originPath).exists()) {
            // The Wi-Fi check uses NetworkUtil2, the same helper as the connection check above.
            if (NetworkUtil2.isWifi()) {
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
                                // The view is hidden before resendVideo runs its own status and
                                // controller checks.
                                v.setVisibility(View.GONE); // 隐藏
                                resendVideo();
                                return true;
                            }
                        });

                v.setClickable(true);
            } else {
                v.setClickable(false);

                // On a non-Wi-Fi connection the user must explicitly accept the upload before
                // resendVideo runs.
                DialogManager.getInstance().showConfirmDialog(context,
                        context.getResources().getString(R.string.video_not_wifi_title),
                        context.getResources().getString(R.string.video_not_wifi_upload_content),
                        context.getResources().getString(R.string.video_not_wifi_cancel_text),
                        context.getResources().getString(R.string.video_not_wifi_confirm_text),
                        new DialogManager.DialogCallback() {
                            @Override
                            public boolean leftLogic() {
                                return true;
                            }

                            @Override
                            public boolean rightLogic() {
                                v.setVisibility(View.GONE); // 隐藏
                                resendVideo();
                                return true;
                            }
                        });
                v.setClickable(true);
            }
        } else {
            // Reached only for status 0 or 6 when the original file is gone. No dialog is shown
            // and clickable is never changed here.
            Toast.makeText(context, R.string.resent_fail_due_to_video_file_not_existed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    void resendVideo() {
        // Statuses other than 0 and 6 make this a no-op, even after the user confirmed.
        if (chatInformation.getSentStatus() == 0
                || chatInformation.getSentStatus() == 6) {
            ChatListView.UiController uiController = listItem.getChatListView().getUiController();
            if (uiController != null) {
                final ChatListAdapter adapter = listItem.getChatListView().getListAdapter();
                // The message is removed and the list refreshed before it is handed to
                // sendFailMessage.
                adapter.removeMessage(chatInformation);
                adapter.notifyDataSetChanged();
                uiController.sendFailMessage(chatInformation);
            } else {
                // Without a controller nothing is sent; the case is only logged.
                LogUtil.e("RightVideoFailedOnClick", "MsgSender::arguments is null. " + chatInformation);
            }
        }
    }

}
