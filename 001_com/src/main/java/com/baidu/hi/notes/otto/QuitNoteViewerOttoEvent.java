/*
 * Mutable event carrying a quit cause for the note viewer; the class defines CAUSE_SAVE and
 * CAUSE_DELETE, and quitCause stays 0 until setQuitCause runs.
 */
package com.baidu.hi.notes.otto;

import com.baidu.hi.BaseEvent;

public class QuitNoteViewerOttoEvent extends BaseEvent {

    private int quitCause;
    public static final int CAUSE_SAVE = 1;
    public static final int CAUSE_DELETE = 2;

    public int getQuitCause() {
        return quitCause;
    }

    public void setQuitCause(int cause) {
        quitCause = cause;
    }
}
