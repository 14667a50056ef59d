/*
 * Mutable event wrapping an EditorSettings object; the field stays null until setEditorSettings is
 * called, so readers must handle a null result.
 */
package com.baidu.hi.notes.otto;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.notes.bean.EditorSettings;

public class EditorSettingsOtto extends BaseEvent {
    private EditorSettings mEditorSettings;

    public EditorSettings getEditorSettings() {
        return mEditorSettings;
    }

    public void setEditorSettings(EditorSettings settings) {
        mEditorSettings = settings;
    }
}
