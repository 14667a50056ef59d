/*
 * Single-method contract that every chat menu action here implements.
 */
package com.baidu.hi.common.chat.action;

interface ClickAction {

    /**
     * click action.
     */
    void onClick();
}
