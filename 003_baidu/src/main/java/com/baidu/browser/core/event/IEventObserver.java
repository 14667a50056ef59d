/*
 * A callback with one method, which receives a state id and its Bundle of arguments.
 */
package com.baidu.browser.core.event;

import android.os.Bundle;

/**
 * Told of a state the browser broadcasts through {@link BdEventManager}, on the main thread.
 */
public interface IEventObserver {

    void onEventRecieved(int stateId, Bundle args);
}
