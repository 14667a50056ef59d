/*
 * Shows one chat message that carries a shared file as a list row. inflateView builds a fresh
 * layout, looks up its child views and tags the row with this item. bindData relies on those
 * views, so it must come later, and fills them from the message's FShareFile. The file's status
 * picks the status text and colour, whether the progress ring shows and in which colour. Each bind
 * also copies target, message id and uploader onto the file object, then passes it to FShareLogic
 * for a processing-status check.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.file.bos.FILE_LOAD_TYPE;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fshare.FShareLogic;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.widget.ChatListView;
import com.baidu.hi.widget.CircleProgressBar;

/**
 * Row for a shared file, view type 37. Its status text depends on both status and direction
 * (upload or download).
 */
public class FileShareItem extends ChatItemBase {

    /**
     * Child views looked up in inflateView; they stay null until it runs, so calling bindData
     * first would throw.
     */
    private View fileTypeView;
    private TextView fileNameView;
    private TextView fileSizeView;
    private TextView statusView;
    private CircleProgressBar progressView;
    private TextView fileExtView;
    private View dividerView;

    /**
     * layoutResId is set after the super constructor returns and before inflateView reads it; type
     * 37 marks this row kind.
     */
    public FileShareItem(final Context context, int position, final ChatListView listView) {
        super(context, position, listView);
        layoutResId = R.layout.list_item_file_share;
        type = 37;
    }

    @Override
    public View inflateView(View oldView) {
        // Inflates with a null parent and never reuses oldView, so each call builds a new view
        // tree and the layout root's own layout parameters from XML are not applied.
        View convertView = LayoutInflater.from(context).inflate(layoutResId, null);
        iconView = (ImageView) convertView.findViewById(R.id.icon);
        displayName = (TextView) convertView.findViewById(R.id.full_name);
        fileTypeView = convertView.findViewById(R.id.file_type);
        fileNameView = (TextView) convertView.findViewById(R.id.file_title);
        fileSizeView = (TextView) convertView.findViewById(R.id.file_size);
        fileExtView = (TextView) convertView.findViewById(R.id.file_ext);
        statusView = (TextView) convertView.findViewById(R.id.file_status);
        progressView = (CircleProgressBar) convertView.findViewById(R.id.file_status_progress);
        dividerView = convertView.findViewById(R.id.divider);
        // The row's tag points back to this item, so code holding only the view can reach it.
        convertView.setTag(this);
        return convertView;
    }

    /**
     * Adds nothing to the parent's listeners.
     */
    @Override
    public void initListener() {
        super.initListener();
    }

    /**
     * The file-type icon doubles as header and background view, so both getters return the same
     * view.
     */
    @Override
    public View getHeaderView() {
        return fileTypeView;
    }

    @Override
    public View getBackgroundView() {
        return fileTypeView;
    }

    /**
     * No footer view for this row type.
     */
    @Override
    public View getFooterView() {
        return null;
    }

    @Override
    public void bindData() {
        // The icon's tag is overwritten with the current message id on every bind.
        fileTypeView.setTag(chatInformation.getMsgId());
        updateAvatar(chatInformation);
        updateDisplayName(chatInformation);

        // A message without an FShareFile takes the else branch, which blanks every text, shows
        // the generic file icon and hides the extension, ring and divider.
        FShareFile fifo = chatInformation.getFShareFile();
        if (fifo != null) {
            // 填充是文件名、文件类型、大小等数据
            fileNameView.setText(fifo.fileName);
            fileSizeView.setText(fifo.getFileReadableLength());

            // The returned drawable id is kept so the extension check below can compare it with
            // the generic icon.
            int fileTypeResId = FileUtil3.getFileTypeIcon(fifo.fileType);
            fileTypeView.setBackgroundResource(fileTypeResId);
            // The extension label shows only when an extension exists and a specific file icon was
            // found. It is lower-cased.
            if (FileUtil3.getFileExtension(fifo.fileName) != null
                    && fileTypeResId != R.drawable.chat_item_file_non_selector) {
                fileExtView.setVisibility(View.VISIBLE);
                fileExtView.setText(FileUtil3.getFileExtension(fifo.fileName).toLowerCase());
            } else {
                fileExtView.setVisibility(View.GONE);
            }

            // Every case of the switch below overwrites both defaults.
            String statusStr = "";
            int statusColor = 0;
            // Direction matters only for FINISHED, FAILED, NOT_EXISTED and unknown statuses; for
            // example a finished download shows fshare_status_finished and a finished upload shows
            // fshare_status_upload_done. Colour is c_1 while processing, c_8 on failure and c_3
            // otherwise.
            switch (fifo.fileStatus) {
                case PROCESSING:
                    // The text here shows the current fifo.progress as a percentage.
                    statusStr = fifo.progress + "%";
                    statusColor = context.getResources().getColor(R.color.c_1);
                    break;
                case PENDING:
                    statusStr = context.getString(com.baidu.hi.email.R.string.fshare_status_pending);
                    statusColor = context.getResources().getColor(R.color.c_3);
                    break;
                case FINISHED:
                    if (fifo.loadType == FILE_LOAD_TYPE.UPLOAD) {
                        statusStr = context.getString(com.baidu.hi.email.R.string.fshare_status_upload_done);
                    } else {
                        statusStr = context.getString(com.baidu.hi.email.R.string.fshare_status_finished);
                    }
                    statusColor = context.getResources().getColor(R.color.c_3);
                    break;
                case CANCELLED:
                    statusStr = context.getString(com.baidu.hi.email.R.string.fshare_status_cancelled);
                    statusColor = context.getResources().getColor(R.color.c_3);
                    break;
                case FAILED:
                    if (fifo.loadType == FILE_LOAD_TYPE.UPLOAD) {
                        statusStr = context.getString(com.baidu.hi.email.R.string.fshare_status_upload_failed);
                    } else {
                        statusStr = context.getString(com.baidu.hi.email.R.string.fshare_status_download_failed);
                    }
                    statusColor = context.getResources().getColor(R.color.c_8);
                    break;
                case NOT_EXISTED:
                    if (fifo.loadType == FILE_LOAD_TYPE.UPLOAD) {
                        statusStr = context.getString(com.baidu.hi.email.R.string.fshare_status_upload_not_existed);
                    } else {
                        statusStr = context.getString(com.baidu.hi.email.R.string.fshare_status_not_existed);
                    }
                    statusColor = context.getResources().getColor(R.color.c_3);
                    break;
                default:
                    if (fifo.loadType == FILE_LOAD_TYPE.UPLOAD) {
                        statusStr = context.getString(com.baidu.hi.email.R.string.fshare_status_upload_unknown);
                    } else {
                        statusStr = context.getString(com.baidu.hi.email.R.string.fshare_status_download_unknown);
                    }
                    statusColor = context.getResources().getColor(R.color.c_3);
                    break;
            }

            statusView.setText(statusStr);
            statusView.setTextColor(statusColor);

            // Only PROCESSING and PENDING show the ring: c_1 with the current progress while
            // processing, c_3 while pending.
            switch (fifo.fileStatus) {
                case PROCESSING:
                    progressView.setCricleProgressColor(context.getResources().getColor(R.color.c_1));
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setProgress(fifo.progress);
                    break;
                case PENDING:
                    progressView.setCricleProgressColor(context.getResources().getColor(R.color.c_3));
                    progressView.setVisibility(View.VISIBLE);
                    // The progress is set only when above zero.
                    if (fifo.progress > 0) {
                        progressView.setProgress(fifo.progress);
                    }
                    break;
                default:
                    // INVISIBLE keeps the bar's space in the layout, unlike GONE.
                    progressView.setVisibility(View.INVISIBLE);
                    break;
            }

            switch (fifo.fileStatus) {
                case FAILED:
                    dividerView.setVisibility(View.GONE);
                    break;
                default:
                    dividerView.setVisibility(View.GONE);
                    break;
            }
        } else {
            // Clears the views so text from a previous bind of this row does not remain.
            fileNameView.setText(null);
            fileSizeView.setText(null);
            statusView.setText(null);
            fileTypeView.setBackgroundResource(R.drawable.chat_item_file_non_selector);
            fileExtView.setVisibility(View.GONE);
            progressView.setVisibility(View.INVISIBLE);
            dividerView.setVisibility(View.GONE);
        }

        // Writes target details onto the shared file object on every bind, before the status check
        // below reads it.
        if (fifo != null && (chatInformation.isFShareMsg() || chatInformation.isFShareLinkMsg())) {
            // The chat type is copied as is; the switch below then picks which id goes with it.
            fifo.targetType = chatInformation.getChatType();
            switch (chatInformation.getChatType()) {
                // For chat types 2 and 6 the target is the group; for any other type it is the
                // sender.
                case 2:
                case 6:
                    fifo.targetId = chatInformation.getGroupId();
                    break;
                default:
                    fifo.targetId = chatInformation.getFromId();
                    break;
            }
            // The message id is stored as its decimal string; the uploader is the signed-in
            // account when the message is its own, otherwise the sender.
            fifo.msgId = String.valueOf(chatInformation.getMsgId());
            if (chatInformation.isSelf()) {
                fifo.uploaderUid = AccountManager.getInstance().getUid();
            } else {
                fifo.uploaderUid = chatInformation.getFromId();
            }
        }
        // Called even when fifo is null.
        FShareLogic.getInstance().verifyProcessingFileStatus(fifo, chatInformation);
    }
}
