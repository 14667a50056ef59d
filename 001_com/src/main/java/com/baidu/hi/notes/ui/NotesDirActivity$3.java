/*
 * Long-press handler for NotesDirActivity items that opens a list dialog built from the
 * notes_dir_item string array. The dialog's inner click listener maps the chosen row by position:
 * row 0 opens the rename dialog titled with notes_rename, row 1 opens the delete dialog, and any
 * other row does nothing.
 */
package com.baidu.hi.notes.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;

import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.push.R;

class NotesDirActivity$3 implements OnItemLongClickListener {
	final NotesDirActivity activity;
	final Context context;

	NotesDirActivity$3(NotesDirActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		DialogManager.getInstance().showListDialog(
				context,
				null,
				activity.getResources().getStringArray(R.array.notes_dir_item),
				new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						switch (position) {
							case 0:
								// Rename
								activity.createOrRenameDialog(activity.getString(com.baidu.hi.email.R.string.notes_rename));
								break;
							case 1:
								// Delete
								activity.deleteDialog();
								break;
							default:
								break;
						}
					}
				}
		);
		// Returning true consumes the long press, so the ordinary item click does not fire as
		// well.
		return true;
	}
}
