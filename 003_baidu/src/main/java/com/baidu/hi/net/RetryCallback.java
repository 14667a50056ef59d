/*
 * Package-private contract NetManager implements for reconnecting, resending a command, and
 * logging retry progress and errors.
 */
package com.baidu.hi.net;

import com.baidu.hi.bean.command.BaseCommand;

interface RetryCallback {
    void reconnect();
    void onRetryError(String message, Exception data);
    int sendCommand(BaseCommand command);
    void logRetryControl(String message);

}
