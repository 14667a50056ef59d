/*
 * Compression callback that turns a successful image compression into an image chat message and
 * sends it through CallLogLogic. Only result code 1 is acted on; any other code is just logged.
 */
package com.baidu.hi.webapp.core.webview.views;

import com.baidu.hi.entity.ChatMessage;
import com.baidu.hi.logic.CallLogLogic;
import com.baidu.hi.utils.CompressResult;
import com.baidu.hi.utils.ImageCompressor;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片处理完成回调
 */
class HiAppActivity$17 implements ImageCompressor.CompressCallback {
    final /* synthetic */ HiAppActivity this$0;

    HiAppActivity$17(final HiAppActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onResult(int resultCode, CompressResult compressResult) {
        LogUtil.i("HiAppActivity", "onOperateFinish->resultCode:" + resultCode);
        switch (resultCode) {
            case 1:
                // Nothing is sent unless the result carries a bitmap and a non-empty md5.
                if (compressResult == null || compressResult.bitmap == null || !StringUtils2.isNotEmpty(compressResult.md5)) {
                    break;
                }
                // The bitmap is recycled at once; the message carries only md5 data, not pixels.
                compressResult.bitmap.recycle();
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setMsgType(3);
                chatMessage.setMd5(compressResult.md5);
                // Full-image results also carry the xlarge md5 and size.
                if (compressResult.isFullImage) {
                    chatMessage.setXlargeMd5(compressResult.xlargeMd5);
                    chatMessage.setXlargeSize(compressResult.xlargeSize);
                }
                List<ChatMessage> chats = new ArrayList<>();
                chats.add(chatMessage);
                // sendImages takes a list, so the single message is wrapped in a one-element list.
                CallLogLogic.getInstance().sendImages(this.this$0, chats, false);
                break;
        }
    }
}
