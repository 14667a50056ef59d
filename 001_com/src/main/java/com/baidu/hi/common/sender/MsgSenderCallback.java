/*
 * Declares the callback a message sender reports to: it extends ResponseListener, receives a
 * verify response together with its command, and exposes an integer send state.
 */
package com.baidu.hi.common.sender;

import android.support.annotation.NonNull;

import com.baidu.hi.bean.command.VerifyCommand;
import com.baidu.hi.bean.response.VerifyResponse;
import com.baidu.hi.common.transaction.ResponseListener;

public interface MsgSenderCallback
        extends ResponseListener {

    void onCommandResult(@NonNull final VerifyResponse response, VerifyCommand command);

    /**
     * 获取发送状态.
     */
    int getSendState();
}
