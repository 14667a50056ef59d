/*
 * Builds the select menu from the activity's mSelectMenuItems on every tap and shows the names in
 * an item dialog. The chosen index is then read back from the same list, and that item's value is
 * sent.
 */
package com.baidu.hi.notes.ui;

import android.app.Dialog;
import android.view.View;

import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.webapp.core.MenuItemFastJson;
import com.baidu.hi.widget.CustomDialog;

/**
 * The title bar's select menu set by the editor page: lists the menu items, and hands the chosen
 * item's value back to the page.
 */
class SelectMenuClickListener implements View.OnClickListener {
    private final NoteEditActivity activity;

    SelectMenuClickListener(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // An empty list shows no dialog.
        if (activity.mSelectMenuItems.isEmpty()) {
            return;
        }
        final String[] names = new String[activity.mSelectMenuItems.size()];
        for (int i = 0; i < names.length; i++) {
            MenuItemFastJson item = activity.mSelectMenuItems.get(i);
            // A null item still takes a row and shows blank, so dialog indexes stay in line with
            // list indexes.
            names[i] = item != null ? item.getName() : "";
        }
        DialogManager.getInstance().showItemsDialog(activity, null, names, true,
                new CustomDialog.CustomDialogDismiss() {
                    @Override
                    public void onDissmiss(Dialog dialog, int which) {
                        // which indexes the list as it stands when the dialog closes; a null item
                        // sends nothing.
                        MenuItemFastJson item = activity.mSelectMenuItems.get(which);
                        if (item != null) {
                            activity.clickMenu(item.getValue());
                        }
                    }
                });
    }
}
