/*
 * Rich media action node that holds display text plus one or more selectors, each carrying a
 * platform bit mask, a reference string, an open type and optional container sizing. Parsing
 * happens in steps: parse reads the text attribute, parseSelector appends one selector per
 * element, and parseAppContainer attaches container attributes to the most recently appended
 * selector, so it must follow its selector. getSelector then picks one selector by its platform
 * bits.
 */
package com.baidu.hi.message.richmedia;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ActionItem extends RichMediaNode {
    private final List<Selector> selectors = new ArrayList<>();
    /**
     * 动作文字内容
     */
    private String mContent;

    public ActionItem() {
    }

    public ActionItem(String type) {
        super(type);
    }

    /**
     * Returns the first selector whose mask contains every bit of flags; with flags 8, platform 12
     * gives 12 & 8 = 8, a match, while platform 4 gives 0, no match.
     */
    private Selector findWithAllFlags(int flags) {
        for (final Selector selector : selectors) {
            if ((selector.platform & flags) == flags) {
                return selector;
            }
        }
        return null;
    }

    /**
     * Returns the first selector whose mask has no bits outside flags; with flags 0, only a
     * platform of exactly 0 qualifies.
     */
    private Selector findWithinFlags(int flags) {
        for (final Selector selector : selectors) {
            if ((selector.platform | flags) == flags) {
                return selector;
            }
        }
        return null;
    }

    public Selector getSelector() {
        if (selectors.isEmpty()) {
            return null;
        }
        // A lone selector is returned whatever its platform bits are.
        if (selectors.size() == 1) {
            return selectors.get(0);
        }
        // 先找带平台标志 8 的，再找不带任何平台标志的
        Selector selector = findWithAllFlags(8);
        if (selector != null) {
            return selector;
        }

        // Returns null when there are several selectors and none has bit 8 set or a zero mask.
        return findWithinFlags(0);
    }

    public void addSelector(Selector selector) {
        if (selector == null) {
            return;
        }
        selectors.add(selector);
    }

    public String getContent() {
        return mContent;
    }

    @Override
    public RichMediaNode parse(XmlPullParser xmlPullParser) {
        if (super.parse(xmlPullParser) == null) {
            return null;
        }
        mContent = xmlPullParser.getAttributeValue(null, "c");
        return this;
    }

    public void parseSelector(XmlPullParser xmlPullParser) {
        if (xmlPullParser == null) {
            return;
        }
        final Selector selector = new Selector();

        String mPlatform = xmlPullParser.getAttributeValue(null, "platform");
        // A missing or empty attribute leaves platform at 0; text that is not an integer stores
        // -1, whose bits include 8, so findWithAllFlags(8) would pick that selector.
        if (!TextUtils.isEmpty(mPlatform)) {
            try {
                selector.platform = Integer.parseInt(mPlatform);
            } catch (Exception e) {
                selector.platform = -1;
            }
        }
        selector.ref = xmlPullParser.getAttributeValue(null, "ref");
        selector.openType = xmlPullParser.getAttributeValue(null, "open_type");
        selectors.add(selector);
    }

    public void parseAppContainer(XmlPullParser xmlPullParser) {
        // With no selector yet there is nothing to attach to, so the container is dropped.
        if (selectors.isEmpty() || xmlPullParser == null) {
            return;
        }
        final AppContainer container = new AppContainer();
        container.type = xmlPullParser.getAttributeValue(null, "w_type");
        // Only the exact lowercase string true enables max; a missing attribute yields false.
        container.max = "true".equals(xmlPullParser.getAttributeValue(null, "w_max"));
        container.minWidth = xmlPullParser.getAttributeValue(null, "w_min_w");
        container.minHeight = xmlPullParser.getAttributeValue(null, "w_min_h");
        container.width = xmlPullParser.getAttributeValue(null, "w_w");
        container.height = xmlPullParser.getAttributeValue(null, "w_h");
        selectors.get(selectors.size() - 1).appContainer = container;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UrlItem{");
        sb.append("mContent='").append(mContent).append('\'');
        sb.append(", mSelectors=").append(selectors);
        sb.append('}');
        return sb.toString();
    }

    public static class Selector {
        /*
         platform:平台标志
         */
        public int platform;
        /*
         ref:引用数据
         */
        public String ref;
        /*
          open_type：打开方式。
         */
        String openType;
        AppContainer appContainer;

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Selector{");
            sb.append("mPlatform='").append(platform).append('\'');
            sb.append(", mRef='").append(ref).append('\'');
            sb.append(", mOpenType='").append(openType).append('\'');
            sb.append(", mAppContainer=").append(appContainer);
            sb.append('}');
            return sb.toString();
        }
    }

    static class AppContainer {
        String type;
        boolean max;
        String minWidth;
        String minHeight;
        String width;
        String height;
    }
}
