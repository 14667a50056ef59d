/*
 * Posts one fixed event code to the shared UIEvent dispatcher on each click; it keeps no state.
 */
package com.baidu.hi.common.chat.action;

import com.baidu.hi.utils.UIEvent;

/**
 * Sends a fixed UI event.
 */
public class EarpieceModeClick implements ClickAction {

    public EarpieceModeClick() {

    }

    @Override
    public void onClick() {
        UIEvent.getInstance().sendEvent(655456);
    }
}
