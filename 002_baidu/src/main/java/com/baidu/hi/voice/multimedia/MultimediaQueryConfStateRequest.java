/*
 * Builds the query_confsta command asking for the state of a list of conferences. It adds no
 * parameters of its own beyond the base class's uid and plat; the conferences are sent as a
 * conflist body with one conf element per entry, carrying its cid.
 */
package com.baidu.hi.voice.multimedia;

import android.util.Xml;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.entities.Conference;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 查询会话状态请求。
 */
public class MultimediaQueryConfStateRequest extends MultimediaRequest {

    public final List<Conference> entries;

    /**
     * The list must be non-null, because buildBody iterates it without a check; an empty list
     * yields an empty conflist.
     */
    MultimediaQueryConfStateRequest(List<Conference> list) {
        super("query_confsta");
        this.entries = list;
    }

    /**
     * Yields "multimedia:query_confsta".
     */
    public static String getQueryConfStateCommand() {
        return getCommand() + ":" + "query_confsta";
    }

    /**
     * 获取xml字符串。
     *
     * @return xml字符串
     */
    @Override
    protected String buildBody() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag(null, "conflist");
            for (Conference entry : entries) {
                serializer.startTag(null, "conf");
                // Only the cid of each conference is sent.
                serializer.attribute(null, "cid", String.valueOf(entry.cid));
                serializer.endTag(null, "conf");
            }

            serializer.endTag(null, "conflist");
            serializer.endDocument();
        } catch (IllegalArgumentException e) {
            LogUtil.e("MultimediaQueryConfStateRequest", "", e);
        } catch (IOException e) {
            LogUtil.e("MultimediaQueryConfStateRequest", "", e);
        } catch (IllegalStateException e) {
            LogUtil.e("MultimediaQueryConfStateRequest", "", e);
        }
        return writer.toString();
    }

}
