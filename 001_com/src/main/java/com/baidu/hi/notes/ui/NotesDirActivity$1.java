/*
 * Click listener holding its NotesDirActivity; onClick has an empty body, so clicks routed here do
 * nothing.
 */
package com.baidu.hi.notes.ui;

import android.view.View;
import android.view.View.OnClickListener;

class NotesDirActivity$1 implements OnClickListener {
	final NotesDirActivity activity;

	NotesDirActivity$1(NotesDirActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
	}
}
