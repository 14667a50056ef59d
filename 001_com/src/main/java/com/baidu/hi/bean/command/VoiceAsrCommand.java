/*
 * Requests speech recognition for the voice file identified by md5 and fid. Both are sent as
 * parameters, and there is no XML body.
 */
package com.baidu.hi.bean.command;

/**
 * ASR语音识别
 */
public class VoiceAsrCommand extends BaseCommand {
    public VoiceAsrCommand(final String md5, final long fid) {
        super("voice", "asr", "1.0");
        addParam("md5", md5);
        addParam("fid", fid + "");
    }

    @Override protected String buildContent() {
        return null;
    }

    public static String getCommandName() {
        return "voice:asr";
    }
}
