/*
 * Models a rich media block made of an image, a title or app/func info, main and sub texts, sub
 * images, a click action and optional extra link text. parseTag turns each known tag into an item
 * holding only its ID. resolveRefs later swaps each of those for the fully parsed node with the
 * same ID and class from the message's item list. bindTo then walks the resolved items in a fixed
 * order and hands each present one to a BlockRenderer callback.
 */
package com.baidu.hi.message.richmedia;

import android.text.TextUtils;

import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 图文型富媒体块
 */
public class ArticleBlockV2 extends MsgEngine {
    public ArticleBlockV2(String tag, String version) {
        super(tag, version);
    }

    private ImageItem getImageItem() {
        return imageItem;
    }

    private List<RichMessageTextItem> getSubContentItems() {
        return subContentItems;
    }

    private LinkTextItem getExtra() {
        return extra;
    }

    public NamedItem getAppInfo() {
        return appInfo;
    }

    /**
     * Compares strings, not numbers. The block is supported when the version sorts at or before
     * "2", so "1" and "2" pass and "3" fails.
     */
    @Override
    public boolean supportsVersion() {
        if ("2".compareTo(getVersion()) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public RichMessageTextItem getTextItem() {
        return textItem;
    }

    public RichMessageTextItem getMainContentItem() {
        return mainContentItem;
    }

    public List<ImageItem> getSubImageItems() {
        return subImageItems;
    }

    public ActionItem getClickItem() {
        return clickItem;
    }

    /**
     * Does nothing for a null renderer and skips items that are not set. The click callback is
     * always chosen: onUrl when there is a click item, otherwise clearListener, so every bind
     * makes exactly one of these two calls.
     */
    public void bindTo(BlockRenderer renderer) {
        if (null == renderer) {
            return;
        }

        if (getImageItem() != null) {
            renderer.onImage(getImageItem());
        }

        if (getAppInfo() != null) {
            renderer.onChoiceGroup(getAppInfo());
        }

        if (getTextItem() != null) {
            renderer.onText(getTextItem());
        }

        if (getMainContentItem() != null) {
            renderer.onTextItem(getMainContentItem());
        }

        // Both lists start empty and are never reassigned in this class, so these calls can
        // receive empty lists.
        if (getSubContentItems() != null) {
            renderer.onTexts(getSubContentItems());
        }

        if (getSubImageItems() != null) {
            renderer.onImages(getSubImageItems());
        }

        if (getClickItem() != null) {
            renderer.onUrl(getClickItem());
        } else {
            renderer.clearListener();
        }

        // The app info is passed twice: first to onChoiceGroup before the texts, then here to
        // onChoice after the click handling.
        if (getAppInfo() != null) {
            renderer.onChoice(getAppInfo());
        }

        if (getActionBar() != null) {
            renderer.onActionBar(getActionBar());
        }

        if (getExtra() != null) {
            renderer.onRange(getExtra());
        }

    }

    public void setExtra(LinkTextItem extra) {
        this.extra = extra;
    }

    /**
     * Because of the continue statements, each node in items replaces at most one single-item
     * field, checked in the order image, title, app info, text, main content. A node matching none
     * of those is then tried against the sub content slots, the sub image slots and the click
     * item. A match needs an equal non-null ID and the expected class, so a title ID shared by
     * titleItem and appInfo goes to whichever field the node's class fits first.
     */
    @Override
    public void resolveRefs(List<RichMediaNode> items) {
        for (RichMediaNode item : items) {
            if (imageItem != null && imageItem.getId() != null
                    && imageItem.getId().equals(item.getId()) && item instanceof ImageItem) {
                imageItem = (ImageItem) item;
                LogUtil.d("HiRichMediaMsgEngine2" , "addRealMediaItem: " + imageItem.toString());
                continue;
            }
            if (titleItem != null && titleItem.getId() != null
                    && titleItem.getId().equals(item.getId()) && item instanceof RichMessageTextItem) {
                titleItem = (RichMessageTextItem) item;
                LogUtil.d("HiRichMediaMsgEngine2" , "addRealMediaItem: " + titleItem.toString());
                continue;
            }
            if (appInfo != null && appInfo.getId() != null
                    && appInfo.getId().equals(item.getId()) && item instanceof NamedItem) {
                appInfo = (NamedItem) item;
                LogUtil.d("HiRichMediaMsgEngine2" , "addRealMediaItem: " + appInfo.toString());
                continue;
            }
            if (null != textItem && null != textItem.getId() && textItem.getId().equals(item.getId()) && item instanceof RichMessageTextItem) {
                textItem = (RichMessageTextItem) item;
                LogUtil.d("HiRichMediaMsgEngine2", "addRealMediaItem: " + textItem.toString());
                continue;
            }
            if (mainContentItem != null && mainContentItem.getId() != null
                    && mainContentItem.getId().equals(item.getId()) && item instanceof RichMessageTextItem) {
                mainContentItem = (RichMessageTextItem) item;
                LogUtil.d("HiRichMediaMsgEngine2", "addRealMediaItem: " + mainContentItem.toString());
                continue;
            }

            // Only the first slot with a matching ID is replaced; a second slot with the same ID
            // keeps its ID-only item.
            for (int i = 0; i < subContentItems.size(); i++) {
                RichMessageTextItem item1 = subContentItems.get(i);
                if (item1 != null && item1.getId() != null
                        && item1.getId().equals(item.getId()) && item instanceof RichMessageTextItem) {
                    subContentItems.set(i, (RichMessageTextItem) item);
                    LogUtil.d("HiRichMediaMsgEngine2", "addRealMediaItem: " + item.toString());
                    break;
                }
            }

            for (int i = 0; i < subImageItems.size(); i++) {
                ImageItem item1 = subImageItems.get(i);
                if (item1 != null && item1.getId() != null
                        && item1.getId().equals(item.getId()) && item instanceof ImageItem) {
                    subImageItems.set(i, (ImageItem) item);
                    LogUtil.d("HiRichMediaMsgEngine2", "addRealMediaItem: " + item.toString());
                    break;
                }
            }

            if (clickItem != null && clickItem.getId() != null
                    && clickItem.getId().equals(item.getId()) && item instanceof ActionItem) {
                clickItem = (ActionItem) item;
                LogUtil.d("HiRichMediaMsgEngine2", "addRealMediaItem: " + clickItem.toString());
            }

        }
        // After the block's own fields are resolved, the action bar resolves its items from the
        // same list.
        if (actionBar != null) {
            actionBar.refreshItems(items);
        }
    }

    /**
     * Lets the base class see every tag first, then records ID-only items for the tags this block
     * knows. For image, title, main_content and click_url, a missing or empty id leaves the
     * matching field unchanged, and unknown tags are ignored.
     */
    @Override
    public void parseTag(XmlPullParser parser, String name) {
        if (null != parser && !TextUtils.isEmpty(name)) {
            super.parseTag(parser, name);
            switch (name) {
                case "image":
                    String id = parser.getAttributeValue(null, "id");
                    if (!TextUtils.isEmpty(id)) {
                        imageItem = new ImageItem(id);
                        LogUtil.d("HiRichMediaMsgEngine2", "parseEngine img: " + imageItem.toString());
                    }
                    break;
                // 标题 type=app_info 或 type=func_info，其余为普通文本标题
                case "title":
                    String titleId = parser.getAttributeValue(null, "id");
                    String type = parser.getAttributeValue(null, "type");
                    if (!TextUtils.isEmpty(titleId)) {
                        if ((type != null) && type.equals("app_info")) {
                            titleItem = new RichMessageTextItem(titleId, type);
                            LogUtil.d("HiRichMediaMsgEngine2", "parseEngine: " + titleItem.toString());
                            appInfo = new AppInfoItem(titleId);
                            LogUtil.d("HiRichMediaMsgEngine2", "parseEngine: " + appInfo.toString());
                        } else if ((type != null) && type.equals("func_info")) {
                            titleItem = new RichMessageTextItem(titleId, type);
                            LogUtil.d("HiRichMediaMsgEngine2", "parseEngine: " + titleItem.toString());
                            appInfo = new FuncInfoItem(titleId);
                            LogUtil.d("HiRichMediaMsgEngine2", "parseEngine: " + appInfo.toString());
                        } else {
                            textItem = new RichMessageTextItem(titleId);
                            LogUtil.d("HiRichMediaMsgEngine2", "parseEngine: " + textItem.toString());
                        }
                    }
                    break;
                case "main_content":
                    String textId = parser.getAttributeValue(null, "id");
                    if (!TextUtils.isEmpty(textId)) {
                        mainContentItem = new RichMessageTextItem(textId);
                        LogUtil.d("HiRichMediaMsgEngine2", "parseEngine: " + mainContentItem.toString());
                    }
                    break;
                // Each sub_content tag with an id appends a new item, so the list keeps document
                // order.
                case "sub_content":
                    String subId = parser.getAttributeValue(null, "id");
                    if (!TextUtils.isEmpty(subId)) {
                        subContentItem = new RichMessageTextItem(subId);
                        LogUtil.d("HiRichMediaMsgEngine2", "parseEngine: " + subContentItem.toString());
                    }
                    if (null != subContentItem) {
                        subContentItems.add(subContentItem);
                    }
                    break;
                // Each sub_image tag with an id appends a new image in document order.
                case "sub_image":
                    String idSubImage = parser.getAttributeValue(null, "id");
                    if (!TextUtils.isEmpty(idSubImage)) {
                        subImageItem = new ImageItem(idSubImage);
                        LogUtil.d("HiRichMediaMsgEngine2", "parseEngine: " + subImageItem.toString());
                    }
                    if (subImageItem != null) {
                        subImageItems.add(subImageItem);
                    }
                    break;
                // A later click_url tag replaces an earlier one, so only the last one is kept, as
                // with image.
                case "click_url":
                    String idClickUrl = parser.getAttributeValue(null, "id");
                    if (!TextUtils.isEmpty(idClickUrl)) {
                        clickItem = new ActionItem(idClickUrl);
                        LogUtil.d("HiRichMediaMsgEngine2", "parseEngine: " + clickItem.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * These fields hold ID-only items after parseTag and the fully parsed nodes after resolveRefs.
     */
    private ImageItem imageItem;
    private RichMessageTextItem titleItem;
    private RichMessageTextItem textItem;

    private RichMessageTextItem mainContentItem;
    private RichMessageTextItem subContentItem;
    private List<RichMessageTextItem> subContentItems = new ArrayList<>();
    private ImageItem subImageItem;
    private List<ImageItem> subImageItems = new ArrayList<>();

    private ActionItem clickItem;

    private NamedItem appInfo;
    /**
     * Set only from outside through setExtra; parsing never fills it.
     */
    private LinkTextItem extra;
}
