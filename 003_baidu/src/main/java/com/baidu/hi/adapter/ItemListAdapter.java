/*
 * Only a namespace for the nested listener interface; the class has no fields or methods of its
 * own.
 */
package com.baidu.hi.adapter;

import android.view.View;

/**
 * The listener of a dialog's list of functions (an icon and a name each), which
 * DialogManager.createListDialog shows through BottomDialogImageListAdapter.
 */
public class ItemListAdapter {

    /** Told which row was picked. */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
