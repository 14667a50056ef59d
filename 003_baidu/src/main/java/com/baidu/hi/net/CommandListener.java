/*
 * Callback contract for command traffic: it receives a response together with its command, handles
 * a bare command, and reports pending ids.
 */
package com.baidu.hi.net;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.response.Response;

import java.util.List;

public interface CommandListener {
    public void handleResponse(Response res, BaseCommand command);

    public List<String> getPendingIds();

    public void handleCommand(BaseCommand command);
}
