/*
 * Receives each network detection result as a string.
 */
package com.baidu.hi.net2;

public interface NetStatusListener {
    void reportNetStatus(String result);
}
