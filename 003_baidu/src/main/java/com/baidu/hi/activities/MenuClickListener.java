/*
 * Handles the title bar's plus button. A click clears the button's flag, builds three titles with
 * a mark for each item whose flag count is above zero, and shows them through PopupMenuManager. A
 * pick clears that item's flag and starts the matching screen by position; type only decides how
 * ContactsSelect is opened. The flags are PreferenceUtil notification counters, so a mark stays
 * until its counter is set to 0.
 */
package com.baidu.hi.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.R;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.logic.PopupMenuManager;

/**
 * The title bar's "+" button: drops the menu of things to start (a group chat, adding a contact,
 * one's QR code). Each item may carry a "new" flag, shown as a mark until the item is used; the
 * button's own flag is cleared when the menu opens.
 */
public class MenuClickListener implements View.OnClickListener {

    private final Activity activity;
    /** Which screen the menu drops from (0 chats, 1 friends, 51 apps, 61 contacts). */
    private final int type;
    private final int rootId;
    /**
     * Indexed like the menu rows. The array may be null, shorter than three or hold null entries,
     * and each of these means no mark for that row.
     */
    private final String[] itemFlags;
    private final String buttonFlag;

    public MenuClickListener(Activity activity, int type, int rootId) {
        this(activity, type, rootId, null, null);
    }

    public MenuClickListener(Activity activity, int type, int rootId, String buttonFlag) {
        this(activity, type, rootId, null, buttonFlag);
    }

    /**
     * This form always uses type 0, so row 0 opens ContactsSelect with the menu start value.
     */
    public MenuClickListener(Activity activity, int rootId, String[] itemFlags, String buttonFlag) {
        this(activity, 0, rootId, itemFlags, buttonFlag);
    }

    private MenuClickListener(Activity activity, int type, int rootId, String[] itemFlags, String buttonFlag) {
        this.activity = activity;
        this.type = type;
        this.rootId = rootId;
        this.itemFlags = itemFlags;
        this.buttonFlag = buttonFlag;
    }

    @Override
    public void onClick(View v) {
        if (buttonFlag != null) {
            // Cleared on every click before the menu shows, so the button's mark is gone once the
            // menu has been opened.
            PreferenceUtil.setNotificationInt(buttonFlag, 0);
        }
        String[] titles = new String[] {
                activity.getString(R.string.menu_create_topic),
                activity.getString(R.string.add_friend),
                activity.getString(R.string.menu_my_qrcode)
        };
        // One entry per title, left null where no mark is shown.
        String[] badges = new String[titles.length];
        for (int i = 0; i < badges.length; i++) {
            badges[i] = isNew(i) ? activity.getString(R.string.menu_new_mark) : null;
        }
        PopupMenuManager.getInstance().showMenu(rootId, v, activity, titles, null, badges,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The flag is reset to 0 before the screen starts, so the mark is gone the
                        // next time the menu opens.
                        if (itemFlags != null && position < itemFlags.length && itemFlags[position] != null) {
                            PreferenceUtil.setNotificationInt(itemFlags[position], 0);
                        }
                        start(position);
                    }
                });
    }

    private boolean isNew(int position) {
        // The bounds and null checks come first, so a short or null array never throws. A count of
        // 0 or below shows no mark.
        return itemFlags != null && position < itemFlags.length && itemFlags[position] != null
                && PreferenceUtil.getNotificationInt(itemFlags[position]) > 0;
    }

    /**
     * Positions follow the titles array: 0 creates a topic, 1 adds a friend and 2 shows the QR
     * code. Any other position does nothing.
     */
    private void start(int position) {
        switch (position) {
            case 0:
                Intent select = new Intent(activity, ContactsSelect.class);
                // Only type 1 opens the selection for creating a group; types 0, 51 and 61 use the
                // menu start value.
                select.putExtra(ContactsSelect.START_FROM_KEY, type == 1 ? ContactsSelect.START_FROM_CREATE_GROUP
                        : ContactsSelect.START_FROM_VALUE_MENU);
                activity.startActivity(select);
                break;
            case 1:
                activity.startActivity(new Intent(activity, AddFriendOrGroup.class));
                break;
            case 2:
                activity.startActivity(new Intent(activity, QrCodeGen.class));
                break;
            default:
                break;
        }
    }
}
