/*
 * Holds only the items dialog's listener interface; the private constructor stops the class from
 * being created, so callers use it just as a namespace for the callback.
 */
package com.baidu.hi.widget;

import android.content.DialogInterface;

import java.util.List;

/**
 * Items dialog; DialogManager.showItemsDialog builds it and reports the picked items through
 * {@link OnMulItemsSelectedListener}.
 */
public final class AlertOnItemClickDialog {

    private AlertOnItemClickDialog() {
    }

    /**
     * Both methods take the same three arguments: the dialog, then the indexes of the picked items
     * and their texts, as two separate lists.
     */
    public interface OnMulItemsSelectedListener {

        /**
         * An item was tapped: its index and text.
         */
        void onClick(DialogInterface dialog, List<Integer> selectedItemLists, List<String> selectedItemList);

        /**
         * The confirm button was pressed with the items selected so far.
         */
        void onConfirm(DialogInterface dialog, List<Integer> selectedItemLists, List<String> selectedItemList);
    }
}
