/*
 * Opens the image preview for a chat item with the EDIT_IMAGE_AFTER_DOWNLOAD flag set to true.
 * Each click builds a new ImagePreviewTouchListener only to call openImagePreview, passing null
 * where a view would go.
 */
package com.baidu.hi.common.chat.action;

import android.content.Context;
import android.os.Bundle;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.common.chat.touch.ImagePreviewTouchListener;

public class EditImageClick implements  ClickAction {
    final Context context;
    private final ChatItem chatItem;

    public EditImageClick(final Context context, final ChatItem chatItem) {
        this.context = context;
        this.chatItem = chatItem;
    }

    @Override
    public void onClick() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("EDIT_IMAGE_AFTER_DOWNLOAD", true);
        new ImagePreviewTouchListener(context, chatItem).openImagePreview(null, bundle);
    }
}
