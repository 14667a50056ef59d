/*
 * Creates a MessageRequestCommand with two fixed constructor arguments and returns the parent's
 * built message body as its payload.
 */
package com.baidu.hi.notes.html;

import com.baidu.hi.bean.command.MessageRequestCommand;

public class NoteRequestCommand extends MessageRequestCommand {

    public NoteRequestCommand() {
        super("msg_request", "1.4");
    }

    public String buildPayload() {
        return buildMessageBody();
    }
}
