/*
 * Holds an action bar's action items and an optional app or func info item. parseTag creates
 * ID-only items from app_info, action_url and title tags, and refreshItems later swaps them for
 * parsed nodes with the same ID. removeEmptyActions drops actions that still have no selector, and
 * getItem and getItemCount give positional access.
 */
package com.baidu.hi.message.richmedia;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 富媒体容器item
 */
public class RichMediaContainer {
    /**
     * Walks backwards so that removing an entry does not shift entries not yet visited.
     */
    public void removeEmptyActions() {
        for (int i = items.size() - 1; i >= 0; i--) {
            RichMediaNode item = items.get(i);
            if (item instanceof ActionItem) {
                if (((ActionItem) item).getSelector() == null) {
                    items.remove(i);
                }
            }
        }
    }

    public int getItemCount() {
        return items.size();
    }

    public NamedItem getAppInfo() {
        return appInfo;
    }

    /**
     * The parameter shadows the field. appInfo takes the first AppInfoItem or FuncInfoItem with
     * its ID, and each action takes the first ActionItem with its ID; entries without a match keep
     * their ID-only item.
     */
    public void refreshItems(List<RichMediaNode> items) {
        if (null != appInfo) {
            for (RichMediaNode item : items) {
                if ((item instanceof AppInfoItem || item instanceof FuncInfoItem)
                        && appInfo.getId().equals(item.getId())) {

                    appInfo = (NamedItem) item;
                    break;

                }
            }
        }

        for (int i = 0; i < this.items.size(); i++) {
            ActionItem item = this.items.get(i);
            for (RichMediaNode curItem : items) {
                if (curItem instanceof ActionItem && item.getId().equals(curItem.getId())) {
                    this.items.set(i, (ActionItem) curItem);
                    break;
                }
            }
        }
    }

    /**
     * A later tag overwrites appInfo, and a title whose type is neither app_info nor func_info
     * changes nothing. app_info and action_url skip only a missing id, while title also skips an
     * empty one.
     */
    public void parseTag(XmlPullParser parser, String name) {
        if ("app_info".equals(name)) {
            String id = parser.getAttributeValue(null, "id");
            if (id != null) {
                appInfo = new AppInfoItem(id);
            }
        } else if ("action_url".equals(name)) {
            String id = parser.getAttributeValue(null, "id");
            if (id != null) {
                ActionItem item = new ActionItem(id);
                items.add(item);
            }
        } else if ("title".equals(name)) {
            String id = parser.getAttributeValue(null, "id");
            String type = parser.getAttributeValue(null, "type");
            if (!TextUtils.isEmpty(id)) {
                if ((type != null) && type.equals("app_info")) {
                    appInfo = new AppInfoItem(id);
                } else if ((type != null) && type.equals("func_info")) {
                    appInfo = new FuncInfoItem(id);
                }
            }
        }
    }

    /**
     * Returns null when the list is empty or the position is at or past the end; for example, with
     * two items, position 2 gives null.
     */
    public ActionItem getItem(int position) {
        if (!items.isEmpty() && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    private final List<ActionItem> items = new ArrayList<>();
    private NamedItem appInfo;

}
