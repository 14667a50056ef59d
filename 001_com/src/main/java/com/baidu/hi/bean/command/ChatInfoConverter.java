/*
 * Turns a ChatMessage2's image paths back into the msg/img xml fragment. toMsgXml splits the
 * thumbnail path into md5 and type, adds the thumbnail size only when both sides are positive, and
 * adds the original's md5, type and size when an original path exists. splitFileName does the
 * splitting for both paths, taking the last path segment and cutting it at its last dot.
 */
package com.baidu.hi.bean.command;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.face.EmojiManager;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes a chat message's image back into the message xml that MessageXmlUtil reads:
 * &lt;msg&gt;&lt;img md5="" t="" w="" h="" o_md5="" o_t="" o_size=""/&gt;&lt;/msg&gt;, where an image
 * file name is md5 + "." + t.
 */
public class ChatInfoConverter {
    private final Context context;
    private final EmojiManager emojiManager;

    public ChatInfoConverter(Context context, EmojiManager emojiManager) {
        this.context = context;
        this.emojiManager = emojiManager;
    }

    /**
     * @return the &lt;msg/&gt; xml; a message without an image path gives an empty &lt;msg/&gt;
     */
    public String toMsgXml(ChatMessage2 chatInformation) {
        final XmlSerializer s = Xml.newSerializer();
        final StringWriter w = new StringWriter();
        try {
            s.setOutput(w);
            s.startTag(null, "msg");
            // The thumbnail path decides whether an img element exists at all; without it the
            // original path is never looked at, so an original with no thumbnail is dropped.
            String[] image = splitFileName(chatInformation.getImagePath());
            if (image != null) {
                s.startTag(null, "img");
                s.attribute(null, "md5", image[0]);
                s.attribute(null, "t", image[1]);
                // Width and height are written together or not at all: a 120x0 thumbnail gets
                // neither attribute.
                if (chatInformation.getThumbWidth() > 0 && chatInformation.getThumbHeight() > 0) {
                    s.attribute(null, "w", String.valueOf(chatInformation.getThumbWidth()));
                    s.attribute(null, "h", String.valueOf(chatInformation.getThumbHeight()));
                }
                String[] original = splitFileName(chatInformation.getOriginalImagePath());
                if (original != null) {
                    s.attribute(null, "o_md5", original[0]);
                    s.attribute(null, "o_t", original[1]);
                    // The size is written as given, so an original size of 0 still appears as "0".
                    s.attribute(null, "o_size", String.valueOf(chatInformation.getOriginalImageSize()));
                }
                s.endTag(null, "img");
            }
            s.endTag(null, "msg");
            s.endDocument();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            LogUtil.e("ChatInfoConverter", "", e);
        }
        return w.toString();
    }

    /**
     * "dir/abc.png" gives {"abc", "png"}; a name without extension takes "jpg"; null or empty
     * gives null.
     */
    private static String[] splitFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // With no slash, lastIndexOf gives -1 and the +1 keeps the whole string as the name.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot <= 0 also covers a leading dot, so ".png" gives {".png", "jpg"}; "a.b.png" splits at
        // the last dot into {"a.b", "png"}, and "abc." gives {"abc", ""}.
        if (dot <= 0) {
            return new String[]{name, "jpg"};
        }
        return new String[]{name.substring(0, dot), name.substring(dot + 1)};
    }
}
