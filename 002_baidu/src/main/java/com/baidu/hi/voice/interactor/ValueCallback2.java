/*
 * Package-private callback that delivers a single int value through onValue.
 */
package com.baidu.hi.voice.interactor;

interface ValueCallback2 {

    void onValue(int value);
}
