/*
 * Forwards a merged-message card to a single chat. onClick parses the card's click-item selector
 * link and checks that its path holds only digits. It then builds viewer parameters from the link,
 * sets the card title on them and stores them as the merged-message root. Last, it posts the
 * forward to the task executor. A failed check shows a forward-failed toast and logs, and nothing
 * is posted.
 */
package com.baidu.hi.common.chat.action;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.hi.activities.SelectActivity;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.message.mergedmessage.MergedMessageLogic;
import com.baidu.hi.message.richmedia.ArticleBlockV5;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;

public class ForwardMergedMessageClick implements ClickAction {

    final Context context;
    private final ChatMessage2 chatInformation;

    ForwardMergedMessageClick(final Context context, final ChatMessage2 chatInformation) {
        this.context = context;
        this.chatInformation = chatInformation;
    }

    @Override
    public void onClick() {
        // The message's rich content must be an ArticleBlockV5; any other type fails this cast.
        final ArticleBlockV5 articleBlock = ((ArticleBlockV5)chatInformation.getRichContent());
        try {
            Uri uri = Uri.parse(articleBlock
                    .getClickItem().getSelector().ref);
            // Drops the leading slash of the path to get the id; for example, a path of /12345
            // gives 12345.
            String mid = uri.getPath().substring(1);
            if (!TextUtils.isDigitsOnly(mid)) {
                ToastUtil.showToast(R.string.merged_msg_forward_fail);
                LogUtil.e("ForwardMergedMsgListener", "forwardMergedMessages: empty mid");
                return;
            }
            final MergedMessageLogic.MergedMsgViewerParams params =
                    MergedMessageLogic.parseViewerParams(uri.toString());
            if (params == null) {
                ToastUtil.showToast(R.string.merged_msg_forward_fail);
                LogUtil.e("ForwardMergedMsgListener", "forwardMergedMessages: empty mid");
                return;
            }
            params.setTitle(articleBlock.getTitleItem().getContent());
            MergedMessageLogic.getInstance().resetRootParams(params);

            TaskExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The stored context is cast to SelectActivity when this task runs, so the
                    // action must be created from one.
                    MergedMessageLogic.getInstance()
                            .selectSingleForward((SelectActivity) context,
                                    params.getChatType(), params.getChatId(), params.getRootMid());
                }
            });
        } catch (NumberFormatException e) {
            // Only NumberFormatException is caught here, and it gets the same failure toast as the
            // failed checks.
            LogUtil.e("ForwardMergedMsgListener", "forwardMergedMessages:" + e);
            ToastUtil.showToast(R.string.merged_msg_forward_fail);

        }
    }
}
