/*
 * Toggles the settings panel from the settings toggle's own state, and unchecks the colour toggle
 * and hides the colour panel, so at most one of the two panels is shown.
 */
package com.baidu.hi.notes.ui;

import android.view.View;

/**
 * Opens the font settings panel (style and size) under the editor, or closes it when it is open;
 * run once the soft keyboard has gone.
 */
class FontSettingsPanelRunnable implements Runnable {
    private final NoteEditActivity activity;

    FontSettingsPanelRunnable(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean open = !activity.fontSettings.isChecked();
        activity.fontSettings.setChecked(open);
        activity.fontColorSelecctor.setChecked(false);
        activity.fontColorOperation.setVisibility(View.GONE);
        // The outer operation panel and the cover follow the same flag, so closing hides the whole
        // area.
        activity.fontSizeOperation.setVisibility(open ? View.VISIBLE : View.GONE);
        activity.notesOperationPanel.setVisibility(open ? View.VISIBLE : View.GONE);
        activity.noteCover.setVisibility(open ? View.VISIBLE : View.GONE);
    }
}
