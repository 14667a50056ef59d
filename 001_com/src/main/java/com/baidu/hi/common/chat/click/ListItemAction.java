/*
 * Row behaviour that ClickListenerBinder.bindItem creates and binds.
 */
package com.baidu.hi.common.chat.click;

interface ListItemAction {
    void bind();
}
