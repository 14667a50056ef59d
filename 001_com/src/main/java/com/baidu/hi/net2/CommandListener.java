/*
 * Contract between the net layer and a feature's logic. The listener names its command keys, then
 * gets each parsed response with its command, or the command alone when no answer came.
 */
package com.baidu.hi.net2;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.response.BaseResponse;

import java.util.List;

/**
 * Receives the server's responses for the commands it names, and the commands it sent that got no
 * answer in time. ResponseDispatcher registers each listener under every "superCommand:command"
 * key of getCommandNames(); CommandTimeoutManager reports timeouts.
 */
public interface CommandListener {
    List<String> getCommandNames();

    void onResponse(BaseResponse response, BaseCommand command);

    void onCommandTimeout(BaseCommand command);
}
