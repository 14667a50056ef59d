/*
 * Every attribute value and text run the serializer writes is routed through clean(). Input that
 * is already valid is passed on as the same string, and any other input is rebuilt from its
 * allowed characters only.
 */
package com.baidu.hi.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * XmlSerializer for text that users type (group names, descriptions, cards): a null attribute value
 * or text is written as an empty string, and characters that XML 1.0 does not allow (control
 * characters other than tab, line feed and carriage return, unpaired surrogates, U+FFFE/U+FFFF) are
 * dropped instead of making the serializer throw.
 */
public class SafeXmlSerializer extends XmlSerializerImpl {

    @Override
    public XmlSerializer attribute(String namespace, String name, String value) throws IOException {
        return super.attribute(namespace, name, clean(value));
    }

    @Override
    public XmlSerializer text(String text) throws IOException {
        return super.text(clean(text));
    }

    @Override
    public XmlSerializer text(char[] buf, int start, int len) throws IOException {
        // The char range is copied into a String so that the same cleaning applies; a start or len
        // outside buf makes the String constructor throw.
        return super.text(clean(new String(buf, start, len)));
    }

    static String clean(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder builder = null;
        final int length = value.length();
        for (int i = 0; i < length; i++) {
            char c = value.charAt(i);
            boolean valid;
            if (Character.isHighSurrogate(c)) {
                // A high surrogate is kept only together with the low surrogate that follows it;
                // both halves are appended at once.
                valid = i + 1 < length && Character.isLowSurrogate(value.charAt(i + 1));
                if (valid) {
                    if (builder != null) {
                        builder.append(c).append(value.charAt(i + 1));
                    }
                    // Skipping the low half stops the next pass from seeing it as a lone low
                    // surrogate and dropping it.
                    i++;
                    continue;
                }
            } else if (Character.isLowSurrogate(c)) {
                valid = false;
            } else {
                // Below 0x20 only tab, line feed and carriage return pass; every other BMP char
                // passes except the two noncharacters.
                valid = c == '\t' || c == '\n' || c == '\r' || (c >= 0x20 && c != 0xFFFE && c != 0xFFFF);
            }
            if (!valid && builder == null) {
                builder = new StringBuilder(length);
                builder.append(value, 0, i);
            } else if (valid && builder != null) {
                builder.append(c);
            }
        }
        return builder == null ? value : builder.toString();
    }
}
