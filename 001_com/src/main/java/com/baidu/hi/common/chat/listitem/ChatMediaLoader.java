/*
 * Shows a video thumbnail by delegating to the adapter of the given list.
 */
package com.baidu.hi.common.chat.listitem;

import android.widget.ImageView;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.widget.ChatListView;

/**
 * 媒体资源加载器，通过列表的Adapter显示视频缩略图
 */
class ChatMediaLoader {
    public boolean showVideoThumbnail(ChatListView listView, ChatMessage2 message, String pathTag,
                                       ImageView videoImageView, boolean showLoading) {
        // Returns the adapter's result unchanged; listView must be non-null.
        return listView.getListAdapter().showVideoThumbnail(message, pathTag, videoImageView, showLoading);
    }
}
