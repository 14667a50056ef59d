package com.baidu.hi.plugin;

/**
 * 插件安装成功消息回调
 *
 */
public interface PluginInstalledCallback {

    /**
     * 插件安装成功后触发
     */
    void installedSuccess();
}
