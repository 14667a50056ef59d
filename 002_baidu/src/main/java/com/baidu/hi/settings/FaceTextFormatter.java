/*
 * One shared instance turns message text into a CharSequence for display, with EmojiManager
 * replacing face codes by image spans.
 */
package com.baidu.hi.settings;

import com.baidu.hi.face.EmojiManager;

/**
 * How the app shows message text: face codes in the text are shown as their images.
 */
public class FaceTextFormatter {

    private static final FaceTextFormatter INSTANCE = new FaceTextFormatter();

    public static FaceTextFormatter getInstance() {
        return INSTANCE;
    }

    /** The text with its face codes shown as images; null gives "". */
    public CharSequence getDisplayText(String content) {
        // A null input returns an empty string, so the result can always be shown without a null
        // check.
        if (content == null) {
            return "";
        }
        return EmojiManager.getInstance().applyFaceSpans(content);
    }
}
