/*
 * Item click listener for NotesDirActivity; its switch on position has only a default branch, so a
 * tap changes no state.
 */
package com.baidu.hi.notes.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class NotesDirActivity$6 implements OnItemClickListener {
	final NotesDirActivity activity;

	NotesDirActivity$6(NotesDirActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
			default:
				break;
		}
	}
}
