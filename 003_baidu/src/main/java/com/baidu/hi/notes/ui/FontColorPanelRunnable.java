/*
 * Toggles the colour panel from the colour toggle's own state, and unchecks the settings toggle
 * and hides the size panel, so at most one of the two panels is shown.
 */
package com.baidu.hi.notes.ui;

import android.view.View;

/**
 * Opens the font colour panel under the editor, or closes it when it is open; run once the soft
 * keyboard has gone.
 */
class FontColorPanelRunnable implements Runnable {
    private final NoteEditActivity activity;

    FontColorPanelRunnable(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean open = !activity.fontColorSelecctor.isChecked();
        activity.fontColorSelecctor.setChecked(open);
        activity.fontSettings.setChecked(false);
        activity.fontSizeOperation.setVisibility(View.GONE);
        // The outer operation panel and the cover follow the same flag, so closing hides the whole
        // area.
        activity.fontColorOperation.setVisibility(open ? View.VISIBLE : View.GONE);
        activity.notesOperationPanel.setVisibility(open ? View.VISIBLE : View.GONE);
        activity.noteCover.setVisibility(open ? View.VISIBLE : View.GONE);
    }
}
