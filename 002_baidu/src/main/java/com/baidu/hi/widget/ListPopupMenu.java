/*
 * Adapts a ListConfig into the MenuParams that LongPressMenu is built from, so the menu can be
 * made from the list's configuration in one call.
 */
package com.baidu.hi.widget;

import com.baidu.hi.entity.ListConfig;
import com.baidu.hi.entity.MenuParams;

/**
 * The menu that ListPopupManager shows over a long-pressed chat message: the LongPressMenu of the
 * config's kind (layoutRes), labels, icons and listener, pointing at config.rootView and kept
 * between config.gravity (the list's top + 15dp on screen) and the list's height
 * (config.animStyle) below it.
 */
public class ListPopupMenu extends LongPressMenu {

    public ListPopupMenu(ListConfig config) {
        super(paramsOf(config));
    }

    /**
     * Copies the fields one to one, except chatY, which is the sum of two config fields. For
     * example, gravity 300 and animStyle 900 give titleY 300 and chatY 1200.
     */
    private static MenuParams paramsOf(ListConfig config) {
        MenuParams params = new MenuParams();
        params.type = config.layoutRes;
        params.context = config.context;
        params.titles = config.labels;
        params.icons = config.iconIds;
        params.itemClickListener = config.itemClickListener;
        params.anchorView = config.rootView;
        params.titleY = config.gravity;
        params.chatY = config.gravity + config.animStyle;
        return params;
    }

    /**
     * Shows the menu through LongPressMenu's showNearAnchor, against params.anchorView.
     */
    public void show() {
        showNearAnchor();
    }
}
