package com.baidu.hi.common.chat.action;

import com.baidu.hi.utils.UIEvent;

/**
 * Sends a fixed UI event.
 */
public class UiEventOneClick implements ClickAction {

    public UiEventOneClick() {

    }

    @Override
    public void onClick() {
        UIEvent.getInstance().sendEvent(655456);
    }
}
