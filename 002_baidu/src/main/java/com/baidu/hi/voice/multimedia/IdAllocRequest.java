/*
 * Builds an "id_alloc" multimedia request that asks for ids for a list of phone numbers in a
 * conference. The conference type and cid travel as parameters, while the phones are serialized
 * into an XML body with one phone element per number.
 */
package com.baidu.hi.voice.multimedia;

import com.baidu.hi.xml.XmlSerializerImpl;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class IdAllocRequest extends MultimediaRequest {

    private final List<String> phones;

    IdAllocRequest(int confType, long cid, List<String> phones) {
        super("id_alloc");
        // The list is stored as given and only read when buildBody runs.
        this.phones = phones;
        addParam("type", String.valueOf(confType));
        addParam("cid", String.valueOf(cid));
    }

    public static String commandName() {
        return getCommand() + ":" + "id_alloc";
    }

    @Override
    protected String buildBody() {
        final XmlSerializer serializer = new XmlSerializerImpl();

        final StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag(null, "data");

            // A null list yields an empty data element rather than failing; two numbers, for
            // example, produce two phone elements, each with type 1.
            if (phones != null) {
                for (String phone : phones) {
                    serializer.startTag(null, "phone");

                    serializer.attribute(null, "type", "1");
                    serializer.attribute(null, "value", phone);
                    serializer.endTag(null, "phone");
                }
            }
            serializer.endTag(null, "data");
            serializer.endDocument();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            // Serializer errors are logged, and whatever was written before the error is still
            // returned.
            LogUtil.e("MultimediaIdAllocRequest", "", e);
        }
        return writer.toString();
    }
}
