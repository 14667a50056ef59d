/*
 * Fixes a module's bridge name as its parts joined with dots, so {"appnative", "pic"} becomes
 * "appnative.pic". getModuleName is final, so subclasses change the name only through
 * getMultiModule.
 */
package com.baidu.hi.webapp.utils;

import android.text.TextUtils;

/**
 * A bridge module of the program's pages, named by the parts of its dotted name (for example
 * {"appnative", "pic"}, called from the page as BdHiJs.appnative.pic.xxx). Its calls act on the
 * screen showing the page ({@link #getWebSupport()}) and can register page listeners there.
 */
public abstract class HiModule extends HiListenerModule {

    /**
     * @return the parts of the module's name, outermost first
     */
    public abstract String[] getMultiModule();

    @Override
    public final String getModuleName() {
        return TextUtils.join(".", getMultiModule());
    }
}
