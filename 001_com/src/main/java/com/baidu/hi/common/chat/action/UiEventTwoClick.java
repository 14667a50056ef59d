package com.baidu.hi.common.chat.action;

import com.baidu.hi.utils.UIEvent;

/**
 * Sends a fixed UI event that differs from the one-click event.
 */
public class UiEventTwoClick implements ClickAction {
    public UiEventTwoClick() {
    }

    @Override
    public void onClick() {
        UIEvent.getInstance().sendEvent(655457);
    }
}
