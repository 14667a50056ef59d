/*
 * Callback run after a release on the chat input overlay has cleared the input.
 */
package com.baidu.hi.common.chat.viewstub;

public interface InputClearListener {
    void onCleared();
}
