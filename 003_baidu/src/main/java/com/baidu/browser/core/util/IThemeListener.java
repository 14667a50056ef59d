/*
 * A host callback the browser asks for the current theme, its tag and kind, and tells to change to
 * a new theme or call resetnewtheme.
 */
package com.baidu.browser.core.util;

/**
 * The host's theme skin, told to {@link com.baidu.browser.core.BdThemeManager#setListener}: the
 * browser asks it for the theme in use and tells it to change or reset.
 */
public interface IThemeListener {

    boolean changeTheme(String newTheme);

    String getCurrentTheme();

    String getCurrentThemeTag();

    boolean isSuperTheme();

    boolean isTheme();

    void resetnewtheme();
}
