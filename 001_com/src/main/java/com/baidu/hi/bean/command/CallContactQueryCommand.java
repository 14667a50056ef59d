/*
 * Builds a contact:query request for a list of imids, with the caller's uid as a header param and
 * one query element as the body. baseData picks the field list: the five base fields, or those
 * plus personal_comment and cli_type. buildBody joins the imids into a single semicolon-separated
 * id attribute.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * contact:query for a list of imids (the people of a call), in the base-data mode of
 * ContactQueryCommand: &lt;query fields="baiduid;status;nickname;head;name" id="1;2;3"/&gt;.
 */
public class CallContactQueryCommand extends NetCommand {

    private final List<Long> imids;
    /**
     * true asks only for the base data (account, status, names and head)
     */
    public final boolean baseData;

    public CallContactQueryCommand(final List<Long> imids, final boolean baseData) {
        super("contact", "query", "4.0");
        this.imids = imids;
        this.baseData = baseData;
        // The uid is read from AccountManager when the command is constructed, not when the body
        // is built.
        addParam("uid", String.valueOf(AccountManager.getInstance().getUid()));
    }

    public static String commandName() {
        return "contact:query";
    }

    @Override
    protected String buildBody() {
        final XmlSerializer s = Xml.newSerializer();
        final StringWriter w = new StringWriter();
        try {
            s.setOutput(w);
            s.startTag(null, "query");
            if (baseData) {
                s.attribute(null, "fields", "baiduid;status;nickname;head;name");
            } else {
                s.attribute(null, "fields", "baiduid;status;nickname;head;name;personal_comment;cli_type");
            }
            // Separators go only between ids: [7, 8, 9] gives "7;8;9" and [7] gives "7", a null or
            // empty list gives an empty id, and a null element is appended as the text "null".
            final StringBuilder ids = new StringBuilder();
            if (imids != null) {
                for (final Long imid : imids) {
                    if (ids.length() > 0) {
                        ids.append(';');
                    }
                    ids.append(imid);
                }
            }
            s.attribute(null, "id", ids.toString());
            s.endTag(null, "query");
            s.endDocument();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            LogUtil.e("TodoPushCommand", "", e);
        }
        return w.toString();
    }
}
