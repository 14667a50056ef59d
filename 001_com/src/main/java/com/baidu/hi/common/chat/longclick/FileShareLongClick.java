/*
 * Long-press menu for a shared file message. onLongClick returns false when the file is missing or
 * the message was recalled. Otherwise it has FShareLogic check the file's processing status and
 * builds the base items in buildMenu. When the file has an id, it waits for EappLogic to supply
 * extension items, and then showFileMenu adds retry and delete and opens the popup. On click, a
 * row whose extra is an EappEntity runs an Eapp action; every other row runs a plain action.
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
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fshare.FShareLogic;
import com.baidu.hi.logic.ListPopupManager;
import com.baidu.hi.logic.SdUrlManager;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ToastUtil;

import java.util.Map;

/**
 * 文件分享的长按监听类
 */
class FileShareLongClick extends BaseLongClick {
    FileShareLongClick(Context context, ChatItem chatListItem) {
        super(context, chatListItem);
    }

    /**
     * Composite messages get save and copy only when subType is 1, and nothing for any other
     * subType; plain messages always get save. Cloud save needs agent permission for the current
     * sdurl, a file id, and either a failed file or source type 1. For example, source type 1 with
     * a healthy file qualifies, while source type 0 qualifies only if the file failed. Favorite
     * needs a successful send.
     */
    private ChatMenuBuilder buildMenu(ChatMessage2 message, FShareFile fShareFile) {
        ChatMenuBuilder menu = new ChatMenuBuilder(context);
        if (message.isComposite()) {
            switch ((int) message.subType) {
                case 1:
                    menu.addSaveItem();
                    menu.addCopyItem();
                    break;
                default:
                    break;
            }
        } else {
            menu.addSaveItem();
        }

        if (SdUrlManager.getInstance().checkAgentPermission(SdUrlManager.getInstance().getSdurl())
                && fShareFile.fileId != null && (chatInformation.isFileFailed() || (chatInformation.getSourceType() == 1 && !chatInformation.isFileFailed()))) {
            menu.addCloudSaveItem();
        }
        if (chatInformation.isSendSuccess()) {
            menu.addFavoriteItem();
        }
        return menu;
    }

    /**
     * showFileMenu may run after onLongClick has already returned, because it can be called from
     * the extension-menu callback.
     */
    void showFileMenu(View view, ChatMenuBuilder menu, final FShareFile fShareFile) {
        //如果这个消息长按中含有重试
        if (chatInformation.isFileFailed()
                || chatInformation.isSendFailed()) {
            // Retry is offered when either the file or the send failed; delete follows in every
            // case.
            menu.addRetryItem();
        }
        menu.addDeleteItem();
        final String[] title = menu.getTitles();
        final Integer[] icons = menu.getIcons();
        final Integer[] actionIds = menu.getActionIds();
        // extras runs parallel to the action ids; the click handler uses it to choose between an
        // Eapp action and a plain one.
        final Object[] extras = menu.getExtras();
        if (actionIds.length == 0 || title == null || title.length == 0) {
            return;
        }
        ListPopupManager.getInstance().show(context, view, chatListItem.getChatListView(), title, icons, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                //发送log
                BusinessReport.reportLongClick(7, actionIds[position]);
                if (fShareFile == null) {
                    //如果分享的文件不存在了//弹出 toast 查看失败
                    ToastUtil.showToast(R.string.fshare_detail_open_fail);
                    LogUtil.e("LeftFShareMessageOnLongClick", "ChatListViewAdpater::initFShareListener::ChatListItem::onItemClick::fSharefile == null");
                    return;
                }
                if (extras[position] instanceof EappEntity) {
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
        final FShareFile fShareFile = chatInformation.getFShareFile();
        if (fShareFile == null || chatInformation.isRecalled()) {
            return false;
        }
        // The status check runs before buildMenu reads the message's failure and source flags.
        FShareLogic.getInstance().verifyProcessingFileStatus(fShareFile, chatInformation);
        final ChatMenuBuilder menu = buildMenu(chatInformation, fShareFile);
        // Without a file id the menu is shown at once, without extension items.
        if (fShareFile.fileId != null) {
            // Both callbacks end in the same showFileMenu call; only onMenus adds the extension
            // items first.
            EappLogic.getInstance().loadExtensionMenus(new EappLogic.ExtensionMenuCallback() {
                @Override
                public void onMenus(Map<EappEntity, EappExtensionEntity> extensionMap) {
                    EappLogic.getInstance().addExtensionMenus(menu, extensionMap);
                    showFileMenu(view, menu, fShareFile);
                }

                @Override
                public void onNoMenus() {
                    showFileMenu(view, menu, fShareFile);
                }
            });
        } else {
            showFileMenu(view, menu, fShareFile);
        }
        // Returns false right away; with a file id the popup appears later from the callback.
        return false;
    }
}
