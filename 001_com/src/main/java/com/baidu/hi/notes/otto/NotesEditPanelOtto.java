/*
 * Immutable event holding one flag that tells listeners whether the note edit panel should be
 * shown.
 */
package com.baidu.hi.notes.otto;

import com.baidu.hi.BaseEvent;

public class NotesEditPanelOtto extends BaseEvent {

    private final boolean isShow;

    public NotesEditPanelOtto(boolean isShow) {
        this.isShow = isShow;
    }

    public boolean isShow() {
        return isShow;
    }
}
