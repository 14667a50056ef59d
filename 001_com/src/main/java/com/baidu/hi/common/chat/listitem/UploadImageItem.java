/*
 * Shows an image being uploaded with a progress bar, percent text and status view. bind builds a
 * tag from the message's image fields, tags the image view with it and loads the image. It then
 * maps the upload state onto the progress widgets, and only after that calls resetViews.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.widget.ChatListView;

/**
 * Item for uploading image.
 *
 */
public class UploadImageItem extends ChatItemCommon {

    private ImageView imageView;

    private ImageView overlayView;

    private ProgressBar progressBar;

    private TextView percentText;

    public UploadImageItem(Context context, int index, ChatListView listView) {
        super(context, index, listView);
        layoutResId = 2131362002;
        type = 3;
    }

    @Override
    public View inflateView(View contentView) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        imageView = (ImageView) view.findViewById(2131231769);
        overlayView = (ImageView) view.findViewById(2131231770);
        statusView = view.findViewById(2131231775);
        statusIcon = (ImageView) view.findViewById(2131231794);
        progressBar = (ProgressBar) view.findViewById(2131231771);
        percentText = (TextView) view.findViewById(2131231772);
        view.setTag(this);
        return view;
    }

    @Override
    public View getBubbleAnchor() {
        return null;
    }

    @Override
    public View getLeftAnchor() {
        return overlayView;
    }

    @Override
    public View getRightAnchor() {
        return overlayView;
    }

    @Override
    public View getStatusAnchor() {
        return statusView;
    }

    @Override
    public void bind() {
        // The tag joins image path, hash, extension, version and cut count with no separator, so
        // it changes whenever any of them does.
        String imageTag = chatInformation.getImagePath() + chatInformation.getMsgHash() + chatInformation.getMsgExt()
                + chatInformation.getMsgVersion() + chatInformation.getCutCount();
        imageView.setTag(imageTag);
        bindUploadImage(chatInformation, chatInformation.getImagePath(), imageView);
        updateUploadState(chatInformation, imageTag);
        super.resetViews();
    }

    private void updateUploadState(ChatMessage2 chat, String chatTag) {
        // The progress bar carries the same key under the tag_overlay prefix, linking it to this
        // image.
        progressBar.setTag("tag_overlay" + chatTag);
        // In every case the percent text shows 100 minus the bar's progress: state 1 gives bar 0
        // and 100 percent, states 2, 3 and 5 give bar 100 and 0 percent, and state 4 gives bar 5
        // and 95 percent; only state 4 shows the text.
        switch (chat.uploadState) {
            // Any state not listed, such as 0, shows the status view with a full bar and hidden
            // text.
            default:
                statusView.setVisibility(View.VISIBLE);
                progressBar.setProgress(100);
                percentText.setText(String.format(context.getString(R.string.upload_image_percent), 0));
                percentText.setVisibility(View.GONE);
                break;
            case 1:
                statusView.setVisibility(View.GONE);
                progressBar.setProgress(0);
                percentText.setText(String.format(context.getString(R.string.upload_image_percent), 100));
                percentText.setVisibility(View.GONE);
                break;
            case 2:
            case 3:
            case 5:
                statusView.setVisibility(View.GONE);
                progressBar.setProgress(100);
                percentText.setText(String.format(context.getString(R.string.upload_image_percent), 0));
                percentText.setVisibility(View.GONE);
                break;
            case 4:
                statusView.setVisibility(View.GONE);
                progressBar.setProgress(5);
                percentText.setText(String.format(context.getString(R.string.upload_image_percent), 95));
                percentText.setVisibility(View.VISIBLE);
                break;
        }
        // Whatever the state, the status icon is hidden and the status view made clickable.
        statusIcon.setVisibility(View.GONE);
        statusView.setClickable(true);
    }
}
