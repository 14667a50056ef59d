/*
 * Chat row for a shared file, showing its name, size, type icon, extension, a status text and a
 * circular progress ring, plus the logged-in user's head and send state. inflateView must run
 * before bindData, because it looks up every view the other methods touch. bindData reads the
 * FShareFile from the bound message and derives the text, color and ring state from its
 * fileStatus. It then writes routing data (target type and id, message id, sender id) onto that
 * file object and passes it to FShareLogic to check its status.
 */
package com.baidu.hi.common.chat.listitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.file.bos.FILE_LOAD_TYPE;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fshare.FShareLogic;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.widget.ChatListView;
import com.baidu.hi.widget.CircleProgressBar;

import java.util.HashMap;
import java.util.Map;

public class FileShareChatItem extends ChatItemCommon {

    private View fileIconView;
    private TextView fileNameView;
    private TextView fileSizeView;
    private TextView extensionView;
    private TextView statusView;
    private CircleProgressBar progressBar;
    /**
     * This private map hides the inherited animatingMap. updateSendState resets flags here, while
     * the parent's startSendingAnimation reads and writes the parent's map.
     */
    @SuppressLint("UseSparseArrays")
    private final Map<Long, Boolean> animatingMap = new HashMap<Long, Boolean>();

    public FileShareChatItem(Context context, int uiStyle, ChatListView listView) {
        super(context, uiStyle, listView);
        layoutResId = R.layout.fileshare_chat_item_layout;
        type = 38;
    }

    /**
     * 刷新消息发送状态
     */
    private void updateSendState(ChatMessage2 message) {
        // Unlike the parent's setSendStatus, this never shows the spinner: status 4 only hides it,
        // and the last lines hide it for every status. bindData calls this after setting the
        // status text, so statuses 0 and 6 end with that text and the progress ring invisible.
        switch (message.sentStatus) {
            case 0:
                sendStatusView.setVisibility(View.VISIBLE);
                if (animatingMap.containsKey(message.getMsgKey())) {
                    animatingMap.put(message.getMsgKey(), false);
                }
                sendingIcon.clearAnimation();
                sendingIcon.setVisibility(View.GONE);
                statusView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                break;
            case 1:
                sendStatusView.setVisibility(View.GONE);
                if (animatingMap.containsKey(message.getMsgKey())) {
                    animatingMap.put(message.getMsgKey(), false);
                }
                sendingIcon.clearAnimation();
                sendingIcon.setVisibility(View.GONE);
                break;
            case 2:
            case 3:
            case 5:
                sendStatusView.setVisibility(View.GONE);
                if (animatingMap.containsKey(message.getMsgKey())) {
                    animatingMap.put(message.getMsgKey(), false);
                }
                sendingIcon.clearAnimation();
                sendingIcon.setVisibility(View.GONE);
                break;
            case 4:
                sendStatusView.setVisibility(View.GONE);
                sendingIcon.setVisibility(View.GONE);
                break;
            case 6:
                sendStatusView.setVisibility(View.VISIBLE);
                if (animatingMap.containsKey(message.getMsgKey())) {
                    animatingMap.put(message.getMsgKey(), false);
                }
                sendingIcon.clearAnimation();
                sendingIcon.setVisibility(View.GONE);
                statusView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                break;
            default:
                sendStatusView.setVisibility(View.GONE);
                if (animatingMap.containsKey(message.getMsgKey())) {
                    animatingMap.put(message.getMsgKey(), false);
                }
                sendingIcon.clearAnimation();
                sendingIcon.setVisibility(View.GONE);
                break;

        }
        sendingIcon.setVisibility(View.GONE);
        // The status view is made clickable for every status, including when it is hidden.
        sendStatusView.setClickable(true);
    }

    @Override
    public View inflateView(View convertView) {
        // The passed convertView is ignored: a new layout is inflated on each call and this item
        // is stored as its tag.
        convertView = LayoutInflater.from(context).inflate(layoutResId, null);
        sendStatusView = convertView.findViewById(R.id.right_blow_send_status);
        sendingIcon = (ImageView) convertView.findViewById(R.id.right_blow_sending_image);
        fileIconView = convertView.findViewById(R.id.fileshare_icon);
        fileNameView = (TextView) convertView.findViewById(R.id.fileshare_name);
        fileSizeView = (TextView) convertView.findViewById(R.id.fileshare_size);
        extensionView = (TextView) convertView.findViewById(R.id.fileshare_extension);
        statusView = (TextView) convertView.findViewById(R.id.fileshare_status);
        progressBar = (CircleProgressBar) convertView.findViewById(R.id.fileshare_progress);
        convertView.setTag(this);
        return convertView;
    }

    @Override
    public void initListener() {
        super.initListener();
    }

    /**
     * The file icon serves as both the header (click) and the background (long-click) view, so
     * both binders attach to the same view.
     */
    @Override
    public View getHeaderView() {
        return fileIconView;
    }

    @Override
    public View getBackgroundView() {
        return fileIconView;
    }

    /**
     * No footer, so initListener attaches no touch binder.
     */
    @Override
    public View getFooterView() {
        return null;
    }
    
    /**
     * Returning the status view lets the parent's initListener bind the send-action click listener
     * to it.
     */
    @Override
    public View getActionView() {
        return sendStatusView;
    }

    @Override
    public void bindData() {
        // Tags the icon with the message id so listeners on that view can read it.
        fileIconView.setTag(chatInformation.getMsgId());

        // reset the view
        statusView.setVisibility(View.VISIBLE);

        final int displayStatus = chatInformation.getDisplayStatus();
        final FShareFile share = chatInformation.getFShareFile();
        if (share != null) {
            // bind the file information
            fileNameView.setText(share.fileName);
            fileSizeView.setText(share.getFileReadableLength());

            // bind the file type icon
            int drawableResId = FileUtil3.getFileIcon(share.fileType);
            fileIconView.setBackgroundResource(drawableResId);
            // The extension label shows only when the name has an extension and the icon is not
            // the generic no-type one. For example, a name ending in ".PDF" with a matching icon
            // shows "pdf".
            if (FileUtil3.getExtension(share.fileName) != null && drawableResId != R.drawable.chat_item_file_non_selector) {
                extensionView.setVisibility(View.VISIBLE);
                String extension = FileUtil3.getExtension(share.fileName).toLowerCase();
                extensionView.setText(extension);
            } else {
                extensionView.setVisibility(View.GONE);
            }

            int textColor;
            // Starts from the label's current text, so a finished upload whose displayStatus is
            // not 1 keeps the text from the previous bind.
            String statusText = statusView.getText().toString();
            switch (share.fileStatus) {
                case PROCESSING:
                    // For example, progress 42 shows as "42%".
                    statusText = share.progress + "%";
                    textColor = context.getResources().getColor(R.color.c_1);
                    break;
                case PENDING:
                    statusText = context.getString(com.baidu.hi.email.R.string.fshare_status_pending);
                    textColor = context.getResources().getColor(R.color.c_3);
                    break;
                case FINISHED:
                    if (share.loadType == FILE_LOAD_TYPE.UPLOAD) {
                        if (displayStatus == 1) {
                            statusText = context.getString(com.baidu.hi.email.R.string.fshare_status_upload_done);
                        }
                    } else {
                        statusText = context.getString(com.baidu.hi.email.R.string.fshare_status_finished);
                    }
                    textColor = context.getResources().getColor(R.color.c_3);
                    break;
                case CANCELLED:
                    statusText = context.getString(com.baidu.hi.email.R.string.fshare_status_cancelled);
                    textColor = context.getResources().getColor(R.color.c_3);
                    break;
                case FAILED:
                    if (share.loadType == FILE_LOAD_TYPE.UPLOAD) {
                        statusText = context.getString(com.baidu.hi.email.R.string.fshare_status_upload_failed);
                    } else {
                        statusText = context.getString(com.baidu.hi.email.R.string.fshare_status_download_failed);
                    }
                    textColor = context.getResources().getColor(R.color.c_8);
                    break;
                case NOT_EXISTED:
                    if (share.loadType == FILE_LOAD_TYPE.UPLOAD) {
                        statusText = context.getString(com.baidu.hi.email.R.string.fshare_status_upload_not_existed);
                    } else {
                        statusText = context.getString(com.baidu.hi.email.R.string.fshare_status_upload_done);
                    }
                    textColor = context.getResources().getColor(R.color.c_3);
                    break;
                default:
                    statusText = context.getString(com.baidu.hi.email.R.string.fshare_status_upload_done);
                    textColor = context.getResources().getColor(R.color.c_3);
                    break;
            }
            // An empty result is not written, so the label keeps its old text, but the chosen
            // color is always applied.
            if (!TextUtils.isEmpty(statusText)) {
                statusView.setText(statusText);
            }
            statusView.setTextColor(textColor);

            // Processing shows the current progress in color c_1. Pending uses c_3 and updates the
            // ring only when progress is positive, otherwise keeping the earlier value. Finished
            // hides the ring only when displayStatus is 1. All other states hide it.
            switch (share.fileStatus) {
                case PROCESSING:
                    progressBar.setProgress(share.progress);
                    progressBar.setCricleProgressColor(context.getResources().getColor(R.color.c_1));
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case PENDING:
                    progressBar.setCricleProgressColor(context.getResources().getColor(R.color.c_3));
                    progressBar.setVisibility(View.VISIBLE);
                    if (share.progress > 0) {
                        progressBar.setProgress(share.progress);
                    }
                    break;
                case FINISHED:
                    {
                        if (displayStatus == 1) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        } else {
            // Without a file, the texts are cleared, the generic icon is shown and the ring is
            // hidden.
            fileNameView.setText(null);
            fileSizeView.setText(null);
            statusView.setText(null);
            fileIconView.setBackgroundResource(R.drawable.chat_item_file_non_selector);
            progressBar.setVisibility(View.GONE);
        }

        // bind the head icon
        loadHeadIcon();
        // 刷新发送状态
        updateSendState(chatInformation);

        // Applies only to share send or receive messages. Target types 2 and 6 route by group id
        // and all others by sender id. fromImid is the logged-in user when the message was sent by
        // self.
        if (share != null && (chatInformation.isFShareSendMessage() || chatInformation.isFShareReceiveMessage())) {
            share.targetType = chatInformation.getTargetType();
            switch (chatInformation.getTargetType()) {
                case 2:
                case 6:
                    share.targetId = chatInformation.getGroupId();
                    break;
                default:
                    share.targetId = chatInformation.getFromId();
                    break;
            }
            share.msgId = String.valueOf(chatInformation.getMsgId());
            if (chatInformation.isSentBySelf()) {
                share.fromImid =  AccountManager.getInstance().getCurrentImid();
            } else {
                share.fromImid = chatInformation.getFromId();
            }
        }

        // checkStatus if it needs to modify the status
        FShareLogic.getInstance().verifyProcessingFileStatus(share, chatInformation);
    }

}
