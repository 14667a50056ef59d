/*
 * Long-press handling for a booth card message. When the message has no booth card file, it shows
 * an open-failure toast and logs an error. Otherwise it offers retry and delete only when the
 * file's status is FAILED, and it returns early if the menu ends up empty. A picked row is logged
 * and dispatched through ChatItemActionBuilder.createAction. Every path returns false.
 */
package com.baidu.hi.common.chat.longclick;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.menu.ChatMenuBuilder;
import com.baidu.hi.common.chat.action.ChatItemActionBuilder;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.email.R;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.logic.ListPopupManager;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ToastUtil;

class BoothCardLongClick extends BaseLongClick {

    public BoothCardLongClick(Context context, ChatItem chatListItem) {
        super(context, chatListItem);
    }

    @Override
    public boolean onLongClick(View view) {
        //如果分享的名片不存在了//弹出 toast 查看失败
        if (chatInformation.getBoothCardFile() == null) {
            ToastUtil.showToast(R.string.fshare_detail_open_fail);
            LogUtil.e("BoothCardOnLongClick", "ChatListViewAdpater::initFShareListener::"
                    + "ChatListItem::onClick::fSharefile == null");
        } else {
            ChatMenuBuilder menu = new ChatMenuBuilder(context);
            // With any other status no item is added, so the empty check below returns before any
            // popup is shown.
            if (chatInformation.getBoothCardFile().getFileStatus() == FILE_STATUS.FAILED) {
                //如果这个消息长按中含有重试
                menu.addRetryItem().addDeleteItem();
            }
            final String[] title = menu.getTitles();
            final Integer[] icons = menu.getIcons();
            final Integer[] actionIds = menu.getActionIds();
            // Null or empty arrays mean there is nothing to show; returning false leaves the press
            // unconsumed.
            if (actionIds == null || actionIds.length == 0 || title == null || title.length == 0) {
                return false;
            }
            ListPopupManager.getInstance().show(context, view, chatListItem.getChatListView(), title, icons, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //发送log
                    BusinessReport.reportLongClick(17, actionIds[position]);
                    ChatItemActionBuilder builder = new ChatItemActionBuilder();
                    builder.createAction(actionIds[position], context, chatListItem).onClick();
                }
            });
        }
        return false;
    }

}
