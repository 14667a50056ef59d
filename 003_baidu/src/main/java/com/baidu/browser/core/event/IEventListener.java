package com.baidu.browser.core.event;

/**
 * Marks a listener of the browser core's events; its own interface names what it is told.
 */
public interface IEventListener {
}
