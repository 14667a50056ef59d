/*
 * Holds a card message engine: an optional title selector plus items referenced by id, replayed to
 * a BlockBinder. parseTag records placeholders that carry only an id. resolveRefs swaps the
 * selector for the parsed text node with the same id, then passes the nodes on to the superclass.
 * accept should run after that, so visitors see resolved nodes rather than placeholders.
 */
package com.baidu.hi.message.richmedia;

import android.text.TextUtils;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CardMessage extends MsgEngine {

    /**
     * Holds only an id until resolveRefs finds a text node with the same id; if none matches, it
     * stays that way.
     */
    private RichMessageTextItem selector;

    CardMessage(String type, String version) {
        super(type, version);
    }

    private RichMessageTextItem getSelector() {
        return selector;
    }

    /**
     * Compares strings lexicographically, so version "2" or "3" passes and "4" fails.
     */
    @Override
    public boolean supportsVersion() {
        return "3".compareTo(getVersion()) >= 0;
    }

    /**
     * The visit order is fixed: selector first, then elements in list order, then the action bar
     * followed by its app info as a choice. Null elements and elements of any other type are
     * skipped.
     */
    public void accept(BlockBinder visitor) {
        if (visitor == null) {
            return;
        }

        if (getSelector() != null) {
            visitor.visitSelector(getSelector());
        }

        // items
        for (int i = 0, size = getElementCount(); i < size; ++i) {
            RichMediaNode node = getElement(i);
            if (node == null) {
                continue;
            }

            if (node instanceof AppInfoItem) {
                visitor.visitChoice((AppInfoItem) node);
            } else if (node instanceof ImageItem) {
                visitor.visitImage((ImageItem) node);
            } else if (node instanceof RichMessageTextItem) {
                visitor.visitText((RichMessageTextItem) node);
            } else if (node instanceof ActionItem) {
                // An action item is reported only when it has a selector.
                final ActionItem url = (ActionItem) node;
                if (url.getSelector() != null) {
                    visitor.visitUrl(url);
                }
            }

        }

        if (getActionBar() != null) {
            visitor.visitActionBar(getActionBar());
            if (getActionBar().getAppInfo() != null) {
                visitor.visitChoice(getActionBar().getAppInfo());
            }
        }
    }

    @Override
    public void resolveRefs(List<RichMediaNode> nodes) {
        for (RichMediaNode node : nodes) {
            // After the swap the id still matches, so the last matching text node in the list
            // wins.
            if (selector != null && selector.getId() != null
                    && selector.getId().equals(node.getId())
                    && node instanceof RichMessageTextItem) {

                selector = (RichMessageTextItem) node;
            }
        }

        super.resolveRefs(nodes);
    }

    @Override
    public void parseTag(XmlPullParser parser, String tag) {
        if (parser == null) return;
        if (TextUtils.isEmpty(tag)) return;

        // The superclass sees each tag first.
        super.parseTag(parser, tag);

        if ("item".equals(tag)) {
            String id = parser.getAttributeValue(null, "id");
            if (!TextUtils.isEmpty(id)) {
                RichMediaNode child = new RichMediaNode(id);
                elements.add(child);
            }
        } else if ("title".equals(tag)) {
            String refId = parser.getAttributeValue(null, "id");
            String type = parser.getAttributeValue(null, "type");
            // A title with a type attribute is never treated as the selector.
            if (!TextUtils.isEmpty(refId) && TextUtils.isEmpty(type)) {
                selector = new RichMessageTextItem(refId);
            }
        }
    }
}
