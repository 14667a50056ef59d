/*
 * Checked exception carrying only a message; invokeHostInMainProcess declares it among its throws.
 */
package com.baidu.searchbox.plugin.api;

/**
 * Thrown when a call between a plugin and the host cannot be made.
 */
public class PluginInvokeException extends Exception {

    public PluginInvokeException(String message) {
        super(message);
    }
}
