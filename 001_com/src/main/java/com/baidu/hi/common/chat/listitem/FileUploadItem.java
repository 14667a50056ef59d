/*
 * Shows one chat message carrying an enterprise app file as a list row. inflateView builds a fresh
 * layout, finds its child views and tags the row with this item. bindData then fills name, size,
 * app name and icon from the message's BoothCard, and sets the status text, its colour and the
 * visibility of the progress ring, sending icon and send-status view by file status. A processing
 * file starts the sending animation and asks EnterpriseCloudLogic for progress on each bind. Other
 * statuses clear the animation and mark the message's animatingMap entry false if it exists. The
 * head icon is loaded last on every bind.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.eapp.logic.EnterpriseCloudLogic;
import com.baidu.hi.entity.BoothCard;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.logic.SdUrlManager;
import com.baidu.hi.plugin.R;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.widget.ChatListView;
import com.baidu.hi.widget.CircleProgressBar;

/**
 * Row for an enterprise file upload, view type 52.
 */
public class FileUploadItem extends ChatItemCommon {

    /**
     * Looked up in inflateView and null before it, so bindData must run after it.
     */
    private View fileTypeView;
    private TextView fileNameView;
    private TextView fileSizeView;
    private TextView statusView;
    private CircleProgressBar progressView;
    private TextView appNameView;

    /**
     * layoutResId is set after the super constructor and before inflateView reads it; type 52
     * marks this row kind.
     */
    public FileUploadItem(final Context context, int position, final ChatListView listView) {
        super(context, position, listView);
        layoutResId = R.layout.list_item_file_upload;
        type = 52;
    }

    @Override
    public View inflateView(View oldView) {
        // Always inflates a new layout and ignores oldView. The tag points the row back to this
        // item.
        View convertView = LayoutInflater.from(context).inflate(layoutResId, null);
        // sendStatusView and sendingIcon are inherited fields filled here; getActionView returns
        // sendStatusView, so it is null until this runs.
        sendStatusView = convertView.findViewById(R.id.chat_sent_state);
        sendingIcon = (ImageView) convertView.findViewById(R.id.iv_sending);
        fileTypeView = convertView.findViewById(R.id.file_type);
        fileNameView = (TextView) convertView.findViewById(R.id.file_title);
        fileSizeView = (TextView) convertView.findViewById(R.id.file_size);
        statusView = (TextView) convertView.findViewById(R.id.file_status);
        progressView = (CircleProgressBar) convertView.findViewById(R.id.file_status_progress);
        appNameView = (TextView) convertView.findViewById(R.id.app_name);
        convertView.setTag(this);
        return convertView;
    }

    /**
     * No header view for this row type.
     */
    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public View getBackgroundView() {
        return fileTypeView;
    }

    @Override
    public View getFooterView() {
        return null;
    }

    /**
     * The action view is the send-status view, which bindData makes visible only for FAILED.
     */
    @Override
    public View getActionView() {
        return sendStatusView;
    }

    @Override
    public void bindData() {
        fileTypeView.setTag(chatInformation.getMsgId());
        // Made visible on every bind, including when the file data is null and its text is
        // cleared.
        statusView.setVisibility(View.VISIBLE);

        BoothCard dataObj = chatInformation.getEappFile();
        String statusStr = "";
        int statusColor = 0;
        if (dataObj != null) {
            // Every bind of a processing file asks for a fresh progress query.
            if (dataObj.getFileStatus() == FILE_STATUS.PROCESSING) {
                EnterpriseCloudLogic.getInstance().queryProgress(chatInformation);
            }

            // Starts at 0 and is overwritten by getFileTypeIcon before use.
            int fileTypeResId = 0;
            // The app name comes from the file's agent id.
            appNameView.setText(SdUrlManager.getInstance().getEappNameById(dataObj.getAgentId()));
            fileNameView.setText(dataObj.getFileName());
            fileSizeView.setText(FileUtil3.formatFileSize(dataObj.getFileSize()));
            fileTypeResId = FileUtil3.getFileTypeIcon(dataObj.getFileType());
            fileTypeView.setBackgroundResource(fileTypeResId);

            // Example: a FAILED file hides the ring and sending icon, shows the send-status view
            // and displays fshare_status_fail in c_3; only PROCESSING uses c_1.
            switch (dataObj.getFileStatus()) {
                case PROCESSING:
                    // The animation starts before the views are updated; the other cases stop it
                    // with clearAnimation.
                    startSendingAnimation(chatInformation);
                    statusStr = dataObj.getProgress() + "%";
                    statusColor = context.getResources().getColor(com.baidu.hi.push.R.color.c_1);

                    // A zero or negative progress is shown as 0.
                    if (dataObj.getProgress() > 0) {
                        progressView.setProgress(dataObj.getProgress());
                    } else {
                        progressView.setProgress(0);
                    }
                    progressView.setCricleProgressColor(context.getResources().getColor(com.baidu.hi.push.R.color.c_1));
                    progressView.setVisibility(View.VISIBLE);
                    // While processing, the sending icon replaces the send-status view.
                    sendingIcon.setVisibility(View.VISIBLE);
                    sendStatusView.setVisibility(View.GONE);
                    break;

                case PENDING:
                    // Marks the animation stopped only if the key is already present, so messages
                    // that never animated get no entry. Later cases do the same.
                    if (animatingMap.containsKey(chatInformation.getMsgKey())) {
                        animatingMap.put(chatInformation.getMsgKey(), false);
                    }
                    sendingIcon.clearAnimation();
                    sendingIcon.setVisibility(View.GONE);
                    sendStatusView.setVisibility(View.GONE);

                    statusStr = context.getString(com.baidu.hi.email.R.string.fshare_status_pending);
                    statusColor = context.getResources().getColor(com.baidu.hi.push.R.color.c_3);
                    progressView.setCricleProgressColor(context.getResources().getColor(com.baidu.hi.push.R.color.c_3));
                    progressView.setVisibility(View.VISIBLE);
                    // The progress is set only when above zero; otherwise the bar keeps its
                    // previous value.
                    if (dataObj.getProgress() > 0) {
                        progressView.setProgress(dataObj.getProgress());
                    }
                    break;

                // FINISHED hides the ring, the sending icon and the send-status view, leaving only
                // the status text.
                case FINISHED:
                    if (animatingMap.containsKey(chatInformation.getMsgKey())) {
                        animatingMap.put(chatInformation.getMsgKey(), false);
                    }
                    sendingIcon.clearAnimation();
                    sendStatusView.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                    sendingIcon.setVisibility(View.GONE);
                    statusStr = context.getString(com.baidu.hi.email.R.string.fshare_status_upload_done);
                    statusColor = context.getResources().getColor(com.baidu.hi.push.R.color.c_3);
                    break;

                case FAILED:
                    if (animatingMap.containsKey(chatInformation.getMsgKey())) {
                        animatingMap.put(chatInformation.getMsgKey(), false);
                    }
                    sendingIcon.clearAnimation();
                    progressView.setVisibility(View.GONE);

                    // Converts 29dp to pixels, rounding to nearest. At density 1.5, 43.5 + 0.5
                    // gives 44px.
                    int paddingLeft = (int)(context.getResources().getDisplayMetrics().density * 29 + 0.5f);
                    appNameView.setPadding(paddingLeft, 0, 0, 0);

                    sendingIcon.setVisibility(View.GONE);
                    sendStatusView.setVisibility(View.VISIBLE);
                    statusStr = context.getString(com.baidu.hi.email.R.string.fshare_status_fail);
                    statusColor = context.getResources().getColor(com.baidu.hi.push.R.color.c_3);
                    break;

                default:
                    // Any other status reads as upload done and hides the ring, but leaves the
                    // sending icon and send-status view as they were.
                    if (animatingMap.containsKey(chatInformation.getMsgKey())) {
                        animatingMap.put(chatInformation.getMsgKey(), false);
                    }
                    sendingIcon.clearAnimation();
                    statusStr = context.getString(com.baidu.hi.email.R.string.fshare_status_upload_done);
                    statusColor = context.getResources().getColor(com.baidu.hi.push.R.color.c_3);
                    progressView.setVisibility(View.GONE);
                    break;
            }

            // Text and colour are applied once after the switch; every case sets both, so the 0
            // default colour is never used.
            statusView.setText(statusStr);
            statusView.setTextColor(statusColor);
        } else {
            // Without file data the views are blanked and the generic icon is shown; the sending
            // icon and send-status view are left unchanged.
            fileNameView.setText(null);
            fileSizeView.setText(null);
            statusView.setText(null);
            appNameView.setText(null);
            fileTypeView.setBackgroundResource(com.baidu.hi.push.R.drawable.chat_item_file_non_selector);
            progressView.setVisibility(View.GONE);
        }
        // The head icon loads whether or not file data exists.
        loadHeadIcon();
    }

}
