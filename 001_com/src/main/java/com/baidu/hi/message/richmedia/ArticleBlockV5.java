/*
 * Models an article block with a title, image, content text and click action. parseTag records
 * ID-only items from the title, img, content and click_url tags. resolveRefs swaps them for the
 * parsed nodes with a matching ID and class and refreshes the action bar, and bindTo passes the
 * present items to a BlockBinder in a fixed order. setContentItem lets callers replace the content
 * text after parsing.
 */
package com.baidu.hi.message.richmedia;

import android.text.TextUtils;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 文章型富媒体item
 */
public class ArticleBlockV5 extends MsgEngine {
    ArticleBlockV5(String tag, String version) {
        super(tag, version);
    }

    /**
     * Uses string comparison, so versions sorting at or before "5", such as "4" or "5", pass and
     * "6" fails.
     */
    @Override
    public boolean supportsVersion() {
        if ("5".compareTo(getVersion()) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public RichMessageTextItem getTitleItem() {
        return titleItem;
    }

    private ImageItem getImageItem() {
        return imageItem;
    }

    public RichMessageTextItem getContentItem() {
        return contentItem;
    }

    public ActionItem getClickItem() {
        return clickItem;
    }

    /**
     * Skips a null binder and items that are not set. The click action is bound only when it has a
     * selector; otherwise clearListener is called, so every bind makes one of the two calls. The
     * action bar's app info, if any, is visited right after the action bar.
     */
    public void bindTo(BlockBinder binder) {
        if (null == binder) {
            return;
        }

        if (getContentItem() != null) {
            binder.visitText(getContentItem());
        }

        if (getImageItem() != null) {
            binder.visitImage(getImageItem());
        }

        if (getClickItem() != null && getClickItem().getSelector() != null) {
            binder.visitUrl(getClickItem());
        } else {
            binder.clearListener();
        }

        if (getTitleItem() != null) {
            binder.visitSelector(getTitleItem());
        }

        if (getActionBar() != null) {
            binder.visitActionBar(getActionBar());
            if (getActionBar().getAppInfo() != null) {
                binder.visitChoice(getActionBar().getAppInfo());
            }
        }

    }

    /**
     * Each node fills at most one field, checked in the order title, image, content, click. The ID
     * must be non-null and equal, and the node's class must match.
     */
    @Override
    public void resolveRefs(List<RichMediaNode> items) {
        for (RichMediaNode item : items) {
            if (titleItem != null && titleItem.getId() != null
                    && titleItem.getId().equals(item.getId()) && item instanceof RichMessageTextItem) {
                titleItem = (RichMessageTextItem) item;
                continue;
            }
            if (imageItem != null && imageItem.getId() != null
                    && imageItem.getId().equals(item.getId()) && item instanceof ImageItem) {
                imageItem = (ImageItem) item;
                continue;
            }
            if (contentItem != null && contentItem.getId() != null
                    && contentItem.getId().equals(item.getId()) && item instanceof RichMessageTextItem) {
                contentItem = (RichMessageTextItem) item;
                continue;
            }
            if (clickItem != null && clickItem.getId() != null
                    && clickItem.getId().equals(item.getId()) && item instanceof ActionItem) {
                clickItem = (ActionItem) item;
                continue;
            }

        }
        if (actionBar != null) {
            actionBar.refreshItems(items);
        }
    }

    public void setContentItem(RichMessageTextItem contentItem) {
        this.contentItem = contentItem;
    }

    @Override
    public void parseTag(XmlPullParser parser, String name) {
        if (null != parser && !TextUtils.isEmpty(name)) {
            super.parseTag(parser, name);

            // title item
            if (name.equals("title")) {
                if (getActionBar() == null) {
                    String id = parser.getAttributeValue(null, "id");
                    if (!TextUtils.isEmpty(id)) {
                        titleItem = new RichMessageTextItem(id);
                        return;
                    }
                }
                // image item
            } else if (name.equals("img")) {
                // This block names its image tag img, unlike the image tag used by ArticleBlockV2.
                String id = parser.getAttributeValue(null, "id");
                if (!TextUtils.isEmpty(id)) {
                    imageItem = new ImageItem(id);
                    return;
                }
                // content item
            } else if (name.equals("content")) {
                String id = parser.getAttributeValue(null, "id");
                if (!TextUtils.isEmpty(id)) {
                    contentItem = new RichMessageTextItem(id);
                    return;
                }
                // action item
            } else if (name.equals("click_url")) {
                String id = parser.getAttributeValue(null, "id");
                if (!TextUtils.isEmpty(id)) {
                    clickItem = new ActionItem(id);
                }
            }
        }
    }


    /**
     * ID-only after parseTag, then replaced by the parsed nodes in resolveRefs.
     */
    private RichMessageTextItem titleItem;
    private ImageItem imageItem;
    private RichMessageTextItem contentItem;
    private ActionItem clickItem;

}
