/*
 * Input dialog listener for NotesDirActivity: the left action only returns true, while the right
 * action hands the typed text to NotesFolderLogic.createFolder.
 */
package com.baidu.hi.notes.ui;

import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.notes.logic.NotesFolderLogic;

class NotesDirActivity$5 implements DialogManager.InputListener {
	final NotesDirActivity activity;

	NotesDirActivity$5(NotesDirActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean leftLogic(CharSequence text) {
		return true;
	}

	@Override
	public boolean rightLogic(CharSequence text) {
		// The text is passed as typed, with no trimming or empty check in this method.
		NotesFolderLogic.getInstance().createFolder(activity, text.toString());
		return true;
	}
}
