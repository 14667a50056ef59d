/*
 * Opens PreviewImageDetails for an image message. onTouch handles a finished tap, while
 * openImagePreview builds and starts the intent and can also be called with no event.
 * buildThumbnailKey supplies the value sent as key_images_current_thumbnail.
 */
package com.baidu.hi.common.chat.touch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.hi.activities.album.PreviewImageDetails;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.ToastUtil;

/**
 * 图片消息的点击事件
 */
public class ImagePreviewTouchListener extends BaseTouchListener {

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param data    聊天列表数据实体
     */
    public ImagePreviewTouchListener(final Context context, final ChatItem data) {
        super(context, data);
    }

    /**
     * 构建key
     *
     * @param data 消息
     * @return tag
     */
    private String buildThumbnailKey(final ChatMessage2 data) {
        final long id;
        // Chat types 2 and 6 key on the group id; every other type keys on the target id.
        switch (data.getChatType()) {
            case 2:
            case 6:
                id = data.getGroupId();
                break;
            default:
                id = data.getTargetId();
                break;
        }
        final long applyOrReplaceTs = data.getApplyOrReplaceTs();
        final long webPic = data.getWebPic();
        final int msgSubType = data.getMsgSubType();
        final int cutCount = data.getCutCount();
        // Fields are joined with no separator, so id 12, timestamp 345, webPic 0, subtype 1 and
        // cutCount 0 give "12345010".
        return id + "" + applyOrReplaceTs + "" + webPic + "" + msgSubType + "" + cutCount;
    }

    /**
     * 打开图片预览
     *
     * @param event   事件
     * @param bundle1 图片扩展参数
     */
    public void openImagePreview(@Nullable MotionEvent event, @Nullable Bundle bundle1) {
        // A null event puts the animation origin at 0, 0.
        float x0 = event == null ? 0f : event.getRawX();
        float y0 = event == null ? 0f : event.getRawY();
        Intent intent = new Intent(context, PreviewImageDetails.class);
        intent.putExtra("key_images_is_group", chatInformation.getChatType());
        intent.putExtra("key_images_current_thumbnail", buildThumbnailKey(chatInformation));
        intent.putExtra("start_activity_from", "start_activity_from_chat_history");
        intent.putExtra("OFFSETX", x0);
        intent.putExtra("OFFSETY", y0);
        intent.putExtra("FROMX", 0f);
        intent.putExtra("FROMY", 0f);
        if (bundle1 != null) {
            // Extras from bundle1 are added last, so they replace any extra above that has the
            // same key.
            intent.putExtras(bundle1);
        }
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
        // The report is sent after the activity is started.
        if (chatInformation.needReport()) {
            BusinessReport.report(chatInformation, -1);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listItem.isPressed()) {
                listItem.setPressed(false);
                // A pressed item only has its flag cleared, and the release is not consumed.
                return false;
            }
            // Without enough storage nothing opens, but the release is still consumed.
            if (ToastUtil.hasEnoughStorage(204800L)) {
                openImagePreview(event, null);
            }
            return true;
        }
        return false;
    }
}
