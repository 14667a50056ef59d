/*
 * Parses one rich-media engine tag of a message and keeps what it holds. fromXml reads the t and v
 * attributes and picks a subclass by type. parseTag receives each start tag inside the engine and
 * builds the action and bottom bars, while elements arrive through addElement in document order.
 * resolveRefs swaps id-only placeholders for the full nodes, and pruneEmpty drops actions that
 * have no selector. Readers then use getElement and getElementCount, and the is* methods tell the
 * types apart.
 */
package com.baidu.hi.message.richmedia;

import android.text.TextUtils;

import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Base engine. Subclasses opt in through supportsVersion and read their own tags in parseTag.
 */
public class MsgEngine {

    /**
     * Type and version are set only in the constructor, from the t and v attributes when fromXml
     * builds the engine.
     */
    private String mType;
    private String mVersion;
    /**
     * Raw body text given through setContent; null until then.
     */
    private String content;

    /**
     * Both bars stay null unless parseTag meets their tag, so their getters can return null.
     */
    RichMediaContainer actionBar;
    RichMediaContainer bottomBar;

    /**
     * Kept in document order. Entries may be id-only placeholders until resolveRefs runs.
     */
    final List<RichMediaNode> elements = new ArrayList<>();

    MsgEngine(String type, String version) {
        this.mType = type;
        this.mVersion = version;
    }

    /**
     * Returns null for a null parser, a missing attribute or an unknown type, so callers must
     * check the result.
     */
    static MsgEngine fromXml(XmlPullParser parser) {
        if (parser == null) {
            return null;
        }

        final String type = parser.getAttributeValue(null, "t");
        final String version = parser.getAttributeValue(null, "v");
        // Without both "t" and "v" no engine is created, and dispatchEngineTag then skips this
        // engine tag.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(version)) {
            return null;
        }

        MsgEngine engine = null;
        // Example: t="hi-rm" builds ArticleBlockV5 and t="hi-rm-2" builds ArticleBlockV2; the
        // version string is passed on unchecked.
        switch (type) {
            case "hi-rm":
                engine = new ArticleBlockV5(type, version);
                break;
            case "hi-rm-2":
                engine = new ArticleBlockV2(type, version);
                break;
            case "linear":
                engine = new CardMessage(type, version);
                break;
            case "voice":
                engine = new VoiceMessage(type, version);
                break;
            case "file":
                engine = new FileMessage(type, version);
                break;
            case "location" :
                engine = new LocationMessage(type, version);
                break;
            // Unknown types give null. Child tags of such an engine then go to the previous engine
            // in the list, if any.
            default:
                break;
        }

        if(engine != null) {
            LogUtil.d("MsgEngine", "getEngine:" + engine.getType());
        } else {
            LogUtil.d("MsgEngine", "Engine is null");
        }
        return engine;
    }

    public String getContent() {
        return content;
    }

    /**
     * 收到的是否是2.0消息体
     *
     * @return boolean
     */
    public boolean isHiRm2() {
        return "hi-rm-2".equals(this.getType());
    }

    public boolean isLocation() {
        return "location".equals(this.getType());
    }

    /**
     * 当前XML是否可以渲染
     *
     * @return boolean
     */
    public boolean supportsVersion() {
        // The base class never reports support, so buildEngine only picks subclasses that override
        // this.
        return false;
    }

    public RichMediaContainer getActionBar() {
        return actionBar;
    }

    RichMediaContainer getBottomBar() {
        return bottomBar;
    }

    public int getElementCount() {
        return elements.size();
    }

    /**
     * Removes ActionItem elements whose selector is null, then has the action bar drop its empty
     * actions; the bottom bar is left as it is. Example: elements [text, action without selector,
     * image] become [text, image].
     */
    void pruneEmpty() {
        // Iterates backwards so a removal doesn't shift indices still to be visited.
        for (int i = elements.size() - 1; i >= 0; --i) {
            RichMediaNode node = elements.get(i);
            if (node instanceof ActionItem) {
                if (((ActionItem) node).getSelector() == null) {
                    elements.remove(i);
                }
            }
        }

        if (actionBar != null) {
            actionBar.removeEmptyActions();
        }
    }

    public boolean isLinear() {
        return "linear".equals(getType());
    }

    public boolean isHiRm() {
        return "hi-rm".equals(getType());
    }

    /**
     * Appends at the end, which is how elements keep document order; duplicates are not filtered
     * out.
     */
    void addElement(RichMediaNode element) {
        elements.add(element);
    }

    /**
     * Each element is compared with every node, so the cost is the number of elements times the
     * number of nodes. An element whose id matches no node is kept unchanged, and both bars
     * refresh from the same list.
     */
    public void resolveRefs(List<RichMediaNode> nodes) {
        // elements
        for (int i = 0; i < elements.size(); ++i) {
            RichMediaNode element = elements.get(i);
            for (RichMediaNode node : nodes) {
                // Every element must have a non-null id by now. The first node with an equal id
                // replaces the element.
                if (element.getId().equals(node.getId())) {
                    elements.set(i, node);
                    break;
                }
            }
        }

        if (actionBar != null) {
            actionBar.refreshItems(nodes);
        }
        if (bottomBar != null) {
            bottomBar.refreshItems(nodes);
        }
    }

    public RichMediaNode getElement(int position) {
        // Returns null for a position past the end rather than throwing.
        if (elements.isEmpty() || position >= elements.size()) {
            return null;
        }

        return elements.get(position);
    }

    /**
     * Called for every start tag inside an engine. Once a bar exists, every later tag is forwarded
     * to it, and a second actions_bar or bottom_bar tag replaces the earlier bar.
     */
    public void parseTag(XmlPullParser parser, String tag) {

        // A bar is created before the forwarding below, so the actions_bar or bottom_bar tag
        // itself also reaches the new bar.
        if ("actions_bar".equals(tag)) {
            actionBar = new RichMediaContainer();
        }

        if ("bottom_bar".equals(tag)) {
            bottomBar = new RichMediaContainer();
        }

        // When both bars exist, each one gets every tag. For example, after actions_bar and then
        // bottom_bar, any later tag is parsed by both containers.
        if (actionBar != null) {
            actionBar.parseTag(parser, tag);
        }

        if (bottomBar != null) {
            bottomBar.parseTag(parser, tag);
        }

    }

    public String getType() {
        return mType;
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * Package-private, so only code in this package sets the body.
     */
    void setContent(String content) {
        this.content = content;
    }

    public interface BlockBinder {

        void visitText(RichMessageTextItem node);

        void visitUrl(ActionItem node);

        void visitSelector(RichMessageTextItem node);

        void visitImage(ImageItem node);

        void visitChoice(NamedItem node);

        void visitActionBar(RichMediaContainer node);

        void clearListener();
    }

    public interface BlockRenderer {
        void onText(RichMessageTextItem node);

        void onUrl(ActionItem node);

        void onImage(ImageItem node);

        void onImages(List<ImageItem> imageItems);

        void onActionBar(RichMediaContainer node);

        void onChoice(NamedItem node);

        void onChoiceGroup(NamedItem node);

        void clearListener();

        void onTexts(List<RichMessageTextItem> textItems);

        void onRange(LinkTextItem node);

        void onTextItem(RichMessageTextItem node);
    }

    /**
     * visitAddress is called only when all three parts are present, after the individual visits.
     */
    public interface LocationVisitor {

        void visitLocation(LocationContent locationElement);

        void visitAddress(RichMessageTextItem titleElement,
                          RichMessageTextItem addrElement,
                          LocationContent locationContentElement);

        void visitTitle(RichMessageTextItem titleElement);

        void visitAddr(RichMessageTextItem addrElement);

    }


}
