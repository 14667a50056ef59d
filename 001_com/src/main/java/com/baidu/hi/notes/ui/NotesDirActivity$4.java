/*
 * Click listener that opens the activity's create-or-rename dialog with the create-directory
 * title, so creating shares its dialog path with renaming.
 */
package com.baidu.hi.notes.ui;

import android.view.View;
import android.view.View.OnClickListener;

import com.baidu.hi.email.R;

class NotesDirActivity$4 implements OnClickListener {
	final NotesDirActivity activity;

	NotesDirActivity$4(NotesDirActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		activity.createOrRenameDialog(activity.getString(R.string.notes_create_dir_title));
	}
}
