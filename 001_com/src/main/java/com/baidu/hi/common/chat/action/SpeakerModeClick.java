/*
 * Posts a fixed event code to the shared UIEvent dispatcher on each click; it keeps no state and
 * takes no arguments.
 */
package com.baidu.hi.common.chat.action;

import com.baidu.hi.utils.UIEvent;

/**
 * Sends a fixed UI event that differs from the one-click event.
 */
public class SpeakerModeClick implements ClickAction {
    public SpeakerModeClick() {
    }

    @Override
    public void onClick() {
        UIEvent.getInstance().sendEvent(655457);
    }
}
