/*
 * Binds one title-bar button to a name fixed at construction; every click passes that same name to
 * the activity's clickMenu.
 */
package com.baidu.hi.notes.ui;

import android.view.View;

/**
 * The title bar's button menu set by the editor page: a tap hands the button's name back to the
 * page.
 */
class ForwardClickListener implements View.OnClickListener {
    private final NoteEditActivity activity;
    private final String name;

    ForwardClickListener(NoteEditActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void onClick(View v) {
        activity.clickMenu(name);
    }
}
