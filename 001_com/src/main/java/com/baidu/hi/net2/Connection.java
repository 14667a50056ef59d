/*
 * Narrow view of NetManager, which passes itself to RetryControl's constructor, so retry logic can
 * send, force a login and log without the whole manager.
 */
package com.baidu.hi.net2;

import com.baidu.hi.bean.command.BaseCommand;

/**
 * What RetryControl needs from the connection: sending a command, logging in again when an ack
 * never comes, and logging.
 */
interface Connection {
    int sendCommand(BaseCommand command);

    void relogin();

    void log(String message);

    void logError(String message, Exception e);
}
