/*
 * Ends the editor activity it was built with on any click; it holds that one activity for its
 * whole life.
 */
package com.baidu.hi.notes.ui;

import android.view.View;

/**
 * The title bar's back button: closes the editor, which saves the note on the way out.
 */
class BackClickListener implements View.OnClickListener {
    private final NoteEditActivity activity;

    BackClickListener(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
