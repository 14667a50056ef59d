/*
 * Collects menu items in one list, in call order, and serves them back as four parallel arrays.
 * Most add methods are one-line wrappers around the private add with a fixed code, title and icon,
 * and many public names are aliases, so one item may be reachable by two or three names. Only
 * addMenu builds its own item and can insert mid-list. Nothing checks for repeated items or codes.
 */
package com.baidu.hi.menu;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.baidu.hi.R;
import com.baidu.hi.eapp.entity.EappEntity;

import java.util.LinkedList;
import java.util.List;

/**
 * Builds the long-press menu of a chat message (and of the lists that share its codes). Each item
 * has a title, an icon, an action code and, for app items, the app it runs. The codes are the ones
 * ChatItemActionBuilder acts on: 0 forward, 1 copy, 3 recall, 4 earpiece, 5 speaker, 6 resend,
 * 7 open, 8 favorite, 11 save, 12 save video, 21 delete, 23 multi-select, 24 add as sticker,
 * 25 share, 28 save to downloads, 31 to text, 33 audio info; and for links and notes 13 mail,
 * 15 call, 16 SMS, 17 save contact, 18 stick, 19 unstick, 38 move. App items get 50 plus their
 * order. Cancel has code -1, which no action handles.
 */
public class ChatMenuBuilder {

    /**
     * Used to resolve each title string when its item is added.
     */
    private final Context context;
    /**
     * Insertion order is display order, and every getter reads the list in this order.
     */
    private final List<MenuItem> items = new LinkedList<>();

    public ChatMenuBuilder(Context context) {
        this.context = context;
    }

    /**
     * Every fixed item goes through here: the title is looked up at once, the tag set to an empty
     * string so getExtras holds no nulls for fixed items, and the item appended at the end. The
     * link and note items pass icon 0, which is no valid resource id.
     */
    private ChatMenuBuilder add(int code, @StringRes int title, @DrawableRes int icon) {
        MenuItem item = new MenuItem();
        item.setType(code);
        item.setTitle(context.getResources().getString(title));
        item.setResId(icon);
        item.setTag("");
        items.add(item);
        return this;
    }

    /**
     * Each add method returns this, so calls chain in display order.
     */
    public ChatMenuBuilder addForward() {
        return add(0, R.string.long_click_items_forward, R.drawable.long_click_menu_to_forward);
    }

    public ChatMenuBuilder addCopy() {
        return add(1, R.string.long_click_items_copy, R.drawable.long_click_menu_copy);
    }

    /**
     * addCopyItem and addCopyTextItem add the same code-1 item as addCopy, so calling two of them
     * lists copy twice.
     */
    public ChatMenuBuilder addCopyItem() {
        return addCopy();
    }

    public ChatMenuBuilder addCopyTextItem() {
        return addCopy();
    }

    public ChatMenuBuilder addRecall() {
        return add(3, R.string.long_click_items_recall, R.drawable.long_click_menu_recall);
    }

    public ChatMenuBuilder addEarpieceItem() {
        return add(4, R.string.long_click_items_headset, R.drawable.long_click_menu_to_headset);
    }

    public ChatMenuBuilder addSpeakerItem() {
        return add(5, R.string.long_click_items_speaker, R.drawable.long_click_menu_to_speaker);
    }

    public ChatMenuBuilder addRetryItem() {
        return add(6, R.string.resend, R.drawable.long_click_menu_retry);
    }

    public ChatMenuBuilder addVideoItem() {
        return add(7, R.string.long_click_items_play, R.drawable.long_click_menu_play);
    }

    /**
     * Shares code 7 with addVideoItem, so the action code alone cannot tell play from status.
     */
    public ChatMenuBuilder addStatusItem() {
        return add(7, R.string.long_click_items_status, R.drawable.long_click_menu_status);
    }

    public ChatMenuBuilder addFavorite() {
        return add(8, R.string.long_click_items_favorite, R.drawable.long_click_menu_favorite);
    }

    public ChatMenuBuilder addFavoriteItem() {
        return addFavorite();
    }

    public ChatMenuBuilder addSaveItem() {
        return add(11, R.string.long_click_items_save, R.drawable.long_click_menu_save);
    }

    /**
     * Same title and icon as addSaveItem but code 12, so the two look alike and differ only in
     * code.
     */
    public ChatMenuBuilder addVideoSaveItem() {
        return add(12, R.string.long_click_items_save, R.drawable.long_click_menu_save);
    }

    public ChatMenuBuilder addDelete() {
        return add(21, R.string.long_click_items_delete, R.drawable.long_click_menu_delete);
    }

    public ChatMenuBuilder addDeleteItem() {
        return addDelete();
    }

    public ChatMenuBuilder addMultiSelect() {
        return add(23, R.string.long_click_items_multi_select, R.drawable.long_click_menu_multi_select);
    }

    /**
     * Shares code 23 with addMultiSelect under another title and icon.
     */
    public ChatMenuBuilder addMoreItem() {
        return add(23, R.string.long_click_items_more, R.drawable.long_click_menu_more);
    }

    public ChatMenuBuilder addStickerItem() {
        return add(24, R.string.long_click_items_cface, R.drawable.long_click_menu_cface);
    }

    public ChatMenuBuilder addShareOut() {
        return add(25, R.string.long_click_items_share, R.drawable.long_click_menu_share);
    }

    public ChatMenuBuilder addShareItem() {
        return addShareOut();
    }

    public ChatMenuBuilder addSaveToSd() {
        return add(28, R.string.long_click_items_forward_to_cloud, R.drawable.long_click_menu_to_cloud);
    }

    public ChatMenuBuilder addCloudSaveItem() {
        return addSaveToSd();
    }

    /**
     * Code 28 again, as in addSaveToSd, but with the plain save title and icon.
     */
    public ChatMenuBuilder addAudioSaveItem() {
        return add(28, R.string.long_click_items_save, R.drawable.long_click_menu_save);
    }

    public ChatMenuBuilder addSpeechToTextItem() {
        return add(31, R.string.long_click_items_to_text, R.drawable.long_click_menu_to_text);
    }

    public ChatMenuBuilder addAudioInfoItem() {
        return add(33, R.string.long_click_items_audio_info, R.drawable.long_click_menu_info);
    }

    public ChatMenuBuilder addSendMail() {
        return add(13, R.string.long_click_items_mail, 0);
    }

    public ChatMenuBuilder addCall() {
        return add(15, R.string.long_click_items_call, 0);
    }

    public ChatMenuBuilder addSendSms() {
        return add(16, R.string.long_click_items_short_msg, 0);
    }

    public ChatMenuBuilder addSaveContact() {
        return add(17, R.string.long_click_items_export, 0);
    }

    public ChatMenuBuilder addStickItem() {
        return add(18, R.string.msg_conversation_sticky_on_top, 0);
    }

    public ChatMenuBuilder addUnstickItem() {
        return add(19, R.string.msg_conversation_cancel_top, 0);
    }

    /** The items every note has: move and delete. */
    public ChatMenuBuilder addCommonItems() {
        // Move is added before delete, and this delete has no icon, unlike addDelete.
        add(38, R.string.long_click_items_move, 0);
        return add(21, R.string.long_click_items_delete, 0);
    }

    public ChatMenuBuilder addCancelItem() {
        return add(-1, R.string.cancel, 0);
    }

    /**
     * An app's extension item, placed at its order (counted from 1) when the menu is that long,
     * else at the end; it runs the app.
     */
    public ChatMenuBuilder addMenu(String name, EappEntity eapp, int order) {
        MenuItem item = new MenuItem();
        item.setType(50 + order);
        item.setTitle(name);
        item.setResId(R.drawable.long_click_menu_to_print);
        // The tag holds the app entity, which getExtras hands back at this item's position.
        item.setTag(eapp);
        // Example with three items: order 2 inserts at index 1, making the item second with code
        // 52; order 5 or 0 appends it, with code 55 or 50.
        if (order > 0 && order <= items.size()) {
            items.add(order - 1, item);
        } else {
            items.add(item);
        }
        return this;
    }

    /**
     * Builds a fresh array on each call, index-aligned with getActionIds, getIcons and getExtras
     * since all walk the same list; changing it leaves the builder as it is.
     */
    public String[] getItems() {
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).getTitle();
        }
        return titles;
    }

    /**
     * getTitles, getItemNames and getItemLabels all return what getItems returns.
     */
    public String[] getTitles() {
        return getItems();
    }

    public String[] getItemNames() {
        return getItems();
    }

    public String[] getItemLabels() {
        return getItems();
    }

    public Integer[] getActionIds() {
        Integer[] codes = new Integer[items.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = items.get(i).getType();
        }
        return codes;
    }

    /**
     * getItemTypes and getItemCodes return the same contents as getActionIds.
     */
    public Integer[] getItemTypes() {
        return getActionIds();
    }

    public Integer[] getItemCodes() {
        return getActionIds();
    }

    public Integer[] getIcons() {
        Integer[] icons = new Integer[items.size()];
        for (int i = 0; i < icons.length; i++) {
            // The text-only items come through as 0 here.
            icons[i] = items.get(i).getResId();
        }
        return icons;
    }

    /** What each item acts on: the app of an app item, an empty string for the others. */
    public Object[] getExtras() {
        Object[] extras = new Object[items.size()];
        for (int i = 0; i < extras.length; i++) {
            extras[i] = items.get(i).getTag();
        }
        return extras;
    }
}
