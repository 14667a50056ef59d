/*
 * Builds an imagesvr request that carries the user id as the from param and a fixed imgtype of 0,
 * with buildContent returning null so that no body is sent.
 */
package com.baidu.hi.bean.command;

/**
 * imagesvr: asks for the address of the attachment server for the given user; the reply is a
 * ServerInfoResponse. Everything is sent as parameters and there is no body.
 */
public class AttachmentInfoCommand extends BaseCommand {

    public AttachmentInfoCommand(final long userId) {
        super("imagesvr", "", "1.0");
        addParam("from", String.valueOf(userId));
        addParam("imgtype", "0");
    }

    public static String getCommandName() {
        return "imagesvr:";
    }

    @Override
    protected String buildContent() {
        return null;
    }
}
