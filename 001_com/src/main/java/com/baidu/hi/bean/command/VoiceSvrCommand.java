/*
 * Voice service request with an empty command name. Only the from id is sent, as a parameter, and
 * there is no body.
 */
package com.baidu.hi.bean.command;

/**
 * 语音服务命令
 */
public class VoiceSvrCommand extends BaseCommand {
    public VoiceSvrCommand(final long from) {
        super("voicesvr", "", "1.0");
        addParam("from", from + "");
    }

    @Override
    protected String buildContent() {
        return null;
    }

    /**
     * The name is just the category and a colon because the command part is empty.
     */
    public static String getCommandName() {
        return "voicesvr:";
    }
}
