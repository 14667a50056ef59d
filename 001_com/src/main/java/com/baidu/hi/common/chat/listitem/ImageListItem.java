/*
 * Renders an image message. inflateView caches the avatar, the name label and two image views.
 * bindData refreshes the avatar and name, tags the left image with a key built from the image's
 * properties, and then loads the file into the left image through loadImageFromPath. The right
 * image view is the one returned as both background and footer.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.push.R;
import com.baidu.hi.widget.ChatListView;

/**
 * 图片消息item
 */
public class ImageListItem extends ChatItemBase {
    ImageView leftImageView;
    ImageView rightImageView;
    public ImageListItem(Context context, int msgViewType, ChatListView chatListView) {
        super(context, msgViewType, chatListView);
        this.layoutResId = R.layout.item_image;
        // Type code 5 is used when the sender name is shown, and 1 otherwise.
        this.type = chatInformation.shouldShowName() ? 5 : 1;
    }
    @Override
    public View inflateView(View parentView) {
        View convertView = LayoutInflater.from(context).inflate(layoutResId, null);
        iconView = (ImageView) convertView.findViewById(R.id.avatar);
        //左图片
        leftImageView = (ImageView) convertView.findViewById(R.id.chat_info_image_left);
        //右图片
        rightImageView = (ImageView) convertView.findViewById(R.id.chat_info_image_right);
        displayName = (TextView) convertView.findViewById(R.id.display_name);
        convertView.setTag(this);
        return convertView;
    }

    @Override
    public View getHeaderView() {
        return  null;
    }

    @Override
    public View getBackgroundView() {
        return rightImageView;
    }

    @Override
    public View getFooterView() {
        return rightImageView;
    }

    @Override
    public void bindData() {
        super.updateAvatar(chatInformation);
        super.updateDisplayName(chatInformation);
        // The key is plain left-to-right string concatenation: path "a.jpg", width 200, height
        // 300, status 1 and cut count 0 give "a.jpg20030010". It changes whenever any of these
        // five values changes.
        String rightTag = chatInformation.getFilePath() + chatInformation.getImageWidth()  +
                chatInformation.getImageHeight() + chatInformation.getImageStatus()  + chatInformation.getCutCount();
        // The tag is set before the load starts, so it already reflects the current message when
        // loadImageFromPath runs.
        leftImageView.setTag(rightTag);
        loadImageFromPath(chatInformation, chatInformation.getFilePath(), leftImageView);
    }
}
