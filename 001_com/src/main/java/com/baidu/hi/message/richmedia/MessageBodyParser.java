/*
 * Turns an XML message body into a single MsgEngine. parseMsgEngine walks the document with a pull
 * parser and a small state machine. It handles leading text, a contents section of parsed nodes,
 * an engines section whose child tags go to the latest engine, and fallback text and url tags
 * after the engines or tags sections. When an engine's tag closes, that engine resolves its
 * references against the parsed contents. At the end, buildEngine picks the first engine whose
 * version is supported, or else builds a compatible engine from the fallback text.
 */
package com.baidu.hi.message.richmedia;

import android.text.TextUtils;
import android.util.Xml;

import com.baidu.hi.utils.LogUtil;
import com.baidu.mail.utils.LogUtils;

import java.io.Closeable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class MessageBodyParser {

    private final static String TAG = MessageBodyParser.class.getSimpleName();

    /**
     * Like the three lists below, parseMsgEngine resets this list at the start of each call.
     */
    private final List<RichMediaNode> contents = new ArrayList<>();
    /**
     * Parsed nodes of the contents section, and the list that engines resolve against. It stays
     * null until a contents tag is seen.
     */
    private List<RichMediaNode> elements;
    /**
     * Engines in document order. It is null when the body has no engines tag, and then buildEngine
     * returns null.
     */
    private List<MsgEngine> engines;
    /**
     * Created when a tags section opens; the children of that section go to handleTagsTag.
     */
    private List<Object> tags;

    /**
     * Logs a close failure instead of throwing, so the parse result is still returned.
     */
    private void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ex) {
            LogUtil.d(TAG, "Exception", ex);
        }
    }

    /**
     * Calls on one instance must not overlap, because each call resets and then fills the shared
     * fields.
     */
    public MsgEngine parseMsgEngine(String xml) {
        LogUtil.d(TAG, "parseMsgEngine:" + xml);

        elements = null;
        engines = null;
        tags = null;
        contents.clear();

        StringReader sr = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            sr = new StringReader(xml);
            parser.setInput(sr);

            // State values: 0 before any section, 1 inside contents, 2 after contents, 3 inside
            // engines, 4 after engines, 5 inside tags, 6 after tags. Start tags seen in state 2
            // are ignored.
            int state = 0;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String ele = null;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        ele = parser.getName();
                        LogUtils.d(TAG, "tag:" + ele);
                        // A section tag switches the state and starts a fresh list, even when a
                        // section of that name already appeared; what the earlier section
                        // collected is dropped.
                        switch (ele) {
                            case "contents":
                                state = 1;
                                elements = new ArrayList<>();
                                break;
                            case "engines":
                                state = 3;
                                engines = new ArrayList<>();
                                break;
                            case "tags":
                                state = 5;
                                tags = new ArrayList<>();
                                break;
                            default:
                                switch (state) {
                                    case 0:
                                        if ("text".equals(ele)) {
                                            // The text is stored before the cfn check. The null
                                            // return skips buildEngine, so the stored text matters
                                            // only when cfn is 8. In that case its apns attribute
                                            // becomes the extra that later fills the chosen
                                            // engine's content.
                                            RichMessageTextItem elem = new RichMessageTextItem();
                                            elem.setContent(parser.getAttributeValue(null, "c"));
                                            contents.add(elem);
                                            // a leading text without cfn 8 ends parsing without an engine
                                            if (!"8".equals(parser.getAttributeValue(null, "cfn"))) {
                                                return null;
                                            }
                                            elem.setExtra(parser.getAttributeValue(null, "apns"));
                                        }
                                        break;
                                    case 1:
                                        handleContentTag(parser, ele);
                                        break;
                                    case 3:
                                        dispatchEngineTag(parser, ele);
                                        break;
                                    case 4:
                                        // After the engines section, only text and url tags with
                                        // cfn 999 are kept. They become the pieces that
                                        // createCompatibleEngine joins into one string.
                                        if ("text".equals(ele)) {
                                            if ("999".equals(parser.getAttributeValue(null, "cfn"))) {
                                                RichMessageTextItem elem = new RichMessageTextItem();
                                                elem.setContent(parser.getAttributeValue(null, "c"));
                                                contents.add(elem);
                                            }
                                        } else if ("url".equals(ele)) {
                                            if ("999".equals(parser.getAttributeValue(null, "cfn"))) {
                                                ActionItem elem = new ActionItem();
                                                elem.setContent(parser.getAttributeValue(null, "c"));
                                                ActionItem.Selector selector = new ActionItem.Selector();
                                                // Each fallback link gets one selector for platform
                                                // 8 that carries the ref attribute.
                                                // createCompatibleEngine later reads that ref as the
                                                // link target.
                                                selector.platform = 8;
                                                selector.ref = parser.getAttributeValue(null, "ref");
                                                elem.addSelector(selector);
                                                contents.add(elem);
                                            }
                                        }
                                        break;
                                    case 6:
                                        // Same handling as state 4, for tags that follow the tags
                                        // section.
                                        if ("text".equals(ele)) {
                                            if ("999".equals(parser.getAttributeValue(null, "cfn"))) {
                                                RichMessageTextItem elem = new RichMessageTextItem();
                                                elem.setContent(parser.getAttributeValue(null, "c"));
                                                contents.add(elem);
                                            }
                                        } else if ("url".equals(ele)) {
                                            if ("999".equals(parser.getAttributeValue(null, "cfn"))) {
                                                ActionItem elem = new ActionItem();
                                                elem.setContent(parser.getAttributeValue(null, "c"));
                                                ActionItem.Selector selector = new ActionItem.Selector();
                                                selector.platform = 8;
                                                selector.ref = parser.getAttributeValue(null, "ref");
                                                elem.addSelector(selector);
                                                contents.add(elem);
                                            }
                                        }
                                        break;
                                    case 5:
                                        handleTagsTag(parser, ele);
                                        break;
                                }
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        ele = parser.getName();
                        switch (ele) {
                            case "contents":
                                state = 2;
                                break;
                            case "engines":
                                state = 4;
                                break;
                            case "tags":
                                state = 6;
                                break;
                            // Closing an engine resolves its placeholders against the contents
                            // list. This relies on the contents section coming before the engines,
                            // because otherwise elements is still null at this point.
                            case "engine":
                                if (!engines.isEmpty()) {
                                    MsgEngine engine = engines.get(engines.size() - 1);
                                    engine.resolveRefs(elements);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception ex) {
            // The exception is only logged. Parsing stops, but buildEngine still runs on whatever
            // the lists have collected.
            LogUtil.e(TAG, ex.getMessage(), ex);

        } finally {
            // This also runs on the early null return from state 0.
            closeQuietly(sr);
        }

        return buildEngine();
    }

    /**
     * Each known content tag becomes a node that parses its own attributes and is appended in
     * document order. Unknown tags are ignored.
     */
    private void handleContentTag(XmlPullParser parser, String ele) {
        switch (ele) {
            case "text": {
                RichMessageTextItem element = new RichMessageTextItem();
                element.parse(parser);
                elements.add(element);
                break;
            }
            case "url": {
                ActionItem element = new ActionItem();
                element.parse(parser);
                elements.add(element);
                break;
            }
            case "img": {
                ImageItem element = new ImageItem();
                element.parse(parser);
                elements.add(element);
                break;
            }
            case "file": {
                FileItem element = new FileItem();
                element.parse(parser);
                elements.add(element);
                break;
            }
            case "voice": {
                VoiceItem element = new VoiceItem();
                element.parse(parser);
                elements.add(element);
                break;
            }
            case "app_info":
                AppInfoItem appInfoItem = new AppInfoItem();
                appInfoItem.parse(parser);
                elements.add(appInfoItem);
                break;
            // A selector or app_container tag applies to the most recently added node, so it must
            // follow its url tag. If that node is not an ActionItem, the tag is dropped.
            case "selector":
                if (elements != null && !elements.isEmpty()) {
                    RichMediaNode element = elements.get(elements.size() - 1);
                    if (element instanceof ActionItem) {
                        ((ActionItem) element).parseSelector(parser);
                    }
                }
                break;
            case "app_container":
                if (elements != null && !elements.isEmpty()) {
                    RichMediaNode element = elements.get(elements.size() - 1);
                    if (element instanceof ActionItem) {
                        ((ActionItem) element).parseAppContainer(parser);
                    }
                }
                break;
            case "at":
                MentionItem mentionItem = new MentionItem();
                mentionItem.parse(parser);
                elements.add(mentionItem);
                break;
            case "atall":
                PlaceholderItem placeholderItem = new PlaceholderItem();
                placeholderItem.parse(parser);
                elements.add(placeholderItem);
                break;
            case "func_info":
                FuncInfoItem funcInfoItem = new FuncInfoItem();
                funcInfoItem.parse(parser);
                elements.add(funcInfoItem);
                break;
            case "location":
                LocationContent locationContent = new LocationContent();
                locationContent.parse(parser);
                elements.add(locationContent);
                break;
            default:
                break;
        }
    }

    private void handleTagsTag(XmlPullParser parser, String ele) {

    }

    /**
     * An engine tag creates a new engine through MsgEngine.fromXml and then passes the engine tag
     * itself to that engine's parseTag. Any other tag goes to the latest engine, or is dropped
     * when there is none.
     */
    private void dispatchEngineTag(XmlPullParser parser, String ele) {
        MsgEngine engine = null;
        if ("engine".equals(ele)) {
            engine = MsgEngine.fromXml(parser);
            if (engine != null) {
                engines.add(engine);
            }
        } else if (engines != null && !engines.isEmpty()) {
            engine = engines.get(engines.size() - 1);
        }

        if (engine != null) {
            engine.parseTag(parser, ele);
        }
    }

    /**
     * Returns null when no engines section was seen. Otherwise the first engine in document order
     * that supports its version wins. Before it is returned, pruneEmpty runs and the leading
     * text's apns extra is copied into its content.
     */
    private MsgEngine buildEngine() {
        if (engines == null) {
            return null;
        }

        for (MsgEngine engine : engines) {
            if (engine.supportsVersion()) {
                engine.pruneEmpty();
                if (!contents.isEmpty() && contents.get(0) instanceof RichMessageTextItem) {
                    RichMessageTextItem first = (RichMessageTextItem) contents.get(0);
                    Object extra = first.getExtra();
                    if (extra != null && extra instanceof String) {
                        engine.setContent((String) extra);
                    }
                }
                return engine;
            }
        }

        // get default engine
        String type;
        if (engines.isEmpty()) {
            type = "linear";
        } else {
            MsgEngine best = engines.get(0);
            type = best.getType();
        }

        return createCompatibleEngine(type);
    }

    /**
     * Builds a fallback engine whose content is the joined fallback text with at most one link in
     * it. The type decides the class: hi-rm-2 gives ArticleBlockV2, hi-rm gives ArticleBlockV5,
     * and anything else gives a linear CardMessage.
     */
    private MsgEngine createCompatibleEngine(String type) {
        LogUtil.d(TAG, "createCompatibleEngine:" + type);
        MsgEngine engine;
        switch (type) {
            case "hi-rm-2":
                engine = new ArticleBlockV2("hi-rm-2", "2");
                break;
            case "hi-rm":
                engine = new ArticleBlockV5("hi-rm", "5");
                break;
            default:
                engine = new CardMessage("linear", "3");
                break;
        }

        if (!contents.isEmpty() && contents.get(0) instanceof RichMessageTextItem) {
            RichMessageTextItem first = (RichMessageTextItem) contents.get(0);
            Object extra = first.getExtra();
            if (extra != null && extra instanceof String) {
                engine.setContent((String) extra);
            }
        }


        // Joins every text piece, including the leading cfn 8 text when it sits first, with only
        // the first link. Example: text "See ", url "here" with ref r, and text " now" give "See
        // here now", with start 4, end 8 and ref r. Any later url is skipped, and its text is not
        // appended.
        StringBuilder mid = new StringBuilder();
        String midRef = null;
        int start = -1;
        int end = -1;
        for (RichMediaNode node : contents) {
            if (node instanceof RichMessageTextItem) {
                final RichMessageTextItem textNode = (RichMessageTextItem) node;
                mid.append(textNode.getContent());

            } else if (node instanceof ActionItem && start == -1) {
                start = mid.length();
                mid.append(((ActionItem) node).getContent());
                end = mid.length();
                midRef = ((ActionItem) node).getSelector().ref;
            }
        }
        LogUtil.d(TAG, "createCompatibleEngine mid:" + mid);

        // A link is applied only when one was found and its ref is non-empty. Otherwise the joined
        // string becomes plain text.
        if (start != -1 && !TextUtils.isEmpty(midRef)) {
            LinkTextItem range = new LinkTextItem();
            range.applyLink(mid.toString(), start, end, midRef);
            // The range goes into the content item for ArticleBlockV5, into the extra for
            // ArticleBlockV2, and is appended as an element otherwise.
            if (engine instanceof ArticleBlockV5) {
                ((ArticleBlockV5) engine).setContentItem(range);
            } else if (engine instanceof ArticleBlockV2) {
                ((ArticleBlockV2) engine).setExtra(range);
            } else {
                engine.addElement(range);
            }

            LogUtil.d(TAG, "createCompatibleEngine end:" + range.getContent());
        } else {
            RichMessageTextItem whole = new RichMessageTextItem();
            whole.setContent(mid.toString());
            // For plain text, ArticleBlockV2 gets an appended element rather than its extra.
            if (engine instanceof ArticleBlockV5) {
                ((ArticleBlockV5) engine).setContentItem(whole);
            } else {
                engine.addElement(whole);
            }
            LogUtil.d(TAG, "createCompatibleEngine end:" + whole.getContent());
        }

        return engine;
    }


}
