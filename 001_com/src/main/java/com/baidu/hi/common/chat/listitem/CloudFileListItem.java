/*
 * Renders a received cloud-shared file message in the chat list. inflateView builds the row once
 * and looks up the avatar, the file container and the name label; the row's tag points back to
 * this holder. On each bind, bindData refreshes the avatar, then loadCloudFile parses the message
 * body XML into a CloudFile. It then picks a CloudFileLayout subclass from the file extension and
 * swaps that layout into the container. The same container is the view returned as the bubble
 * background.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.CloudFile;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.FileTypeUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.ChatListView;

/**
 * 云共享文件收到item
 */
public class CloudFileListItem extends ChatItemBase {
    // 消息正文区域
    private RelativeLayout cloudFileContainer;

    /**
     * Type code 16 marks the received variant; the sent subclass overrides it with 17 after this
     * constructor returns.
     */
    public CloudFileListItem(Context context, int msgViewType, ChatListView chatListView) {
        super(context, msgViewType, chatListView);
        this.layoutResId = R.layout.item_netdisk_received;
        this.type = 16;
    }

    @Override
    public View inflateView(View parentView) {
        View convertView = LayoutInflater.from(context).inflate(layoutResId, null);

        iconView = (ImageView) convertView.findViewById(R.id.avatar);
        cloudFileContainer = (RelativeLayout) convertView.findViewById(R.id.chat_info_cloud_file);
        displayName = (TextView) convertView.findViewById(R.id.display_name);
        // The received row hides the sender name here; CloudFileSentListItem calls this method and
        // then turns the label back on.
        displayName.setVisibility(View.GONE);

        convertView.setTag(this);
        return convertView;
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public View getBackgroundView() {
        return cloudFileContainer;
    }

    @Override
    public View getFooterView() {
        return null;
    }

    /**
     * Order is avatar, file body, then name; the file body is rebuilt from the message on every
     * bind.
     */
    @Override
    public void bindData() {
        super.updateAvatar(chatInformation);
        loadCloudFile(chatInformation, this);
        super.updateDisplayName(chatInformation);
    }

    /**
     * Gives the parsed file the message's imid before handing it to the layout, so initViews and
     * initListener both see it.
     */
    private void loadCloudFile(ChatMessage2 chatInfo, CloudFileListItem holder) {
        final CloudFile file = CloudFile.fromXml(chatInfo.getMsgBody());
        // Takes the text after the last dot as the extension: "report.pdf" gives "pdf". With no
        // dot, lastIndexOf returns -1, so the +1 yields index 0 and the whole string is used.
        int renderViewTypeIndex = FileTypeUtils.getFileTypeIndex(file.fileType.substring(file.fileType.lastIndexOf(".") + 1));
        file.imid = chatInfo.getImid();

        CloudFileLayout cloudfilelayout = createCloudFileLayout(renderViewTypeIndex);
        LogUtil.d("ChatListitemLeftCloudFile", "cloudfilelayout is " + cloudfilelayout);
        cloudfilelayout.initViews(file);
        // Rows are reused, so the layout from the previous bind must be removed before the new one
        // is added; otherwise both would stack in the container.
        holder.cloudFileContainer.removeAllViews();
        holder.cloudFileContainer.addView(cloudfilelayout.rootView);
        // The click is bound only after the layout is attached to the container.
        cloudfilelayout.initListener(file);
    }

    /**
     * Maps the FileTypeUtils index to a layout: 0 image, 1 movie, 2 music, 3 doc. Both -1 and any
     * unlisted index fall back to the generic CloudFileLayout.
     */
    private CloudFileLayout createCloudFileLayout(int renderViewTypeIndex) {
        switch (renderViewTypeIndex) {
            case -1:
                return new CloudFileLayout(context, this);
            case 0:
                return new CloudImageLayout(context, this);
            case 1:
                return new CloudMovieLayout(context, this);
            case 2:
                return new CloudMusicLayout(context, this);
            case 3:
                return new CloudDocLayout(context, this);
            default:
                return new CloudFileLayout(context, this);
        }
    }
}
