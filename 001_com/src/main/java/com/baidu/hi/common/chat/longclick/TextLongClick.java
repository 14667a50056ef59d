/*
 * Long-press menu for text-like messages. onLongClick first lets LongClickInterceptor swallow the
 * press. Otherwise it picks an anchor view from the concrete row type, calls showMenu with the
 * message's display content, and then marks the row pressed. showMenu offers copy-text, share,
 * favorite after a successful send, and group app items. It passes the content to
 * createActionWithArgs for the non-group-app rows.
 */
package com.baidu.hi.common.chat.longclick;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.menu.ChatMenuBuilder;
import com.baidu.hi.common.chat.action.ChatItemActionBuilder;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.common.chat.listitem.TranslatableTextBubbleItem;
import com.baidu.hi.common.chat.listitem.TextListItem;
import com.baidu.hi.common.chat.listitem.TranslatableTextItem;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.group.bean.GroupApp;
import com.baidu.hi.logic.ListPopupManager;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.LongClickInterceptor;

/**
 * 文本消息的长按监听类
 */
class TextLongClick extends BaseLongClick {

    TextLongClick(Context context, ChatItem chatListItem) {
        super(context, chatListItem);
    }

    /**
     * content is captured when the menu opens, so a click acts on the text as it was displayed at
     * long-press time.
     */
    private void showMenu(final String content, final ChatMessage2 message, final ChatItem chatItem, View textView) {
        ChatMenuBuilder menu = new ChatMenuBuilder(context);
        menu.addCopyTextItem().addShareItem();
        if (message.isSendSuccess()) {
            menu.addFavoriteItem();
        }
        // The arrays come from the builder that appendGroupAppItems returns, so the group app rows
        // are included and share positions with the base items.
        ChatMenuBuilder extMenu = MessageManager.getInstance().appendGroupAppItems(context, message, menu, false);
        final String[] title = extMenu.getTitles();
        final Integer[] actionIds = extMenu.getActionIds();
        final Object[] extras = extMenu.getExtras();
        final Integer[] icons = extMenu.getIcons();
        ListPopupManager.getInstance().show(context, textView, chatItem.getChatListView(), title, icons, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //发送log
                BusinessReport.reportLongClick(1, actionIds[position]);
                // GroupApp extras run their own action; every other row gets the displayed text as
                // an argument.
                if (extras[position] instanceof GroupApp) {
                    new ChatItemActionBuilder()
                            .createGroupAppAction(actionIds[position], context, chatItem, (GroupApp) extras[position])
                            .onClick();
                } else {
                    ChatItemActionBuilder builder = new ChatItemActionBuilder();
                    builder.createActionWithArgs(actionIds[position], context, chatItem, content).onClick();
                }

            }
        });
    }

    @Override
    public boolean onLongClick(View view) {
        String content = chatInformation.getDisplayContent();
        LogUtil.d("LeftTextOnLongClick", "SplitMsg::ViewGroup::onLongClick ");
        // When the interceptor fires, the press is consumed with no menu, and the row is not
        // marked pressed.
        if (LongClickInterceptor.getInstance().shouldIntercept()) {
            return true;
        }
        // A received text's row (TextListItem) shows the menu at its bubble.
        if (chatListItem instanceof TranslatableTextItem) {
            TranslatableTextItem item = (TranslatableTextItem) chatListItem;
            View textView = item.getTextView();
            showMenu(content, chatInformation, chatListItem, textView);
        } else if (chatListItem instanceof TextListItem) {
            // A TextListItem anchors the popup at its header view, not at a text view.
            showMenu(content, chatInformation, chatListItem, ((TextListItem) chatListItem).getHeaderView());
        } else {
            // Every row that is neither of the two types above is cast to
            // TranslatableTextBubbleItem; any other row type would throw a ClassCastException
            // here.
            TranslatableTextBubbleItem item = (TranslatableTextBubbleItem) chatListItem;
            View textView = item.getTextView();
            showMenu(content, chatInformation, chatListItem, textView);
        }
        chatListItem.setPressed(true);
        return true;
    }

}
