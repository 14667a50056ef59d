/*
 * Item click listener for NotesDirActivity that passes the tapped position to the activity's
 * adapter as the selected position and leaves all other handling to the adapter.
 */
package com.baidu.hi.notes.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class NotesDirActivity$2 implements OnItemClickListener {
	final NotesDirActivity activity;

	NotesDirActivity$2(NotesDirActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.adapter.setSelectedPosition(position);
	}
}
