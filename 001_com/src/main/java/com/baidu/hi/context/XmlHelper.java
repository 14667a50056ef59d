/*
 * Writes XML text into a StringBuilder and parses XML strings into DataBus trees. The writers
 * cover the declaration and simple text elements, and appendElement uses appendEscaped for its
 * text. parseXml walks pull-parser events, keeping a stack of open element names, and attaches
 * each start tag as a child DataBus that carries its attributes. Parse errors are printed, and the
 * tree built up to that point is still returned.
 */
package com.baidu.hi.context;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlHelper {
    /**
     * Does nothing when the input is null or empty. The five XML-special characters become
     * entities, so "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;". Every other character is copied
     * as is.
     */
    public static void appendEscaped(StringBuilder buffer, String unescaped) {
        if ((unescaped != null) && (unescaped.length() != 0)) {
            int size = unescaped.length();
            char[] cs = new char[size];
            unescaped.getChars(0, size, cs, 0);
            for (char c : cs) {
                switch (c) {
                    case '"':
                        buffer.append("&quot;");
                        break;
                    case '&':
                        buffer.append("&amp;");
                        break;
                    case '\'':
                        buffer.append("&#39;");
                        break;
                    case '<':
                        buffer.append("&lt;");
                        break;
                    case '>':
                        buffer.append("&gt;");
                        break;
                    default:
                        buffer.append(c);
                        break;
                }
            }
        }
    }

    /**
     * Null or empty text writes nothing at all, and the indent is optional. The element name is
     * not escaped. For example, ("  ", "name", "a&b") appends "  <name>a&amp;b</name>\n".
     */
    public static void appendElement(StringBuilder buffer, String indent, String elementName, String textValueForElement) {
        if ((textValueForElement == null) || (textValueForElement.length() == 0))
            return;
        if ((indent != null) && (indent.length() != 0))
            buffer.append(indent);
        buffer.append("<").append(elementName).append(">");
        appendEscaped(buffer, textValueForElement);
        buffer.append("</").append(elementName).append(">\n");
    }

    public static void appendXmlDeclaration(StringBuilder buffer, String encoding) {
        // A missing encoding becomes UTF-8. The given value is written without escaping.
        if (encoding == null || encoding.length() == 0) {
            encoding = "UTF-8";
        }
        buffer.append("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>\n");
    }

    /**
     * Null input returns null; any other input returns curNode, even after a parse error.
     */
    public DataBus parseXml(String xmlStr) {
        DataBus data = null;
        if (xmlStr != null) {
            // The top-level element is added to rootData, a local tree that is not returned, so
            // the result is built from the elements below it.
            DataBus rootData = new DataBus();
            data = new DataBus();
            DataBus curNode = data;
            Reader stringReader = new StringReader(xmlStr.trim());
            try {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(stringReader);
                List<String> elementStack = new ArrayList<>();
                String rootName = null;
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    String tagName = parser.getName();
                    // getName is null for events such as the document start, so rootName takes the
                    // name of the first start tag.
                    if (rootName == null)
                        rootName = tagName;
                    switch (parser.getEventType()) {
                        case (XmlPullParser.START_TAG):
                            DataBus node = new DataBus();
                            int attributeCount = parser.getAttributeCount();
                            for (int i = 0; i < attributeCount; i++)
                                node.putString(parser.getAttributeName(i), parser.getAttributeValue(i));
                            // The parent is looked up by the name of the innermost open element
                            // among curNode's children. If that lookup finds nothing, curNode
                            // itself is used.
                            DataBus parentNode = rootData;
                            if (elementStack.size() != 0)
                                parentNode = curNode.getChild(elementStack.get(elementStack.size() - 1));
                            if (parentNode == null) {
                                parentNode = curNode;
                            }

                            DataBus child = parentNode.addChild(tagName, node);
                            // Only tags without attributes get the marker entry, and a nested tag
                            // that shares the root's name is skipped too.
                            if (node.isEmpty() && !tagName.equals(rootName)) {
                                // when we encounter an empty tag, just append it as "tag"=""
                                child.putString(tagName, "");
                            }
                            // When only the root is open, curNode moves to the parent just used,
                            // so later lookups for deeper elements start from it.
                            if (elementStack.size() == 1)
                                curNode = parentNode;
                            elementStack.add(tagName);
                            break;
                        case (XmlPullParser.END_TAG):
                            // Each end tag pops one name. Text and other events fall through the
                            // switch unhandled, so element text is never stored.
                            elementStack.remove(elementStack.size() - 1);
                            break;
                    }
                    parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (stringReader != null) {
                    try {
                        stringReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return curNode;
        }

        return data;
    }
}
