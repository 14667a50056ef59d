/*
 * Turns whatever the screen reports for a menu tap into an item for click. An item is passed on
 * unchanged, and a string becomes a new item named by that string. Anything else, null included,
 * reaches click as null, and subclasses answer the page through helper.
 */
package com.baidu.hi.webapp.utils;

import com.baidu.hi.webapp.core.MenuItemFastJson;

/**
 * A page's listener for taps on the menu items it set, answering the bridge call it was
 * registered by. The screen reports the item, or the text of the tapped item (its value, or a
 * button's name).
 */
public abstract class ListenerClick implements JsFunction<Object> {

    /** The bridge call the listener answers. */
    protected final BridgeCallHelper helper;

    public ListenerClick(BridgeCallHelper helper) {
        this.helper = helper;
    }

    public abstract void click(MenuItemFastJson item);

    @Override
    public void call(Object value) {
        if (value instanceof MenuItemFastJson) {
            click((MenuItemFastJson) value);
        } else if (value instanceof String) {
            MenuItemFastJson item = new MenuItemFastJson();
            item.setName((String) value);
            click(item);
        } else {
            click(null);
        }
    }
}
