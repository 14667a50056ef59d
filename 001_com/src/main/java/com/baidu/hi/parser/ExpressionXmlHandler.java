/*
 * SAX callback that collects one CustomEmotion per cface or img start tag, in document order. The
 * list is read with getEmotions after parsing. Other elements, text and end tags are ignored, so
 * nesting makes no difference.
 */
package com.baidu.hi.parser;

import com.baidu.hi.entity.CustomEmotion;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for an emotion package's description (cface.xml): each cface or img element is one
 * emotion, with its name in n, file type in t, md5 in md5 and gif flag in o, as in a message body.
 */
public class ExpressionXmlHandler extends DefaultHandler {

    /**
     * Kept for the handler's lifetime and never cleared, so one handler used on two documents
     * returns the emotions of both.
     */
    private final List<CustomEmotion> emotions = new ArrayList<CustomEmotion>();

    public List<CustomEmotion> getEmotions() {
        return emotions;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Without namespace awareness the parser leaves localName empty and gives the name in
        // qName.
        String name = localName == null || localName.length() == 0 ? qName : localName;
        if ("cface".equals(name) || "img".equals(name)) {
            CustomEmotion emotion = new CustomEmotion();
            // getValue gives null for a missing attribute, so name, type or md5 can be stored as
            // null.
            emotion.setName(attributes.getValue("n"));
            emotion.setType(attributes.getValue("t"));
            emotion.setMd5(attributes.getValue("md5"));
            try {
                // A missing o makes parseInt(null) throw NumberFormatException, so an absent flag
                // and a non-numeric flag both become 0.
                emotion.setGifFlag(Integer.parseInt(attributes.getValue("o")));
            } catch (NumberFormatException e) {
                emotion.setGifFlag(0);
            }
            emotions.add(emotion);
        }
    }
}
