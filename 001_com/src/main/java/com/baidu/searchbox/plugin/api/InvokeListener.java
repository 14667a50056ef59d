package com.baidu.searchbox.plugin.api;

/**
 * Lets a plugin ask the host to act while a call into it runs: the plugin sends an action, the
 * host answers with text.
 */
public interface InvokeListener {

    /**
     * @param action what the plugin asks for
     * @return the host's answer
     */
    String onExecute(String action);
}
