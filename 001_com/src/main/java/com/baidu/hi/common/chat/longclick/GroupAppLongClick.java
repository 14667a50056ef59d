/*
 * Long-press menu built only from pluggable items: group app items from MessageManager, then
 * extension items from EappLogic once it answers. The row is marked pressed first, and onLongClick
 * returns true at once, so the popup opens later from the callback. On click, the row's extra
 * picks the action: a GroupApp runs a group app action, an EappEntity runs an Eapp action, and
 * anything else runs a plain action.
 */
package com.baidu.hi.common.chat.longclick;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.menu.ChatMenuBuilder;
import com.baidu.hi.common.chat.action.ChatItemActionBuilder;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.entity.json.EappExtensionEntity;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.group.bean.GroupApp;
import com.baidu.hi.logic.ListPopupManager;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.utils.BusinessReport;

import java.util.Map;

/**
 * 可定制的插件类型长按
 */
class GroupAppLongClick extends BaseLongClick {

    public GroupAppLongClick(Context context, ChatItem chatListItem) {
        super(context, chatListItem);
    }

    /**
     * The four parallel arrays are read here and captured by the click listener, so one position
     * selects the same item in each of them.
     */
    void showMenu(final View view, ChatMenuBuilder menu) {
        final String[] title = menu.getTitles();
        final Integer[] actionIds = menu.getActionIds();
        final Integer[] icons = menu.getIcons();
        final Object[] extras = menu.getExtras();
        ListPopupManager.getInstance().show(context, view, chatListItem.getChatListView(), title, icons, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //发送log
                BusinessReport.reportLongClick(2, actionIds[position]);
                if (extras[position] instanceof GroupApp) {
                    new ChatItemActionBuilder()
                            .createGroupAppAction(actionIds[position], context, chatListItem, (GroupApp) extras[position])
                            .onClick();
                } else if (extras[position] instanceof EappEntity) {
                    new ChatItemActionBuilder().createEappAction(actionIds[position], context, chatListItem,
                            (EappEntity) extras[position]).onClick();
                } else {
                    ChatItemActionBuilder builder = new ChatItemActionBuilder();
                    builder.createAction(actionIds[position], context, chatListItem).onClick();
                }

            }
        });
    }

    @Override
    public boolean onLongClick(final View view) {
        // The row is set pressed before the asynchronous load starts, not after the popup appears.
        chatListItem.setPressed(true);
        final ChatMenuBuilder menu = new ChatMenuBuilder(context);
        // No items are added to the base builder here; every row comes from appendGroupAppItems
        // and the extension load.
        final ChatMenuBuilder extMenu = MessageManager.getInstance().appendGroupAppItems(context, chatInformation, menu, false);

        EappLogic.getInstance().loadExtensionMenus(new EappLogic.ExtensionMenuCallback() {

            @Override
            public void onMenus(Map<EappEntity, EappExtensionEntity> extensionMap) {
                // Extensions go onto extMenu, the builder returned by appendGroupAppItems, so both
                // sets of items share one popup.
                EappLogic.getInstance().addExtensionMenus(extMenu, extensionMap);
                showMenu(view, extMenu);
            }

            @Override
            public void onNoMenus() {
                showMenu(view, extMenu);
            }
        });
        return true;
    }

}
