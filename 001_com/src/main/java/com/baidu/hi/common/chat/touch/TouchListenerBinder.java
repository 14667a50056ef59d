/*
 * Chooses a touch listener from a message's display type and installs it on the message body view.
 */
package com.baidu.hi.common.chat.touch;

import android.content.Context;
import android.view.View;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.entity.ShareInfo;

/**
 * Message Item 点击处理类
 */
public class TouchListenerBinder {
    /** 上下文 */
    private final Context context;

    /** 数据实体 */
    private final ChatItem listItem;

    /** 消息类型 */
    private final int msgType;

    /** 消息体视图，点击区域 */
    private final View view;

    /**
     * 构造函数
     *
     * @param context  页面上下文
     * @param listItem 数据实体
     * @param view     点击区域
     */
    public TouchListenerBinder(Context context, final ChatItem listItem, View view) {
        this.context = context;
        this.listItem = listItem;
        // The display type is read once here, so attachTouchListener uses the type the message had
        // when the binder was built.
        this.msgType = listItem.getChatInformation().getDisplayType();
        this.view = view;
    }

    /**
     * 视图绑定事件
     */
    public void attachTouchListener() {
        BaseTouchListener touchListener = null;
        // Types 1, 3 and 5 open the image preview; types 30 to 32 open the expression preview.
        switch (msgType) {
            case 1:
            case 3:
            case 5:
                touchListener = new ImagePreviewTouchListener(context, listItem);
                break;

            case 27:
            case 28:
            case 29:
                // 分享消息，仅图片类型可预览
                ShareInfo shareInfo = ShareInfo.fromShareInfoXml(listItem.getChatInformation().getMsgBody());
                if (shareInfo != null) {
                    listItem.getChatInformation().setShareInfo(shareInfo);
                    switch (shareInfo.getContentType()) {
                        case IMAGE:
                            touchListener = new ImagePreviewTouchListener(context, listItem);
                            break;
                    }
                }
                break;
            case 30:
            case 31:
            case 32:
                touchListener = new ExpressionTouchListener(context, listItem);
                break;
        }
        if (view != null) {
            // Other types arrive here with null, which removes any listener left on a reused view.
            view.setOnTouchListener(touchListener);
        }
    }
}
