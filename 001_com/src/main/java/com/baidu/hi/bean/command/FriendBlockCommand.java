/*
 * Builds a friend block request whose body is a block_set element wrapping one block element. That
 * element carries the target imid and the block type, both as decimal text. The parent adds uid,
 * and the key is "friend:block".
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.utils.LogUtil;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class FriendBlockCommand extends FriendCommand {
    private final long imid;
    /**
     * The int block type is widened to long when stored, so the written text is the same.
     */
    private final long blockType;

    public FriendBlockCommand(long imid, int blockType) {
        super("block", "1.0");
        this.imid = imid;
        this.blockType = blockType;
    }

    public static String getCommandKey() {
        return "friend:block";
    }

    @Override
    protected String buildContent() {
        XmlSerializer xml = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            xml.setOutput(writer);
            xml.startTag(null, "block_set");
            xml.startTag(null, "block");
            xml.attribute(null, "imid", imid + "");
            xml.attribute(null, "type", blockType + "");
            xml.endTag(null, "block");
            xml.endTag(null, "block_set");
            xml.endDocument();
        } catch (Exception e) {
            LogUtil.e("FriendBlackCommand", "", e);
        }

        return writer.toString();
    }
}
