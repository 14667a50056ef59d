/*
 * Renders a video message bubble. The constructor picks type 45 for received messages and 44 for
 * sent ones. inflateView caches the avatar, thumbnail, size, duration and status views and hides
 * the display name. bindData sizes the thumbnail from the entity's thumbnail dimensions, hands
 * loading to a per-item ChatMediaLoader, and shows the duration and, where handled is not 1, the
 * file size. The thumbnail doubles as header and background view, and the getters expose the
 * thumbnail and status views to other code.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.email.R;
import com.baidu.hi.entity.VideoEntity;
import com.baidu.hi.widget.ChatListView;

/**
 * 显示视频.
 */
public class VideoChatListItem extends ChatItemBase {

    /** 缩略图. */
    private ImageView thumbnailView;
    /** 文件大小. */
    private TextView sizeView;
    /** 时长. */
    private TextView durationView;
    /** 状态图标: tapping it cancels the video's running transfer. */
    private ImageView statusView;

    /** 缩略图加载策略. */
    private final ChatMediaLoader thumbnailLoader;


    public VideoChatListItem(Context context, int fragmentType, ChatListView parent) {
        super(context, fragmentType, parent);
        layoutResId = R.layout.item_chat_video;
        type = chatInformation.isReceived() ? 45 : 44;
        thumbnailLoader = new ChatMediaLoader();
    }

    @Override
    public View inflateView(View parent) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        iconView = (ImageView) view.findViewById(R.id.item_common_chat_head);
        thumbnailView = (ImageView) view.findViewById(R.id.item_chat_video_thumbnail);
        displayName = (TextView) view.findViewById(R.id.tv_display_name_item_chat);
        sizeView = (TextView) view.findViewById(R.id.fileSize);
        durationView = (TextView) view.findViewById(R.id.duration);
        statusView = (ImageView) view.findViewById(R.id.video_play);
        displayName.setVisibility(View.GONE);
        view.setTag(this);
        return view;
    }

    public ImageView getThumbView() {
        return thumbnailView;
    }

    public ImageView getStatusView() {
        return statusView;
    }

    @Override
    public View getHeaderView() {
        return thumbnailView;
    }

    @Override
    public View getBackgroundView() {
        return thumbnailView;
    }

    @Override
    public View getFooterView() {
        return null;
    }

    @Override
    public void bindData() {
        // The avatar and name updates run before the null check, so they refresh even without a
        // video entity.
        super.updateAvatar(chatInformation);
        super.updateDisplayName(chatInformation);

        final VideoEntity videoEntity = chatInformation.getVideoEntity();
        if (videoEntity == null) {
            return;
        }

        // The tag joins the thumbnail name with the message id, chat id, time and cut count, so it
        // differs per message even when two messages share one thumbnail. The loader itself gets
        // only the md5 plus ".jpg".
        final String url = videoEntity.thumbMD5 + ".jpg" + chatInformation.getMsgId() + chatInformation.getChatId()
                + chatInformation.getMsgTime() + chatInformation.getCutCount();
        thumbnailView.setTag(url);
        // Fits the view to the thumbnail's width and height within the limits 300 and 480.
        VideoEntity.fitViewSize(thumbnailView,
                videoEntity.thumbSizeX, videoEntity.thumbSizeY, 300, 480);
        thumbnailLoader.showVideoThumbnail(listView, chatInformation, videoEntity.thumbMD5 + ".jpg", thumbnailView, true);
        durationView.setText(VideoEntity.formatDuration(videoEntity.videoDuration));
        // The size is shown for any handled value other than 1 and hidden when it is 1.
        if (videoEntity.handled != 1) {
            sizeView.setVisibility(View.VISIBLE);
            sizeView.setText(Formatter.formatFileSize(context, videoEntity.videoSize));
        } else {
            sizeView.setVisibility(View.GONE);
        }
    }
}
