/*
 * Base for the multimedia commands: it fixes the command group and version and adds the uid and
 * plat parameters to each request.
 */
package com.baidu.hi.voice.multimedia;

import com.baidu.hi.bean.command.NetCommand;
import com.baidu.hi.common.AccountManager2;

/**
 * 多媒体请求类基类。
 */
public abstract class MultimediaRequest extends NetCommand {

    MultimediaRequest(String operationCommand) {
        super("multimedia", operationCommand, "5.0");
        // uid is read from the account manager when the request is constructed, so it reflects the
        // account at that moment.
        addParam("uid", String.valueOf(AccountManager2.getInstance().getUid()));
        addParam("plat", "android");
    }

    static String getCommand() {
        return "multimedia";
    }

}
