/*
 * Turns a checked button in the size row into an editor command by looking up the button id in the
 * activity's actions; known ids update the settings state, then reach the page.
 */
package com.baidu.hi.notes.ui;

import android.widget.RadioGroup;

import com.baidu.hi.eapp.event.CallJsFunctionEvent;

/**
 * Font size picked in the editor's size row: sends that size's command to the
 * editor page, as a toolbar tap does.
 */
class FontSizeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    private final NoteEditActivity activity;

    FontSizeCheckedListener(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String action = activity.actions.get(checkedId);
        // Ids with no entry in actions are ignored, so no state changes and nothing is sent.
        if (action != null) {
            activity.setEditorSettingsProperty(checkedId);
            CallJsFunctionEvent.callFunction("noteShowEditorPanel", action);
        }
    }
}
