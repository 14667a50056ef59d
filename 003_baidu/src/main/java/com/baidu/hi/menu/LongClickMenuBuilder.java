/*
 * Builds a long-press menu as an ordered list of items, each holding an action type code, a title,
 * an icon resource and a tag. Chained add methods append items whose titles are read from string
 * resources through the context. addPrintItem and addTopicItem instead insert items at computed
 * positions, with types offset from their id. getTitles, getTypes, getIds and getTags turn the
 * list into four arrays of equal length, where the same index describes the same item, so callers
 * read them after all items are added.
 */
package com.baidu.hi.menu;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.baidu.hi.R;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.group.bean.GroupApp;

import java.util.LinkedList;
import java.util.List;

/**
 * 长按菜单的构造器
 *
 */
public class LongClickMenuBuilder {
    /** Type of the delete item. */
    public static final int MENU_DELETE = 21;
    /** Type of the item that forwards to a chat. */
    public static final int MENU_FORWARD_RECORD = 29;
    /** Type of the item that saves to the cloud drive. */
    public static final int MENU_FORWARD_CLOUD = 25;

    /**
     * Used only to resolve title string resources in addItem.
     */
    private final Context context;

    /**
     * Order in this list is the menu order and the index shared by all four getter arrays.
     */
    private final List<MenuItem> items = new LinkedList<>();

    /**
     * 创建LongClickMenuBuilder
     *
     * @param context 上下文
     */
    public LongClickMenuBuilder(Context context) {
        this.context = context;
    }

    /**
     * 在指定index位置插入一个长按事件item
     *
     * @param index  插入位置
     * @param type 菜单类型
     * @param title 插入标题
     * @param resId 图标资源
     * @param tag  插入tag
     * @return 当前对象
     */
    private LongClickMenuBuilder insertItem(int index, int type, String title,
                                            @DrawableRes int resId,
                                            Object tag) {

        // Takes the title as given, unlike addItem, and stores the caller's tag; index must be
        // between 0 and the current size, or LinkedList.add throws IndexOutOfBoundsException.
        MenuItem item = new MenuItem();
        item.setType(type);
        item.setTitle(title);
        item.setResId(resId);
        item.setTag(tag);
        items.add(index, item);
        return this;

    }


    /**
     * 在末尾添加一个长按事件item
     *
     * @param peerType 菜单类型
     * @param title 标题资源
     * @param resId  图标资源
     * @return 当前对象
     */
    private LongClickMenuBuilder addItem(int peerType, @StringRes int title, @DrawableRes int resId) {
        // The string resource is resolved when the item is added, not when the arrays are read.
        String searchNickname = context.getResources().getString(title);
        MenuItem item = new MenuItem();

        item.setType(peerType);
        item.setTitle(searchNickname);
        item.setResId(resId);
        // Items added here get an empty-string tag rather than null.
        item.setTag("");

        items.add(item);

        return this;

    }

    /**
     * 添加打印菜单的item
     * 有类型为3的项时插入到其位置之后id处，否则插入到开头
     *
     * @param title 菜单title
     * @param eappEntity 传入的eappentity
     * @param id 菜单的id
     * @return 当前对象
     */
    public LongClickMenuBuilder addPrintItem(String title, EappEntity eappEntity, int id) {
        // Only the first item of type 3, the type addReply uses, serves as the anchor.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 3) {
                // Example: with items [copy type 1, reply type 3] the reply is at index 1; id 1
                // inserts at index 2 with type 51, just after the reply, and larger ids place it
                // further along.
                insertItem(i + id, id + 50, title, R.drawable.long_click_menu_to_print, eappEntity);
                return this;
            }
        }

        // With no type 3 item, the print item goes first, still typed id + 50.
        insertItem(0, id + 50, title, R.drawable.long_click_menu_to_print, eappEntity);

        return this;
    }

    /**
     * 添加讨论组菜单的item
     *
     * @param title 菜单title
     * @param groupApp 传入的groupApp
     * @param id 菜单的id
     * @return 当前对象
     */
    public LongClickMenuBuilder addTopicItem(String title, GroupApp groupApp, int id) {
        // Non-positive ids add nothing.
        if (id <= 0) {
            return this;
        }

        // Example: with four items, id 2 inserts at index 1 with type 10002, while id 4 or more
        // goes to index 0; since id is positive, the 10000 offset keeps these types above the
        // fixed codes 0 to 39 used by the add methods.
        if (id < items.size()) {
            insertItem(id - 1, id + 10000, title, R.drawable.long_click_menu_to_topic, groupApp);
        } else {
            insertItem(0, id + 10000, title, R.drawable.long_click_menu_to_topic, groupApp);
        }

        return this;
    }

    /**
     * 添加转发消息并立即发送选项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addForwardMessage() {
        // Type 39; the same forward title and icon also appear with types 0, 29 and 35, so these
        // forward actions differ only by type.
        return addItem(39,
                R.string.long_click_items_forward,
                R.drawable.long_click_menu_to_forward);
    }

    /**
     * 添加转发消息并通过菜单选择对象
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addForwardRecord() {
        // Type 29 equals MENU_FORWARD_RECORD.
        return addItem(29,
                R.string.long_click_items_forward,
                R.drawable.long_click_menu_to_forward);
    }

    /**
     * 添加复制文本的选项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addCopyText() {
        return addItem(1, R.string.long_click_items_copy, R.drawable.long_click_menu_copy);
    }

    /**
     * 添加复制文本的选项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addCopyTextAlt() {
        // Same title and icon as addCopyText; only the type differs, 28 instead of 1.
        return addItem(28, R.string.long_click_items_copy, R.drawable.long_click_menu_copy);
    }

    /**
     * 添加图片编辑项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addImageEdit() {
        return addItem(36, R.string.chat_image_edit,
                R.drawable.long_click_menu_img_edit);
    }

    /**
     * 添加撤回项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addRecall() {
        return addItem(2, R.string.long_click_items_recall, R.drawable.long_click_menu_recall);
    }

    /**
     * 添加回复项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addReply() {
        return addItem(3, R.string.long_click_items_reply, R.drawable.long_click_menu_replay);
    }

    /**
     * 添加翻译项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addTranslate() {
        return addItem(31, R.string.long_click_items_translate, R.drawable.long_click_menu_to_translate);
    }

    /**
     * 添加待办项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addTodo() {
        return addItem(37, R.string.todo, R.drawable.long_click_menu_to_todo);
    }

    /**
     * 添加原文项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addOriginal() {
        return addItem(32, R.string.long_click_items_original,
                R.drawable.long_click_menu_to_original);
    }

    /**
     * 添加听筒操作项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addHeadset() {
        return addItem(4, R.string.long_click_items_headset, R.drawable.long_click_menu_to_headset);
    }

    /**
     * 添加扬声器操作项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addSpeaker() {
        return addItem(5, R.string.long_click_items_speaker, R.drawable.long_click_menu_to_speaker);
    }

    /**
     * 添加转发语音操作项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addTransform() {
        return addItem(6, R.string.long_click_items_transform,
                R.drawable.long_click_menu_to_transform);
    }

    /**
     * 添加保存操作项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addSave() {
        return addItem(12, R.string.long_click_items_save, R.drawable.long_click_menu_save);
    }

    /**
     * 添加邮件操作项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addMail() {
        // Icon 0 means no drawable resource; the same holds for the other items added with 0.
        return addItem(13, R.string.long_click_items_mail, 0);
    }

    /**
     * 添加呼叫操作项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addCall() {
        return addItem(15, R.string.long_click_items_call, 0);
    }

    /**
     * 添加短信操作项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addShortMessage() {
        return addItem(16, R.string.long_click_items_short_msg, 0);
    }

    /**
     * 添加导出操作项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addExport() {
        return addItem(17, R.string.long_click_items_export, 0);
    }

    /**
     * 添加置顶项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addStickyOnTop() {
        return addItem(18, R.string.msg_conversation_sticky_on_top, 0);
    }

    /**
     * 添加取消置顶项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addCancelTop() {
        return addItem(19, R.string.msg_conversation_cancel_top, 0);
    }

    /**
     * 添加移除会话项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addRemoveConversation() {
        return addItem(20, R.string.msg_remove_conversation, 0);
    }

    /**
     * 添加已读回执
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addReadAck() {
        return addItem(26, R.string.long_click_read_ack, 0);
    }

    /**
     * 添加已读回执
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addReadAckAlt() {
        // Same read-receipt title as addReadAck; only the type differs, 27 instead of 26.
        return addItem(27, R.string.long_click_read_ack, 0);
    }

    /**
     * 添加变为未读
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addUnread() {
        return addItem(30, R.string.long_click_unread, 0);
    }

    /**
     * 添加删除操作项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addDelete() {
        // Type 21 equals MENU_DELETE.
        return addItem(21, R.string.long_click_items_delete, R.drawable.long_click_menu_delete);
    }

    /**
     * 添加更多操作项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addMore() {
        return addItem(23, R.string.long_click_items_more, R.drawable.long_click_menu_more);
    }

    /**
     * 获取构建的符合bdaction(AlertAction)的字符串数组
     *
     * @return 字符串数组
     */
    public String[] getTitles() {
        // A new array is built on each call; an empty builder yields an empty array.
        String[] strs = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            strs[i] = items.get(i).getTitle();
        }
        return strs;
    }


    /**
     * 获取构建的符合bdaction对应操作的类型数组
     *
     * @return 类型数组
     */
    public Integer[] getTypes() {
        Integer[] is = new Integer[items.size()];
        for (int i = 0; i < items.size(); i++) {
            is[i] = items.get(i).getType();
        }

        return is;
    }

    /**
     * 添加转发项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addForwardAtStart() {
        // Despite its name, this appends at the end like every addItem call; it differs from
        // addForwardAtEnd only in type, 0 instead of 35.
        return addItem(0, R.string.long_click_items_forward,
                R.drawable.long_click_menu_to_forward);
    }

    /**
     * 添加转发项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addForwardAtEnd() {
        return addItem(35, R.string.long_click_items_forward,
                R.drawable.long_click_menu_to_forward);
    }

    /**
     * 将对应选择转发到云端
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addForwardToCloud() {
        // Type 25 equals MENU_FORWARD_CLOUD.
        return addItem(25, R.string.long_click_items_forward_to_cloud,
                R.drawable.long_click_menu_to_cloud);
    }

    /**
     * 添加表情项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addCface() {
        return addItem(24, R.string.long_click_items_cface,
                R.drawable.long_click_menu_cface);
    }

    /**
     * 空位，不添加任何项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addEmpty() {
        // Returns the builder unchanged, so a chain can keep a slot without adding an item.
        return this;
    }

    /**
     * 添加笔记菜单项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addNotes() {
        return addItem(34, R.string.add_notes, R.drawable.long_click_menu_to_notes);
    }

    /**
     * 添加笔记分享项
     *
     * @return 当前对象
     */
    public LongClickMenuBuilder addNoteShare() {
        return addItem(38, R.string.note_share, 0);
    }

    /**
     * 获取创建的长按事件的资源id
     *
     * @return 当前items的资源id
     */
    public Integer[] getIds() {
        // These are the icon drawable resource ids, 0 where an item has none, not item ids.
        Integer[] ids = new Integer[items.size()];
        for (int i = 0; i < items.size(); i++) {
            ids[i] = items.get(i).getResId();
        }
        return ids;
    }

    /**
     * 获取创建的长按事件的tag
     *
     * @return 当前items的tag
     */
    public Object[] getTags() {
        // Entries are the EappEntity or GroupApp passed to the insert methods, or an empty string
        // for items from addItem.
        Object[] tags = new Object[items.size()];
        for (int i = 0; i < items.size(); i++) {
            tags[i] = items.get(i).getTag();
        }
        return tags;
    }
}
