/*
 * Builds the msg:msg_delete request, which removes a list of chat messages on the server. Each
 * non-null ChatMessage2 becomes one delete element carrying the chat type, chat id, msgId2 and
 * base message id. The constructor keeps the list reference, and the list is read only when
 * buildContent runs.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.utils.IoUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class MsgDeleteCommand extends MsgCommand {

    private final List<ChatMessage2> chatInformations;

    public MsgDeleteCommand(List<ChatMessage2> chatInformations) {
        super("msg_delete", "1.0");
        this.chatInformations = chatInformations;
        // Writes the headers map directly rather than through addParam, and always sends platform 8.
        headers.put("platform", String.valueOf(8));
    }

    public static String getCommandKey() {
        // Yields msg:msg_delete, built from the shared module name.
        return getCommand() + ":" + "msg_delete";
    }

    public static String getNotifyCommandKey() {
        return getCommandKey() + "_notify";
    }

    @Override
    protected String buildContent() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            serializer.setOutput(writer);
            serializer.startTag(null, "msg_delete");
            // A null list yields an empty msg_delete element rather than failing, and null entries
            // inside the list are skipped.
            if (chatInformations != null) {
                for (int i = 0; i < chatInformations.size(); i++) {
                    ChatMessage2 messageInfo = chatInformations.get(i);
                    if (messageInfo != null) {
                        serializer.startTag(null, "delete");
                        serializer.attribute(null, "type",
                                String.valueOf(messageInfo.getChatType()));
                        serializer.attribute(null, "chat_id",
                                String.valueOf(messageInfo.chatId));
                        serializer.attribute(null, "s_msgid2",
                                String.valueOf(messageInfo.msgId2));
                        serializer.attribute(null, "s_basemsgid",
                                String.valueOf(messageInfo.getBaseMsgId()));
                        serializer.endTag(null, "delete");
                    }
                }
            }
            serializer.endTag(null, "msg_delete");
            serializer.endDocument();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        String xml = writer.toString();

        // The text is read before the writer is closed, and closing a StringWriter does not
        // discard its buffer.
        IoUtils.closeQuietly(writer);

        return xml;
    }

}
