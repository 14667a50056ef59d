/*
 * Handles a click on a chat row carrying a group app: when chatInformation.groupApp is set,
 * GroupAppLogic opens that app's frame; otherwise only a debug toast appears.
 */
package com.baidu.hi.common.chat.click;

import android.content.Context;
import android.view.View;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.group.applogic.GroupAppLogic;
import com.baidu.hi.utils.ToastUtil;

class AppClickListener extends ChatClickListener {

    AppClickListener(Context context, ChatItem listItem) {
        super(context, listItem);
    }

    @Override
    public void onClick(View view) {
        if (chatInformation.groupApp != null) {
            ToastUtil.showDebugToast("点击打开应用");
            GroupAppLogic.getInstance().openGroupAppFrame(context, chatInformation.groupApp, null);
        } else {
            ToastUtil.showDebugToast("应用为null");
        }

    }
}
