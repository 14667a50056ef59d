package com.baidu.megapp.proxy.activity;

/**
 * {@link RootActivity} for plugins that run in the separate plugin process.
 */
public class RootActivityExt extends RootActivity {
}
