package com.baidu.hi.webapp.utils;

import com.baidu.hi.jsbridge.module.JsStaticModule;

/**
 * The bridge methods of the program's pages that belong to no module (called from the page as
 * BdHiJs.xxx), such as the page's configuration and the bridge's version.
 */
public abstract class HiStaticModule extends JsStaticModule {
}
