/*
 * Converts chat-message XML into display data for an Android client. parseMessage drives one
 * XmlPullParser over the message: it reads each element's cfn or cf attributes to choose a type
 * string, then hands the element to parseElement, which dispatches by tag name to a parse helper.
 * Inline content (text, links, faces, mentions, reply and quote markers) builds up in a shared
 * StringBuilder. Media and rich items are added as single-key maps to a shared result list, and
 * most of those helpers first flush or discard the pending text. getDisplayText and toPlainText
 * later turn the brace markers written here into localized, escaped strings.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.hi.HiApplication;
import com.baidu.hi.audio.AudioObject;
import com.baidu.hi.common.Constant;
import com.baidu.hi.entity.CloudFile;
import com.baidu.hi.face.EmojiManager;
import com.baidu.hi.face.FaceResources;
import com.baidu.hi.qr.R;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 消息XML 解析
 *
 */
public class MessageXmlUtil {

    //引用
    public final static Pattern quotePattern = Pattern.compile("\\{引用:\"(.*?)\"\\}");

    //回复
    public final static Pattern replyPattern = Pattern.compile("\\{回复:\"(.*?)\"\\}");

    /**
     * cfn values that parseMessage treats as known types: it looks one element deeper for them and
     * remembers them on typeStack, so that following cfn 0 or 999 elements can be skipped.
     */
    private static final List<Integer> supportedTypes = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8);
    /**
     * Attribute names getCfValue checks in this exact order; the first one holding a non-empty
     * value decides the type.
     */
    private static final List<String> cfAttributeNames = Arrays.asList("cf", "cf2", "cf3", "cf4", "cf5", "cf6", "cf7", "cf8", "cf9", "cf10");

    /**
     * Rewrites reply and quote markers into localized text and then escapes the result and applies
     * face spans. Replies are handled first and quotes are searched in the reply result. Each
     * match is cut out of the running string, and the rest is wrapped in the msg_reply or
     * msg_quote resource. For example, "{回复:\"a;b\"}\r\nhello" becomes msg_reply formatted with
     * "hello". Any exception in this step is logged, and the original content is then escaped
     * instead.
     */
    public static String getDisplayText(Context context, String originalContent) {
        /** 引用消息的二次转译 */
        String content = originalContent;
        try {
            // Match positions refer to originalContent, so the marker text is taken from
            // originalContent and removed from the current replyContent.
            Matcher matcher = replyPattern.matcher(originalContent);
            String replyContent = originalContent;

            //然后，使用find()方法在目标字符串中循环查找
            while (matcher.find()) {
                String text = replyContent.replace(originalContent.substring(matcher.start(), matcher.end()), "");
                // A marker is followed by a CRLF line break; dropping it keeps the formatted text
                // from starting with an empty line.
                if (text.startsWith("\r\n")) {
                    text = text.substring(2);
                }
                replyContent = context.getResources().getString(R.string.msg_reply, text);
            }

            // the quote matcher runs on the reply result, which the replacement also uses
            Matcher quoteMatcher = quotePattern.matcher(replyContent);
            String quoteContent = replyContent;

            while (quoteMatcher.find()) {
                String text = quoteContent.replace(replyContent.substring(quoteMatcher.start(), quoteMatcher.end()), "");
                if (text.startsWith("\r\n")) {
                    text = text.substring(2);
                }
                quoteContent = context.getResources().getString(R.string.msg_quote, text);
            }
            content = quoteContent;
        } catch (Exception e) {

            LogUtil.e("MessageUtil", "ReplyMsg::getContentFromReply");

            e.printStackTrace();
        }


        // content is not null unless the caller passed null, because each branch above assigns it
        // either a result or the original.
        CharSequence plainText = "";
        if (content != null) {
            plainText = EmojiManager.getInstance().applyFaceSpans(Digest.escape(content));
        }
        return plainText.toString();
    }


    /**
     * 解析消息内容
     *
     * @param context            context
     * @param xml                xml
     * @return 消息元素集合 ArrayList<Map<String, String>>{"MSG_TEXT", str} / {"MSG_IMG", filename}，xml 为空时返回 null
     */
    public static List<Map<String, Object>> parseMessage(Context context, String xml) {
        // Holds one map per display item. Item order follows the XML, and any trailing text is
        // appended as the last item.
        List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
        // A null input gives null rather than an empty list, so callers must check both cases.
        if (xml == null) {
            LogUtil.i("MessageUtil", "XML 解析失败，xml 为空");  //我也不知道为什么能为空
            return null;
        }
        xml = xml.trim();
        // Literal line breaks inside XML attribute values are normalized to spaces by the parser,
        // while character references survive. Converting them here keeps the line breaks in text
        // held in attributes.
        xml = xml.replace("\n", "&#10;");
        xml = xml.replace("\r", "&#13;");

        StringBuilder plainText = new StringBuilder();
        // Accumulates the text and link output of type "1" elements. When non-empty, it is copied
        // onto every item as FIT_TEXT.
        String fitText = "";
        // set only when an element with an unsupported cfn was met
        String cfnXml = null;
        // Holds at most one cfn, the last one seen. A cfn 0 or 999 element is skipped only while
        // this holds a supported type.
        LinkedList<Integer> typeStack = new LinkedList<Integer>();
        // Becomes 1 at the closing msg tag, which forces the loop to stop without reading further
        // events.
        int skipCount = 0;
        try {
            Reader reader = new StringReader(xml.trim());

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(reader);

            int eventType = parser.getEventType();
            // Set after a cfn 8 message has been stored whole, so nothing after it is parsed.
            boolean passThroughDone = false;

            while (eventType != XmlPullParser.END_DOCUMENT && !passThroughDone) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        // The root msg element carries no content attributes, so the parser moves
                        // to its first child before cfn and cf are read.
                        if ("msg".equals(parser.getName())) {
                            skipToNextStartTag(parser);
                        }
                        // A non-numeric cfn throws NumberFormatException, which is not caught in
                        // this method and reaches the caller.
                        int cfNumber = getCfn(parser, -1);
                        String type = "0";

                        // The cf attributes are read only when cfn is absent. Elements with a cfn
                        // are always parsed with type "0".
                        if (-1 == cfNumber) {
                            // 获取int型cfn失败，尝试获取cf和cfn的string型数值
                            type = getCfValue(parser, type);
                        }

                        boolean forwardWithinReference = false;
                        // With no cfn the element is treated on its own: the remembered type is
                        // dropped and the element goes to parseElement with its cf type.
                        if (-1 == cfNumber) {
                            typeStack.clear();
                        } else if (0 == cfNumber || 999 == cfNumber) {
                            if (!typeStack.isEmpty() && -1 < typeStack.getLast() && supportedTypes.contains(typeStack.getLast())) {
                                forwardWithinReference = true;
                            }
                        } else if (-1 < cfNumber && supportedTypes.contains(cfNumber)) {
                            typeStack.clear();
                            typeStack.add(cfNumber);
                            // 往下一个属性标签内走，准备处理
                            skipToNextStartTag(parser);

                            String tagName = parser.getName();
                            if ("video".equals(tagName)) {
                                // These rich items store the whole message XML rather than
                                // attributes. The element is skipped so its children are not
                                // visited by the main loop, and the break leaves the switch and
                                // moves on to the next event.
                                addVideo(xml, listItem);
                                skipElement(parser);
                                break;
                            } else if ("bos_file".equals(tagName)) {
                                addBosFile(xml, listItem);
                                skipElement(parser);
                                break;
                            } else if ("luckymoney".equals(tagName)) {
                                addLuckyMoney(xml, listItem);
                                skipElement(parser);
                                break;
                            } else if ("namecard".equals(parser.getName())) {
                                addNameCard(xml, listItem);
                                skipElement(parser);
                                break;
                            } else if ("at_all".equals(parser.getName())) {
                                appendAtAll(plainText);
                            }
                            // For cfn 8 the whole message is stored once and parsing stops,
                            // whatever the child tag was.
                            if (cfNumber == 8) {
                                addNewEngineMsg(xml, listItem);
                                skipElement(parser);
                                passThroughDone = true;
                                break;
                            }
                        }
                        else if (!supportedTypes.contains(cfNumber)) {
                            typeStack.clear();
                            typeStack.add(cfNumber);
                            fitText = parseElement(context, type, fitText, xml, parser, listItem, plainText);
                            cfnXml = xml;
                            skipElement(parser);
                            break;
                        }

                        if (forwardWithinReference) {
                            skipElement(parser);

                        } else {
                            fitText = parseElement(context, type, fitText, xml, parser, listItem, plainText);
                        }
                        break;
                    }
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        if ("msg".equals(parser.getName())) {
                            skipCount = 1;
                        }
                        break;
                    }
                    default:
                        break;
                }

                // skipElement leaves the parser on an element's END_TAG, so calling next() here
                // moves past it to the following event.
                if (skipCount == 0) {
                    eventType = parser.next();
                } else {
                    eventType = XmlPullParser.END_DOCUMENT;
                }
            }
            reader.close();

        } catch (XmlPullParserException e) {
            LogUtil.e("MessageUtil", "", e);
        } catch (IOException e) {
            LogUtil.e("MessageUtil", "", e);
        }

        // Text still pending when parsing ends becomes the last item. Text flushed earlier by
        // image or face helpers already has its own items.
        if (plainText.length() != 0) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("MSG_TEXT", plainText.toString());
            listItem.add(map);
        }

        // FIT_TEXT and MSG_CFN_XML are added to every item, including the trailing text item, so
        // any item can give the whole-message values.
        if (! TextUtils.isEmpty(fitText)) {
            Iterator<Map<String, Object>> it = listItem.iterator();
            while (it.hasNext()) {
                Map<String, Object> map = it.next();
                map.put("FIT_TEXT", fitText);
            }
        }

        if (!TextUtils.isEmpty(cfnXml)) {
            Iterator<Map<String, Object>> it = listItem.iterator();
            while (it.hasNext()) {
                Map<String, Object> map = it.next();
                map.put("MSG_CFN_XML", cfnXml);
            }
        }

        return listItem;
    }

    /**
     * Builds display text in fixed order: all reply prefixes first, then all quotes, then the
     * remaining body escaped and with face spans applied. For example, "{回复:\"Tom;hi\"}ok" gives
     * msg_reply("Tom") + "hi" + the escaped "ok". A reply marker without a ';' is removed from the
     * body but adds nothing to the output.
     */
    public static String toPlainText(String content) {
        StringBuilder plainText = new StringBuilder();
        Matcher matcher = replyPattern.matcher(content);

        String old = content;

        //然后，使用find()方法在目标字符串中循环查找
        while (matcher.find()) {

            // Group 1 is the text between the quotes. The lazy pattern stops at the first closing
            // quote followed by a brace, which is why parseReply spaces such sequences apart.
            String replyText = matcher.group(1);

            int splitIndex = replyText.indexOf(";");

            if (splitIndex != -1) {
                String name = replyText.substring(0, splitIndex);
                replyText = replyText.substring(splitIndex + 1);

                plainText.append(  HiApplication.context.getResources().getString(R.string.msg_reply,name)).append(replyText);
            }

            // Positions belong to content, so the marker text comes from content and is removed
            // from the shrinking copy.
            old = old.replace(content.substring(matcher.start(), matcher.end()), "");
        }

        String withoutReply = old;
        // Quotes are searched in the reply-free text. Their positions therefore index
        // withoutReply, while removal still applies to old.
        matcher = quotePattern.matcher(withoutReply);
        while (matcher.find()) {

            String quoteText = matcher.group(1);

            plainText.append( HiApplication.context.getResources().getString(R.string.msg_quote,quoteText));
            old = old.replace(withoutReply.substring(matcher.start(), matcher.end()), "");

        }

        if (old != null) {
            plainText.append(EmojiManager.getInstance().applyFaceSpans(Digest.escape(old)));
        }
        return plainText.toString();
    }


    /**
     * Dispatches on the current tag name. Only text and url results are added to the running fit
     * text. An unrecognized tag is ignored and the parser is left where it was, so the main loop
     * continues into its children.
     */
    private static String parseElement(Context context, String type, String orgFitText, String xml, XmlPullParser parser, List<Map<String, Object>> listItem, StringBuilder plainText) throws NumberFormatException, XmlPullParserException, IOException {
        String fitText = orgFitText;
        String tagName = parser.getName();
        if ("text".equals(tagName)) {
            String textPart = parseText(type, parser, plainText);
            fitText += textPart == null ? "" : textPart;
        } else if ("face".equals(tagName)) {
            parseFace(type, parser, listItem, plainText);
        } else if ("url".equals(tagName)) {
            String textPart = parseUrl(type, parser, plainText);
            fitText += textPart == null ? "" : textPart;
        } else if ("cface".equals(tagName)) {
            parseCustomFace(context, type, parser, listItem, plainText);
        } else if ("reply".equals(tagName)) {
            parseReply(type, parser, plainText);
        } else if ("cloud_file".equals(tagName)) {
            parseCloudFile(type, parser, listItem, plainText);
        } else if ("voice".equals(tagName) || "hdvoice".equals(tagName)) {
            parseVoice(type, parser, listItem, plainText);
        } else if ("img".equals(tagName)) {
            parseImage(type, parser, listItem, plainText);
        } else if ("appmsg".equals(tagName)) {
            parseAppMsg(type, parser, xml, listItem, plainText);
        } else if ("sharemsg".equals(tagName)) {
            parseShareMsg(type, parser, xml, listItem, plainText);
        } else if ("shareinfo".equals(tagName)) {
            parseShareInfo(type, parser, xml, listItem, plainText);
        } else if ("todomsg".equals(tagName)) {
            parseTodoMsg(type, parser, xml, listItem, plainText);
        } else if ("share_file".equals(tagName)) {
            parseShareFile(type, parser, xml, listItem, plainText);
        } else if ("voip".equals(tagName)) {
            parseVoip(type, parser, listItem, plainText);
        }

        return fitText;
    }

    /**
     * Only types "2" (skip) and "0" (render) do anything; any other type leaves the element for
     * the main loop. Ids starting with b or o become separate expression items, and other ids are
     * looked up as classic faces and appended inline.
     */
    private static void parseFace(String type, XmlPullParser parser, List<Map<String, Object>> listItem, StringBuilder plainText) throws XmlPullParserException, IOException {
        if ("2".equals(type)) {
            skipElement(parser);
        } else if ("0".equals(type)) {
            String faceId = parser.getAttributeValue(null, "id");
            if (faceId == null || faceId.length() == 0) {
                // Either attribute name may carry the id; face_id is read only when id is missing
                // or empty.
                faceId = parser.getAttributeValue(null, "face_id");
            }

            if (null != faceId) {
                if (faceId.startsWith("b") || faceId.startsWith("o")) {
                    // Android魔法表情，Chatting界面不显示表情的ID
                    if (plainText.length() != 0) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("MSG_TEXT", plainText.toString());
                        listItem.add(map);
                        plainText.delete(0, plainText.length());
                    }

                    // Emoticons manage
                    int index = Arrays.asList(FaceResources.O_FACE_IDS).indexOf(faceId);
                    if (-1 != index) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("MSG_EXPRESSION", FaceResources.EXTRA_EXPRESSION_NAMES[index]);
                        listItem.add(map);
                        return;
                    }

                    // Statement new face manage here
                    // do something like add message map into listItem
                    index = Arrays.asList(FaceResources.NEW_FACE_IDS).indexOf(faceId);
                    if (-1 != index) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("MSG_EXPRESSION", FaceResources.EXPRESSION_NAMES[index]);
                        listItem.add(map);
                        return;
                    }
                } else {
                    int index = Arrays.asList(FaceResources.CLASSIC_FACE_IDS).indexOf(faceId);
                    if (-1 != index) {
                        plainText.append(FaceResources.CLASSIC_FACE_NAMES[index]);
                        return;
                    }
                }
            }

            // Special face or specail emoji, just return text gloss
            plainText.append("[");
            String emoji = parser.getAttributeValue(null, "n");
            plainText.append(emoji);
            plainText.append("]");
        }
    }


    /**
     * Flushes pending text, then adds one remote-expression item. Its value is "md5;ext;name",
     * where ext defaults to jpg and name is replaced by a fixed marker unless o is "1". For
     * example, md5 abc with no t and no o gives "abc;jpg;non_official_remote_expression". Without
     * an md5, a localized face label is added as text instead.
     */
    private static void parseCustomFace(Context context, String type, XmlPullParser parser, List<Map<String, Object>> listItem, StringBuilder plainText) throws XmlPullParserException, IOException {
        if ("2".equals(type)) {
            skipElement(parser);
        } else if ("0".equals(type)) {
            if (plainText.length() != 0) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("MSG_TEXT", plainText.toString());
                listItem.add(map);
                plainText.delete(0, plainText.length());
            }
            String md5 = parser.getAttributeValue(null, "md5");
            String t = parser.getAttributeValue(null, "t");
            String n = parser.getAttributeValue(null, "n");
            String o = parser.getAttributeValue(null, "o");
            //识别官方
            Map<String, Object> map = new HashMap<String, Object>();
            if (o != null && o.equals("1")) {

            } else {
                n = "non_official_remote_expression";
            }
            if (md5 != null && md5.length() > 0) {
                String ft = t;
                if (ft == null || ft.length() == 0) {
                    ft = "jpg";
                }
                map.put("MSG_REMOTE_EXPRESSION", md5 + ";" + ft + ";" + n);

                // 远程表情中带上远程表情的宽度和高度
                String w = parser.getAttributeValue(null, "w");
                String h = parser.getAttributeValue(null, "h");
                // Sizes are stored only as a pair; one dimension alone is dropped.
                if (!TextUtils.isEmpty(w) && !TextUtils.isEmpty(h)) {
                    map.put("IMAGE_WIDTH", w);
                    map.put("IMAGE_HEIGHT", h);
                }
            } else {
                map.put("MSG_TEXT", context.getResources().getString(R.string.face_label));
            }

            listItem.add(map);

        }
    }

    /**
     * Writes brace markers that toPlainText and getDisplayText later match: {引用:"c"} when t is 2,
     * otherwise {回复:"name;c"}. A non-numeric or missing t counts as a reply.
     */
    private static void parseReply(String type, XmlPullParser parser, StringBuilder plainText) throws XmlPullParserException, IOException {
        if ("2".equals(type)) {
            skipElement(parser);
        } else if ("0".equals(type)) {

            //回复文本
            int msgType = 0;
            String tString = parser.getAttributeValue(null, "t");
            if (StringUtils2.isNumeric(tString)) {
                msgType = Integer.valueOf(tString);
            }

            if (msgType==2){//for quote
                String quoteCont = parser.getAttributeValue(null, "c");
                // Splitting a quote followed by a brace keeps the content from closing the marker
                // early, because the lazy patterns stop at the first such pair.
                quoteCont = quoteCont.replace("\"}", "\" }");
                plainText.append("{引用:\"").append(quoteCont).append("\"}");
            }else {
                String name = parser.getAttributeValue(null, "n");
                if (StringUtils2.isNull(name)) {
                    // The name is written before the ';' separator that toPlainText splits on.
                    // "--" keeps that slot filled when no name is given.
                    name = "--";
                }
                String replyCont = parser.getAttributeValue(null, "c");
                replyCont = replyCont.replace("\"}", "\" }");
                plainText.append("{回复:\"").append(name).append(";").append(replyCont).append("\"}");
            }

        }


    }

    /**
     * Pending text is discarded rather than flushed, so a cloud-file item replaces any preceding
     * inline text. The file is stored as XML rebuilt by CloudFile.
     */
    private static void parseCloudFile(String type, XmlPullParser parser, List<Map<String, Object>> listItem, StringBuilder plainText) throws XmlPullParserException, IOException {
        if ("2".equals(type)) {
            skipElement(parser);
        } else if ("0".equals(type)) {
            if (plainText.length() != 0) {
                plainText.delete(0, plainText.length());
            }
            CloudFile fileEntity = CloudFile.fromParser(parser);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("MSG_CLOUD_FILE", fileEntity.toXml());
            listItem.add(map);
        }
    }

    private static String parseText(String type, XmlPullParser parser, StringBuilder plainText) throws NumberFormatException, XmlPullParserException, IOException {
        if ("1".equals(parser.getAttributeValue(null, "cf5"))) {
            String atTitle = parser.getAttributeValue(null, "c");
            skipToNextStartTag(parser);
            if ("at".equals(parser.getName())) {
                String imid = parser.getAttributeValue(null, "imid");
                // Long.valueOf throws NumberFormatException for a missing or non-numeric imid.
                // This method does not catch it, and it reaches parseMessage's caller.
                long imidLong = Long.valueOf(imid);
                if (imidLong <= 0) {
                    plainText.append("@").append(atTitle);
                } else {
                    plainText.append("{@:\"").append(imidLong).append("|");
                    if (!TextUtils.isEmpty(atTitle)) {
                        plainText.append(atTitle, 1, atTitle.length());
                    }
                    plainText.append("\"}");
                }
            }
            return null;
        }

        if ("2".equals(type)) {
            skipElement(parser);
            return null;
        } else if ("1".equals(type)) {
            String text = parser.getAttributeValue(null, "c");
            // The escaped text goes into the display buffer, but the unescaped text is returned
            // for fit text.
            String pdText = Digest.escape(text == null ? "" : text);
            plainText.append(pdText);
            if (text == null) {
                return "";
            }
            return text;
        } else if ("0".equals(type)) {
            String text = parser.getAttributeValue(null, "c");
            String isEncoded = parser.getAttributeValue(null, "encoded");
            if ("true".equalsIgnoreCase(isEncoded)) {
                // Base64 decoding happens only when encoded is "true" in any letter case; the
                // bytes are read as UTF-8.
                text = new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
            }

            String pdText = (text == null ? "" : Digest.escape(text));
            plainText.append(pdText);
        }
        return null;
    }

    /**
     * Renders the link as an HTML anchor whose visible text defaults to the ref when c is empty.
     * Type "1" returns the anchor so parseElement adds it to fit text, and appends it only when
     * there is visible text. Type "0" adds an optional linkid attribute and returns null.
     */
    private static String parseUrl(String type, XmlPullParser parser, StringBuilder plainText) throws XmlPullParserException, IOException {
        if ("2".equals(type)) {
            skipElement(parser);
            return null;
        } else if ("1".equals(type)) {
            String src = parser.getAttributeValue(null, "ref");
            String text = parser.getAttributeValue(null, "c");
            if (text == null || text.length() == 0) {
                text = src;
            }

            String infoStr;
            if (text == null) {
                infoStr = "";
            } else {
                // String.valueOf turns a missing ref into "null". Quotes in the href are replaced
                // with &quot; so they cannot end the attribute.
                infoStr = "<a href=\"" + String.valueOf(src).replace("\"", "&quot;") + "\">" + Digest.escape(text) + "</a>";
            }

            if (text != null && text.length() > 0) {
                plainText.append(infoStr);
            }
            return infoStr;

        } else if ("0".equals(type)) {
            String src = parser.getAttributeValue(null, "ref");
            String text = parser.getAttributeValue(null, "c");
            String linkId = parser.getAttributeValue(null, "linkid");
            if (text == null || text.length() == 0) {
                text = src;
            }

            String href = String.valueOf(src).replace("\"", "&quot;");
            String infoStr;
            if (linkId != null && linkId.length() > 0) {
                infoStr = "<a href=\"" + href + "\"" + " linkid=\"" + linkId.replace("\"", "&quot;") + "\">" + Digest.escape(text) + "</a>";
            } else {
                infoStr = "<a href=\"" + href + "\">" + Digest.escape(text) + "</a>";
            }

            plainText.append(infoStr);
        }
        return null;
    }

    /**
     * Joins c1, c2 and p with dashes, skipping missing parts, so c1 "a" and p "x" give "a-x". A
     * non-empty result becomes its own item and discards pending text.
     */
    private static void parseVoip(String type, XmlPullParser parser, List<Map<String, Object>> listItem, StringBuilder plainText) throws XmlPullParserException, IOException {
        if ("2".equals(type)) {
            skipElement(parser);
        } else if ("0".equals(type)) {
            String c1 = parser.getAttributeValue(null, "c1");
            String c2 = parser.getAttributeValue(null, "c2");
            String p = parser.getAttributeValue(null, "p");
            StringBuilder infoStr = new StringBuilder();
            if (null != c1) {
                infoStr.append(c1);
            }
            if (null != c2) {
                infoStr.append("-").append(c2);
            }
            if (null != p) {
                infoStr.append("-").append(p);
            }

            if (infoStr.length() != 0) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("MSG_VOICE_CONF_CF", infoStr.toString());
                listItem.add(map);
                plainText.delete(0, plainText.length());
            }
        }
    }

    /**
     * The share item holds the whole message XML. The element is skipped so its children are not
     * parsed again by the main loop.
     */
    private static void parseShareFile(String type, XmlPullParser parser, String xml, List<Map<String, Object>> listItem, StringBuilder plainText) throws XmlPullParserException, IOException {
        if ("2".equals(type)) {
            skipElement(parser);
        } else if ("0".equals(type)) {
            plainText.delete(0, plainText.length());

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("MSG_FSHARE", xml);
            listItem.add(map);
            skipElement(parser);
        }
    }


    /**
     * Stores the whole XML and drops pending text. The parser is not advanced, so the main loop
     * still visits this element's children.
     */
    private static void parseTodoMsg(String type, XmlPullParser parser, String xml, List<Map<String, Object>> listItem, StringBuilder plainText) throws XmlPullParserException, IOException {
        if ("2".equals(type)) {
            skipElement(parser);
        } else if ("0".equals(type)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("MSG_TODO", xml);
            listItem.add(map);
            plainText.delete(0, plainText.length());
        }
    }

    /**
     * Flushes pending text, then builds one image item: md5.ext (ext defaults to jpg), optional
     * sizes, and optional original-image data whose extension falls back to the thumbnail's. A
     * thumb child directly after the start tag is Base64-decoded and saved under the image
     * directory.
     */
    private static void parseImage(String type, XmlPullParser parser, List<Map<String, Object>> listItem, StringBuilder plainText) throws XmlPullParserException, IOException {
        if ("2".equals(type)) {
            skipElement(parser);
        } else if ("0".equals(type)) {
            if (plainText != null && plainText.length() != 0) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("MSG_TEXT", plainText.toString());
                listItem.add(map);
                plainText.delete(0, plainText.length());
            }
            String md5 = parser.getAttributeValue(null, "md5");
            String t = parser.getAttributeValue(null, "t");
            if (t == null || t.length() == 0) {
                t = "jpg";
            }

            Map<String, Object> map = new HashMap<String, Object>();
            String logText = md5 + "." + t;
            map.put("MSG_IMG", logText);

            String w = parser.getAttributeValue(null, "w");
            String h = parser.getAttributeValue(null, "h");
            if (!TextUtils.isEmpty(w) && !TextUtils.isEmpty(h)) {
                map.put("IMAGE_WIDTH", w);
                map.put("IMAGE_HEIGHT", h);
            }

            // for oimg
            String o_md5 = parser.getAttributeValue(null, "o_md5");
            if (null != o_md5 && o_md5.length() > 0) {
                String o_t = parser.getAttributeValue(null, "o_t");
                if (null != o_t && o_t.length() > 0) {
                    map.put("MSG_OIMG", o_md5 + "." + o_t);
                } else {
                    // Without o_t, the original image reuses the thumbnail's extension, already
                    // defaulted to jpg.
                    map.put("MSG_OIMG", o_md5 + "." + t);
                }

                String o_size = parser.getAttributeValue(null, "o_size");
                if (null != o_size && o_size.length() > 0) {
                    map.put("MSG_OSIZE", o_size);
                }

                String o_w = parser.getAttributeValue(null, "o_w");
                String o_h = parser.getAttributeValue(null, "o_h");

                if (!TextUtils.isEmpty(o_w) && !TextUtils.isEmpty(o_h)) {
                    map.put("OIMAGE_WIDTH", o_w);
                    map.put("OIMAGE_HEIGHT", o_h);
                }

            }

            // This consumes one event. Only a thumb start tag directly after img counts;
            // whitespace would arrive first as a TEXT event, and the thumb would then be missed.
            int parserEventType = parser.next();
            if(parserEventType == XmlPullParser.START_TAG && "thumb".equals(parser.getName())) {
                String data = parser.getAttributeValue(null, "thumbdata");
                // The file name comes from message attributes, so it is written only when it has
                // no separator and is not . or ..; the file then lands directly inside IMAGE_DIR.
                if(!TextUtils.isEmpty(data) && isPlainFileName(logText)) {
                    String savePath = Constant.IMAGE_DIR + logText;
                    byte[] dataInfo = data.getBytes(Charset.forName("UTF-8"));

                    byte[] thumbContent = Base64.decode(dataInfo, Base64.DEFAULT);

                    File file = new File(savePath);
                    // File.length is 0 for a missing file, so the thumbnail is written when absent
                    // and rewritten only when its size differs.
                    if(file.length() != thumbContent.length) {
                        FileHelper.writeBytes(savePath, thumbContent);
                    }

                    map.put("IMAGE_THUMB", true);
                }
            }


            LogUtil.I("ImageOpt:Receive1", "MsgMap:" + map.get("MSG_IMG") + " " + map.get("IMAGE_WIDTH") + " " + map.get("IMAGE_HEIGHT"));
            listItem.add(map);

            // Starting from thumb, this skips to thumb's end tag. Starting from img's own end tag
            // (an empty img), it returns at once. Either way, the main loop's next() then moves
            // on.
            skipElement(parser);
        }
    }

    /**
     * True for bare names such as "abc.jpg"; false for "a/b.jpg", for names with the platform
     * separator, and for "." and "..".
     */
    private static boolean isPlainFileName(String name) {
        return name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0
                && !".".equals(name) && !"..".equals(name);
    }

    /**
     * Pending text is discarded rather than flushed. The audio item is added only when AudioObject
     * can build one from the element.
     */
    private static void parseVoice(String type, XmlPullParser parser, List<Map<String, Object>> listItem, StringBuilder plainText) throws XmlPullParserException, IOException {
        if ("2".equals(type)) {
            skipElement(parser);
        } else if ("0".equals(type)) {
            if (plainText.length() != 0) {
                plainText.delete(0, plainText.length());
            }

            AudioObject audio = AudioObject.parseXml(parser);
            if (audio != null) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("MSG_AUDIO", audio);
                listItem.add(map);
            }

        }
    }

    /**
     * Stores the whole XML as a share-info item and drops pending text. The parser is not
     * advanced, so the element's children are still visited.
     */
    private static void parseShareInfo(String type, XmlPullParser parser, String xml, List<Map<String, Object>> listItem, StringBuilder plainText) throws XmlPullParserException, IOException {
        if ("2".equals(type)) {
            skipElement(parser);
        } else if ("0".equals(type)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("INFO_SHARE", xml);
            listItem.add(map);
            plainText.delete(0, plainText.length());
        }
    }

    private static void parseShareMsg(String type, XmlPullParser parser, String xml, List<Map<String, Object>> listItem, StringBuilder plainText) throws XmlPullParserException, IOException {
        if ("2".equals(type)) {
            skipElement(parser);
        } else if ("0".equals(type)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("MSG_SHARE", xml);
            listItem.add(map);
            plainText.delete(0, plainText.length());
        }
    }

    /**
     * Stores the whole XML, drops pending text, and skips the element so its children are not
     * parsed again.
     */
    private static void parseAppMsg(String type, XmlPullParser parser, String xml, List<Map<String, Object>> listItem, StringBuilder plainText) throws XmlPullParserException, IOException {
        if ("2".equals(type)) {
            skipElement(parser);
        } else if ("0".equals(type)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("MSG_APPMSG", xml);
            listItem.add(map);
            plainText.delete(0, plainText.length());

            skipElement(parser);
        }
    }

    /**
     * 获取连接中的cfvalue
     */
    public static String getCfValue(XmlPullParser parser, String defaultValue) {
        // Returns the first non-empty value among cf through cf10, or the given default. For
        // example, an element with no cf and with cf2="1" gives "1".
        String value;
        for (String name : cfAttributeNames) {
            value = parser.getAttributeValue(null, name);
            if (null != value && value.length() > 0) {
                defaultValue = value;
                break;
            }
        }
        return defaultValue;
    }

    @VisibleForTesting
    public static void skipToNextStartTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Always advances at least once, so calling it on a start tag moves to the next start tag.
        // It stops at END_DOCUMENT, where getName returns null.
        int eventType = parser.next();
        while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT) {
            eventType = parser.next();
        }
    }

    /**
     * A missing or empty cfn gives the default. A non-numeric cfn throws NumberFormatException
     * from Integer.parseInt, uncaught here.
     */
    public static int getCfn(XmlPullParser parser, int defaultValue) {
        int cfNumber = defaultValue;
        String cfnString = parser.getAttributeValue(null, "cfn");

        if (!TextUtils.isEmpty(cfnString)) {
            cfNumber = Integer.parseInt(cfnString);
        }
        return cfNumber;
    }

    /**
     * Uses the same {@:"..."} marker form as individual mentions in parseText, with "all" in place
     * of an imid.
     */
    private static void appendAtAll(StringBuilder plainText) {
        plainText.append("{@:\"all\"}");
    }

    /**
     * Like the other add helpers below, this stores the full message XML under one key, leaving
     * detailed parsing to the consumer.
     */
    private static void addVideo(String xml, List<Map<String, Object>> listItem) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("MSG_VIDEO", xml);
        listItem.add(map);
    }

    private static void addBosFile(String xml, List<Map<String, Object>> listItem) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("MSG_BOS", xml);
        listItem.add(map);
    }

    private static void addLuckyMoney(String xml, List<Map<String, Object>> listItem) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("MSG_LUCKY_MONEY", xml);
        listItem.add(map);
    }

    /**
     * 新消息引擎接口消息
     *
     * @param xml
     * @param listItem
     */
    private static void addNewEngineMsg(String xml, List<Map<String, Object>> listItem) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("NEW_ENGINE_MSG", xml);
        listItem.add(map);
    }

    private static void addNameCard(String xml, List<Map<String, Object>> listItem) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("MSG_VCARD", xml);
        listItem.add(map);
    }

    /**
     * Consumes events from the current one through the END_TAG matching the first START_TAG,
     * leaving the parser on that end tag. A stack of names tracks nesting: <img><thumb/></img>
     * pushes img and thumb, pops thumb, then pops img and returns. Called on an END_TAG with
     * nothing pushed, it returns at once without moving.
     */
    public static void skipElement(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        List<String> stack = new LinkedList<String>();

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    stack.add(0, parser.getName());
                    break;
                }
                case XmlPullParser.END_TAG: {
                    if (stack.size() == 0) {
                        return;
                    }
                    // Only an end tag matching the innermost open name pops it; any other end tag
                    // is passed over.
                    if (parser.getName().equals(stack.get(0))) {
                        stack.remove(0);
                        if (stack.size() == 0) {
                            return;
                        }
                    }
                    break;
                }

                default:
                    break;
            }
            eventType = parser.next();
        }
    }
}
