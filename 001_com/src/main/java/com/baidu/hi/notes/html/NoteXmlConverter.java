/*
 * Converts a chat message's XML into note HTML and collects the inline images it references.
 * parseMessageXml walks the XML with a pull parser, reads each element's type and encoding through
 * MessageXmlUtil, decides whether to skip it, and hands the rest to dispatchElement.
 * dispatchElement routes by tag name to an append method that writes HTML into the shared
 * StringBuilder. Image placeholders take their real-id from the static attachmentCounter and add a
 * NotesFilesEntity with the same page id, which pairs each placeholder with its file entry.
 * buildShareCard and buildShareCardFor build a separate share-card HTML block.
 */
package com.baidu.hi.notes.html;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.hi.email.R;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.face.FaceResources;
import com.baidu.hi.notes.bean.NotesFilesEntity;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MessageXmlUtil;
import com.baidu.hi.utils.StringUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Xml转换类
 *
 */
public class NoteXmlConverter {
    /**
     * Source of the rid-N placeholder ids; it is static and not reset anywhere in this class, so
     * numbering continues across calls. appendImage, appendCustomFace and appendShareInfo write
     * the current value into the placeholder and the entity's page id, then increment it.
     */
    public static int attachmentCounter = 0;
    /**
     * Types counted as known: such a type is recorded in types, and a following element of type 0
     * or 999 is then skipped instead of rendered.
     */
    private static final List<Integer> supportedTypes = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8);//可以解析的xml的消息类型

    /**
     * 将消息XML转换为笔记HTML
     *
     * @param xml xml 字符串
     * @return xml为null时返回null，否则返回转换后的HTML
     */
    public static String parseMessageXml(Context context, String xml, List<NotesFilesEntity> filesEntityList) {
        // A null input returns null; otherwise the result is whatever HTML was written, possibly
        // empty.
        if (xml == null) {
            LogUtil.i("MessageNoteAnalysisUtil", "XML 解析失败，xml 为空");
            return null;
        }

        xml = xml.trim();
        //处理换行符
        xml = xml.replace("\n", "&#10;");
        xml = xml.replace("\r", "&#13;");
        Reader reader = null;
        XmlPullParser parser;
        StringBuilder msgNoteOfXML = new StringBuilder();
        String msgNote = "";

        //消息类型列表
        LinkedList<Integer> types = new LinkedList<Integer>();
        // types holds at most one value, the type of the most recent typed element other than 0 or
        // 999; an element without a type empties it.
        try {
            reader = new StringReader(xml.trim());//读取字符串，XmlPullParser需要一个Reader
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(reader);//给解析器设置Reader

            int eventCode = parser.getEventType();//获得事件code

            //是否解析到msg结束标签
            boolean endDoc = false;
            //type为8时停止解析
            boolean endMessage = false;
            // Parsing stops at the end of the document, after the closing msg tag, or after a type
            // 8 element has been skipped.
            while (eventCode != XmlPullParser.END_DOCUMENT && !endMessage) {
                switch (eventCode) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("msg".equals(parser.getName())) {
                            // Moving from msg to its first child start tag lets that child be read
                            // in this same pass, so msg itself is never dispatched.
                            skipToStartTag(parser);
                        }
                        //解析到起始标签，进行读取
                        int type = MessageXmlUtil.getCfn(parser, -1);
                        // Because a typed element always gets "0", the child dispatched for it
                        // below is handled as encoding "0" too, e.g. a text child goes through
                        // appendText's "0" branch.
                        String encoding = type == -1 ? MessageXmlUtil.getCfValue(parser, "0") : "0";//只有没有type时才读取encoding，否则encoding为0
                        if (type == -1) {
                            types.clear();//没有type，清空类型记录
                        } else if (type == 0 || type == 999) {
                            //特殊节点类型，根据前一个消息类型判断是否跳过
                            int lastType = types.isEmpty() ? -1 : types.getLast();
                            // A type 0 or 999 element is skipped whole when the last recorded type
                            // is 1 to 8. After an unknown type, or with nothing recorded, it falls
                            // through and is dispatched itself: type 3 then type 0 drops the
                            // second, while type 12 then type 0 renders it.
                            if (-1 < lastType && supportedTypes.contains(lastType)) {
                                MessageXmlUtil.skipElement(parser);//跳过该节点不解析
                                break;
                            }
                        } else if (-1 < type && supportedTypes.contains(type)) {
                            //本段代码中已知的type直接进行后续协议的判断
                            types.clear();
                            types.add(type);
                            if (type == 6) {
                                // Type 6 contributes its own c attribute as text before its child
                                // is rendered.
                                appendAttributeText(parser, msgNoteOfXML);
                            }
                            // Advances to the next start tag, normally the first child, which is
                            // what the dispatch below then reads.
                            skipToStartTag(parser);
                            if (type == 8) {
                                // For type 8 the child is skipped unrendered and endMessage ends
                                // the loop after this event, so later elements of the message are
                                // ignored.
                                MessageXmlUtil.skipElement(parser);
                                endMessage = true;
                                break;
                            }
                        } else if (!supportedTypes.contains(type)) {
                            //未知type，记录类型后解析当前节点并跳过
                            types.clear();
                            types.add(type);
                            // An unknown type, including any negative type other than -1, has the
                            // typed element itself dispatched, not a child, and then skipped.
                            msgNote = dispatchElement(context, encoding, msgNote, parser, msgNoteOfXML, filesEntityList);
                            MessageXmlUtil.skipElement(parser);
                            break;
                        }
                        //解析当前节点
                        msgNote = dispatchElement(context, encoding, msgNote, parser, msgNoteOfXML, filesEntityList);
                        break;
                    case XmlPullParser.END_TAG:
                        // Content after the closing msg tag is never read.
                        if ("msg".equals(parser.getName())) {
                            //msg结束，解析完毕
                            endDoc = true;
                        }
                        break;
                    default:
                        break;
                }
                //msg结束则退出解析
                if (endDoc) {
                    break;
                }
                // Append methods that call MessageXmlUtil.skipElement have already moved the
                // parser past their element, so this next() continues from there.
                eventCode = parser.next();
            }
            reader.close();
        } catch (XmlPullParserException | IOException ex) {
            // A parse or read error is logged and the HTML built up to that point is still
            // returned.
            LogUtil.e("MessageNoteAnalysisUtil", "", ex);
        }
        return msgNoteOfXML.toString();
    }

    /**
     * 解析消息的元素节点
     *
     * @param context         用于读取资源文本，可为空
     * @param encoding        节点的encoding
     * @param msgNote         当前累积的消息文本
     * @param parser          当前位于元素起始标签的解析器
     * @param att             输出的HTML
     * @param filesEntityList 收集的附件列表
     * @return 更新后的消息文本
     */
    private static String dispatchElement(Context context, String encoding, String msgNote, XmlPullParser parser, StringBuilder att, List<NotesFilesEntity> filesEntityList) throws NumberFormatException, XmlPullParserException, IOException {
        // Unknown tag names write nothing. Only text and url results are added to the returned
        // plain text; the other methods only write HTML into att.
        switch (parser.getName()) {
            case "text":
                msgNote += appendText(encoding, parser, att);
                break;
            case "face":
                appendFace(encoding, parser, att);
                break;
            case "url":
                msgNote += appendUrl(encoding, parser, att);
                break;
            case "img":
                appendImage(encoding, parser, att, filesEntityList);
                break;
            case "cface":
                appendCustomFace(parser, att, filesEntityList);
                break;
            case "reply":
                appendReply(context, parser, att);
                break;
            case "quote":
                appendQuote(context, parser, att);
                break;
            case "bos_file":
                appendFile(encoding, parser, att);
                break;
            case "share_file":
                appendShareFile(encoding, parser, att);
                break;
            case "hdvoice":
            case "voice":
                appendVoice(encoding, parser, att);
                break;
            case "video":
                appendVideo(encoding, parser, att);
                break;
            case "shareinfo":
                appendShareInfo(parser, att, filesEntityList);
                break;
            default:
                break;
        }
        return msgNote;
    }

    /**
     * Writes a space when att already holds content, then the localized reply label, which is
     * empty when context is null, followed by the escaped n and c attributes separated by a space.
     */
    private static void appendReply(Context context, XmlPullParser parser, StringBuilder msgNote) {
        String replyText = "";
        if (context != null) {
            replyText = context.getResources().getString(R.string.reply);
        }
        if (msgNote.length() != 0) {
            msgNote.append(' ');
        }
        msgNote.append(replyText);
        msgNote.append(htmlEncode(parser.getAttributeValue(null, "n")));
        msgNote.append(' ');
        msgNote.append(htmlEncode(parser.getAttributeValue(null, "c")));
    }

    /**
     * Encoding "2" skips the element; encoding "0" renders a known face as an img tag and returns.
     * Unmatched ids, and any other encoding, reach the last line, which writes the escaped n
     * attribute as plain text.
     */
    private static void appendFace(String encoding, XmlPullParser parser, StringBuilder msgNote) throws XmlPullParserException, IOException {
        if ("2".equals(encoding)) {
            //encoding为2时跳过该节点
            MessageXmlUtil.skipElement(parser);
        } else if ("0".equals(encoding)) {
            String iD = parser.getAttributeValue(null, "id");
            if (iD == null || iD.length() == 0) {
                // The id attribute wins; face_id is read only when id is missing or empty.
                iD = parser.getAttributeValue(null, "face_id");
            }
            if (iD != null) {
                // Ids are matched with the same first-letter rule and the same three id tables as
                // FaceImageEncoder.
                if (iD.startsWith("b")) {
                    //新表情包
                    int newFaceIndex = Arrays.asList(FaceResources.NEW_FACE_IDS).indexOf(iD);
                    if (newFaceIndex != -1) {
                        msgNote.append("<img src=\"\" class=\"face-icon\" tid=\"");
                        msgNote.append(iD);
                        msgNote.append("\" alt=\"");
                        String newFaceName = FaceResources.NEW_FACE_NAMES[newFaceIndex];
                        // Square brackets are removed from the face name for alt, e.g. a name
                        // "[smile]" becomes "smile".
                        msgNote.append(newFaceName.replace("[", "").replace("]", ""));
                        msgNote.append("\">");
                        return;
                    }
                } else if (iD.startsWith("o")) {
                    //o开头的表情
                    int unnamedFaceIndex = Arrays.asList(FaceResources.O_FACE_IDS).indexOf(iD);
                    if (unnamedFaceIndex != -1) {
                        msgNote.append("<img src=\"\" class=\"face-icon\" tid=\"");
                        msgNote.append(iD);
                        msgNote.append("\" alt=\"");
                        String unnamedName = FaceResources.O_FACE_NAMES[unnamedFaceIndex];
                        msgNote.append(unnamedName.replace("[", "").replace("]", ""));
                        msgNote.append("\">");
                        return;
                    }
                } else {
                    int classicFaceIndex = Arrays.asList(FaceResources.CLASSIC_FACE_IDS).indexOf(iD);
                    if (classicFaceIndex != -1) {
                        String faceName = FaceResources.CLASSIC_FACE_NAMES[classicFaceIndex];
                        msgNote.append("<img src=\"\" class=\"face-icon\" tid=\"");
                        msgNote.append(iD);
                        msgNote.append("\" alt=\"");
                        msgNote.append(faceName.replace("[", "").replace("]", ""));
                        msgNote.append("\">");
                        return;
                    }
                }
            }
        }
        msgNote.append(htmlEncode(parser.getAttributeValue(null, "n")));
    }

    /**
     * Only encodings "0" and "1" produce output; "2" skips the element and any other value leaves
     * the parser where it is.
     */
    private static void appendImage(String encoding, XmlPullParser parser, StringBuilder msgNote, List<NotesFilesEntity> filesEntityList) throws XmlPullParserException, IOException {
        if ("2".equals(encoding)) {
            //encoding为2时跳过该节点
            MessageXmlUtil.skipElement(parser);
        } else if ("0".equals(encoding) || "1".equals(encoding)) {
            // The placeholder and the entity share the counter value, e.g. with attachmentCounter
            // at 4 the tag gets rid-4, the entity page id 4, and the counter becomes 5.
            msgNote.append("<img src=\"\" class=\"attachment\" real-id=\"rid-").append(attachmentCounter).append("\">");
            NotesFilesEntity fileEntity = new NotesFilesEntity();
            fileEntity.setPageId(attachmentCounter++);
            fileEntity.setMd5(parser.getAttributeValue(null, "md5"));
            // File name is n, a dot, then t, e.g. n="abc" and t="png" give "abc.png".
            fileEntity.setFileName(parser.getAttributeValue(null, "n") + "." + parser.getAttributeValue(null, "t"));
            fileEntity.setFileType(1);
            fileEntity.setInline(true);
            fileEntity.setSource(1);
            filesEntityList.add(fileEntity);
            MessageXmlUtil.skipElement(parser);
        }
    }

    /**
     * 消息类型为type=6时，追加节点的c属性文本
     * @param parser
     * @param msgNote
     */
    private static void appendAttributeText(XmlPullParser parser, StringBuilder msgNote) {
        msgNote.append(htmlEncode(parser.getAttributeValue(null, "c")));
    }

    /**
     * 转义文本，使其可用于HTML文本及属性值中
     */
    private static String htmlEncode(String value) {
        if (value == null) {
            return null;
        }
        // Escapes with StringUtil.escapeHtml, then replaces any remaining double and single
        // quotes, because results land inside double-quoted attributes such as tid, href, source
        // and style; e.g. a"b becomes a&quot;b. Null stays null.
        return StringUtil.escapeHtml(value).replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * 自定义表情，作为内嵌图片附件
     */
    private static void appendCustomFace(XmlPullParser parser, StringBuilder msgNote, List<NotesFilesEntity> filesEntityList) throws XmlPullParserException, IOException {
        // Same output as appendImage, but written for every encoding.
        msgNote.append("<img src=\"\" class=\"attachment\" real-id=\"rid-").append(attachmentCounter).append("\">");
        NotesFilesEntity fileEntity = new NotesFilesEntity();
        fileEntity.setPageId(attachmentCounter++);
        fileEntity.setMd5(parser.getAttributeValue(null, "md5"));
        fileEntity.setFileName(parser.getAttributeValue(null, "n") + "." + parser.getAttributeValue(null, "t"));
        fileEntity.setFileType(1);
        fileEntity.setInline(true);
        fileEntity.setSource(1);
        filesEntityList.add(fileEntity);
        MessageXmlUtil.skipElement(parser);
    }

    /**
     * @return text的text
     */
    private static String appendText(String encoding, XmlPullParser parser, StringBuilder msgNote) throws NumberFormatException, XmlPullParserException, IOException {
        // Only the encoding "1" branch sets a return value, the raw c text or an empty string; the
        // cf5, "0" and "2" branches return null.
        String msgNoteContent = null;
        String cf5 = parser.getAttributeValue(null, "cf5");
        // When cf5 is "1" it takes priority over encoding. The whole element is skipped, so the
        // caller's next step reaches the element that follows it.
        if ("1".equals(cf5)) {
            String text = parser.getAttributeValue(null, "c");
            MessageXmlUtil.skipElement(parser);
            // c is read before the skip because attributes are available only while the parser
            // sits on the start tag.
            msgNote.append(htmlEncode(text));
        } else if ("2".equals(encoding)) {
            //encoding为2时跳过该节点
            MessageXmlUtil.skipElement(parser);
        } else if ("1".equals(encoding)) {
            String text = parser.getAttributeValue(null, "c");
            if (text == null) {
                //处理空字符串
                text = "";
            }
            //转义后追加
            msgNote.append(StringUtil.escapeHtml(text));
            // The returned text is the unescaped value, while the builder receives the escaped
            // one.
            msgNoteContent = text;
            if (text == null) {
                msgNoteContent = "";
            }
        } else if ("0".equals(encoding)) {
            String text = parser.getAttributeValue(null, "c");
            // Boolean.parseBoolean accepts "true" in any letter case; a missing or other value
            // leaves c undecoded.
            boolean encoded = parser.getAttributeValue(null, "encoded") != null ?
                    Boolean.parseBoolean(parser.getAttributeValue(null, "encoded")) : false;
            if (encoded) {
                // Flag 0 is Base64.DEFAULT and the bytes are read as UTF-8, e.g. c="aGk=" with
                // encoded="true" becomes "hi" before escaping.
                text = new String(Base64.decode(text, 0), "UTF-8");
            }

            if (text == null) {
                text = "";
            } else {
                // Escaping happens after decoding, so markup inside decoded text is shown as text.
                text = StringUtil.escapeHtml(text);
            }
            msgNote.append(text);
        }
        return msgNoteContent;
    }

    /**
     * Like appendReply, but with the quote label and only the c attribute.
     */
    private static void appendQuote(Context context, XmlPullParser parser, StringBuilder msgNote) {
        String quoteText = "";
        if (context != null) {
            quoteText = context.getResources().getString(R.string.quote);
        }
        if (msgNote.length() != 0) {
            msgNote.append(' ');
        }
        msgNote.append(quoteText);
        msgNote.append(htmlEncode(parser.getAttributeValue(null, "c")));
    }

    /**
     * Scans forward from the current event for the first content start tag whose ctype is "image".
     * The scan is not bounded by the shareinfo end tag; when no match exists it runs to the end of
     * the document and writes nothing.
     */
    private static void appendShareInfo(XmlPullParser parser, StringBuilder msgNote, List<NotesFilesEntity> filesEntityList) throws XmlPullParserException, IOException {
        String elementName = null;
        int eventCode = parser.getEventType();//获得事件code
        while (eventCode != XmlPullParser.END_DOCUMENT) {
            switch (eventCode) {
                case XmlPullParser.START_TAG:
                    elementName = parser.getName();
                    String contentType = parser.getAttributeValue(null, "ctype");
                    //此处只处理分享图片
                    if ("content".equals(elementName) && "image".equals(contentType)) {
                        msgNote.append("<img src=\"\" class=\"attachment\" real-id=\"rid-").append(attachmentCounter).append("\">");
                        NotesFilesEntity fileEntity = new NotesFilesEntity();
                        fileEntity.setPageId(attachmentCounter++);

                        // md5 keeps only the part before the first ";", e.g. "abc;def" gives md5
                        // "abc" and, with t="jpg", file name "abc.jpg"; an empty md5 leaves both
                        // unset.
                        String md5 = parser.getAttributeValue(null, "md5");
                        if (!TextUtils.isEmpty(md5)) {
                            //这里md5的值传入的格式是否一致没做容错处理
                            fileEntity.setMd5(md5.split(";")[0]);
                            fileEntity.setFileName(fileEntity.getMd5() + "." + parser.getAttributeValue(null, "t"));
                        }
                        fileEntity.setFileType(1);
                        fileEntity.setInline(true);
                        fileEntity.setSource(1);
                        filesEntityList.add(fileEntity);
                        MessageXmlUtil.skipElement(parser);
                        // Returns after the first image, so at most one attachment is added per
                        // call.
                        return;
                    }
                    break;
                default:
                    break;
            }
            eventCode = parser.next();
        }
    }

    /**
     * 构造分享卡片样式
     *
     * @param shareTitle 分享标题
     * @param shareContent 分享简述
     * @param realLink 分享链接
     * @param imageUrl(可为空)
     * @return 卡片HTML
     */
    public static String buildShareCard(String shareTitle, String shareContent, String realLink, String imageUrl) {
        // The escaped title is passed as a format argument, not part of the format string, so a %
        // in the title is written as is.
        String placeholder = "分享：%s";
        StringBuilder result = new StringBuilder();
        // Output is a visible block with the title and an upgrade notice, plus a hidden block with
        // icon, title and description; realLink goes into the source attribute.
        result.append("<div class=\"attachment-view attachment-share\" contenteditable=\"false\"");
        result.append(" source=\"").append(htmlEncode(realLink)).append("\" fileType=\"2\">");
        result.append("<div class=\"attachment-temp-2 attachment-mask\" style=\"display: block;padding: 0px 10px;\">");
        result.append("<p style=\"padding-top: 5px;text-overflow:ellipsis;white-space:nowrap;overflow:hidden;\">");
        result.append(String.format(placeholder, htmlEncode(shareTitle)));
        result.append("</p>");
        result.append("<p style=\"font-size: 12px;color: #9EA5B2;\">请升级Hi版本后查看</p>");
        result.append("</div>");
        result.append("<div class=\"attachment-mask hide\" style=\"position: relative;\">");
        result.append("<div class=\"attachment-icon\"");
        if (!TextUtils.isEmpty(imageUrl)) {
            // A background image is written only for a non-empty imageUrl; otherwise the icon div
            // has no style.
            result.append("style=\"background-image: url(").append(htmlEncode(imageUrl)).append(");\"");
        }
        result.append("></div>");
        result.append("<div class=\"attachment-info\">");

        result.append("\n<div class=\"attachment-title\" style=\"width: 95%;\">");
        result.append("<div class=\"main\">");
        result.append("<abbr title=\"分享标题\">");
        result.append(htmlEncode(shareTitle));
        result.append("</abbr>");
        result.append("</div>");
        result.append("</div>");

        result.append("<div class=\"attachment-size\">");
        result.append("<div class=\"firs\" style=\"width: 100%;\">");
        result.append("<abbr class=\"size\" title=\"简述\" style=\"overflow: hidden;white-space: nowrap; text-overflow: ellipsis;width: 95%;display: inline-block;\">").append(htmlEncode(shareContent)).append("</abbr>");
        result.append("\n</div>");
        result.append("</div>");
        result.append("</div>");
        result.append("</div>");
        result.append("</div>");
        return result.toString();
    }

    private static String appendUrl(String encoding, XmlPullParser parser, StringBuilder msgNote) throws XmlPullParserException, IOException {
        String content = null;
        // mode maps encoding "2" to 0 (skip), "1" to 1, "0" to 2, and anything else to -1, which
        // writes nothing and returns null.
        int mode = "2".equals(encoding) ? 0 : "1".equals(encoding) ? 1 : "0".equals(encoding) ? 2 : -1;
        switch (mode) {
            case 0:
                MessageXmlUtil.skipElement(parser);
                break;
            case 1:
                String realLink = parser.getAttributeValue(null, "ref");
                String diaryEntity = parser.getAttributeValue(null, "c");
                // An empty or missing c falls back to ref as the visible text.
                if (diaryEntity == null || diaryEntity.length() == 0) {
                    diaryEntity = realLink;
                }
                String fullContent = diaryEntity == null ? "" : "<a href=\"" + htmlEncode(realLink) + "\">" + StringUtil.escapeHtml(diaryEntity) + "</a>";
                // Encoding "1" writes only the escaped link text into msgNote, with no anchor. The
                // full anchor HTML is returned to the caller instead, and is an empty string when
                // both c and ref are missing.
                if (diaryEntity != null && diaryEntity.length() > 0) {
                    msgNote.append(StringUtil.escapeHtml(diaryEntity));
                    content = fullContent;
                } else {
                    content = fullContent;
                }
                break;
            case 2:
                String realUrl = parser.getAttributeValue(null, "ref");
                String linkText = parser.getAttributeValue(null, "c");
                if (linkText == null || linkText.length() == 0) {
                    linkText = realUrl;
                }

                // Script-like links are written with an empty href, e.g. a ref " JavaScript:x"
                // gives href="".
                String hrefUrl = isScriptUrl(realUrl) ? "" : realUrl;
                String linkHtml = "<a href=\"" + htmlEncode(hrefUrl) + "\">" + StringUtil.escapeHtml(linkText) + "</a>";
                msgNote.append(linkHtml);
                break;
            default:
                break;
        }
        return content;
    }

    /**
     * 构造ShareMessage分享消息的卡片
     * @param message ShareMessage分享消息bean
     * @return 卡片“HTML样式”
     */
    public static String buildShareCardFor(ShareMessage message) {
        // The share's source name fills the realLink slot, so it ends up in the card's source
        // attribute, and the thumbnail URL becomes the icon background.
        String title = message.getTitle();
        String desc = message.getDescription();
        String source = message.getSourceName();
        String imgUrl = message.getThumbUrl();
        return buildShareCard(title, desc, source, imgUrl);
    }

    private static void appendFile(String encoding, XmlPullParser parser, StringBuilder msgNote) throws XmlPullParserException, IOException {
        if ("2".equals(encoding)) {
            //encoding为2时跳过该节点
            MessageXmlUtil.skipElement(parser);
        } else if ("0".equals(encoding) || "1".equals(encoding)) {
            // Writes a file card: a visible block with an upgrade notice and a hidden block with
            // empty icon, title, size, speed and open-button slots; real-id takes the current
            // attachmentCounter value.
            msgNote.append("<div class=\"attachment-view attachment\" ");
            msgNote.append("contenteditable=\"false\" real-id=\"rid-").append(attachmentCounter).append("\" src=\"\">");
            msgNote.append("<div class=\"attachment-temp attachment-mask\" style=\"display: block;padding: 0px 10px;\">");
            msgNote.append("<p style=\"padding-top: 5px;\"></p>");
            msgNote.append("<p style=\"font-size: 12px;color: #9EA5B2;\">请升级Hi版本后查看</p>");
            msgNote.append("</div>");
            msgNote.append("<div class=\"attachment-mask hide\" style=\"position: relative;\">");
            msgNote.append("<div class=\"attachment-loading\"><div class=\"progress\"></div></div>");
            msgNote.append("<div class=\"attachment-icon\"></div>");
            msgNote.append("<div class=\"attachment-info\">");
            msgNote.append("<div class=\"attachment-title\"><div class=\"main\"></div><div class=\"speed2\"></div></div>");
            msgNote.append("<div class=\"attachment-size\"><div class=\"firs\"><span class=\"size\"></span><span class=\"speed\"></span></div>");
            msgNote.append("<div class=\"sec\"><span></span></div>");
            msgNote.append("</div>");
            msgNote.append("</div>");
            msgNote.append("<div class=\"attachment-op\"><div class=\"button open\"></div></div>");
            msgNote.append("</div>");
            msgNote.append("</div>");
            MessageXmlUtil.skipElement(parser);
        }
    }

    private static void appendShareFile(String encoding, XmlPullParser parser, StringBuilder msgNote) throws XmlPullParserException, IOException {
        if ("2".equals(encoding)) {
            //encoding为2时跳过该节点
            MessageXmlUtil.skipElement(parser);
        } else if ("0".equals(encoding) || "1".equals(encoding)) {
            // Produces the same markup as appendFile for the same encodings.
            msgNote.append("<div class=\"attachment-view attachment\" ");
            msgNote.append("contenteditable=\"false\" real-id=\"rid-").append(attachmentCounter).append("\" src=\"\">");
            msgNote.append("<div class=\"attachment-temp attachment-mask\" style=\"display: block;padding: 0px 10px;\">");
            msgNote.append("<p style=\"padding-top: 5px;\"></p>");
            msgNote.append("<p style=\"font-size: 12px;color: #9EA5B2;\">请升级Hi版本后查看</p>");
            msgNote.append("</div>");
            msgNote.append("<div class=\"attachment-mask hide\" style=\"position: relative;\">");
            msgNote.append("<div class=\"attachment-loading\"><div class=\"progress\"></div></div>");
            msgNote.append("<div class=\"attachment-icon\"></div>");
            msgNote.append("<div class=\"attachment-info\">");
            msgNote.append("<div class=\"attachment-title\"><div class=\"main\"></div><div class=\"speed2\"></div></div>");
            msgNote.append("<div class=\"attachment-size\"><div class=\"firs\"><span class=\"size\"></span><span class=\"speed\"></span></div>");
            msgNote.append("<div class=\"sec\"><span></span></div>");
            msgNote.append("</div>");
            msgNote.append("</div>");
            msgNote.append("<div class=\"attachment-op\"><div class=\"button open\"></div></div>");
            msgNote.append("</div>");
            msgNote.append("</div>");
            MessageXmlUtil.skipElement(parser);
        }
    }

    private static void appendVoice(String encoding, XmlPullParser parser, StringBuilder msgNote) throws XmlPullParserException, IOException {
        if ("2".equals(encoding)) {
            //encoding为2时跳过该节点
            MessageXmlUtil.skipElement(parser);
        } else if ("0".equals(encoding) || "1".equals(encoding)) {
            // Voice card: a visible voice label with the upgrade notice, and a hidden audio block
            // with icon, title, timeline and an empty audio element.
            msgNote.append("<div class=\"attachment-view attachment\" ");
            msgNote.append("contenteditable=\"false\" real-id=\"rid-").append(attachmentCounter).append("\" src=\"\">");
            msgNote.append("<div class=\"attachment-temp attachment-mask\" style=\"display: block;padding: 0px 10px;\">");
            msgNote.append("<p style=\"padding-top: 5px;\">语音</p>");
            msgNote.append("<p style=\"font-size: 12px;color: #9EA5B2;\">请升级Hi版本后查看</p>");
            msgNote.append("</div>");
            msgNote.append("<div class=\"attachment-mask attachment-audio hide\">");
            msgNote.append("<div class=\"attachment-icon audio-op voice\"></div>");
            msgNote.append("<div class=\"attachment-info\">");
            msgNote.append("<div class=\"attachment-title\"></div>");
            msgNote.append("<div class=\"attachment-timeline\"><span></span></div>");
            msgNote.append("</div>");
            msgNote.append("<audio preload=\"auto\"></audio>");
            msgNote.append("</div>");
            msgNote.append("</div>");
            MessageXmlUtil.skipElement(parser);
        }
    }

    private static void appendVideo(String encoding, XmlPullParser parser, StringBuilder msgNote) throws XmlPullParserException, IOException {
        if ("2".equals(encoding)) {
            //encoding为2时跳过该节点
            MessageXmlUtil.skipElement(parser);
        } else if ("0".equals(encoding) || "1".equals(encoding)) {
            // Video card: a visible video label with the upgrade notice, and a hidden block with
            // progress bar, download button, size and time slots.
            msgNote.append("<div class=\"attachment-view attachment attachment-view-video\"");
            msgNote.append(" contenteditable=\"false\" real-id=\"rid-").append(attachmentCounter).append("\" src=\"\">");
            msgNote.append("<div class=\"attachment-temp attachment-mask\" style=\"display: block;padding: 0px 10px;\">");
            msgNote.append("<p style=\"padding-top: 5px;\">视频</p><p style=\"font-size: 12px;color: #9EA5B2;\">请升级Hi版本后查看</p>");
            msgNote.append("</div><div class=\"attachment-mask attachment-video hide\"><div class=\"attachment-op\">");
            msgNote.append("<div class=\"bar\"></div><div class=\"fill\"></div><div class=\"button download\"></div></div>");
            msgNote.append("<div class=\"attachment-size\"><span class=\"size\"></span><span class=\"time\"></span></div></div></div>");
            MessageXmlUtil.skipElement(parser);
        }
    }

    private static boolean isScriptUrl(String url) {
        if (url == null) {
            return false;
        }
        // Strips every character from 0x00 to 0x20, covering control characters and spaces, and
        // lowercases with Locale.ROOT so the result does not depend on the device locale; e.g. "
        // Java\tScript:x" becomes "javascript:x" and matches.
        String compact = url.replaceAll("[\\x00-\\x20]", "").toLowerCase(Locale.ROOT);
        return compact.startsWith("javascript:") || compact.startsWith("vbscript:") || compact.startsWith("data:");
    }

    private static void skipToStartTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Always advances at least once, so when called on a start tag it moves to the next start
        // tag: the first child, or a later element if there is none.
        while (parser.next() != XmlPullParser.START_TAG) {

        }
    }
}
