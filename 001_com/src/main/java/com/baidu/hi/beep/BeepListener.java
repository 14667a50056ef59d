/*
 * Callbacks for a gesture lookup: gesture found, gesture not found, or an error message.
 */
package com.baidu.hi.beep;

public interface BeepListener {

    void onGestureFound(String result);

    void onGestureNotFound(String result);

    void onError(String msg);
}
