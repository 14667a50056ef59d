/*
 * Represents a location message engine made of a title text, an address text and a location node.
 * parseTag creates placeholders for these three parts that carry only an id. resolveRefs replaces
 * each placeholder with the parsed node that has the same id in the contents list. accept then
 * hands the resolved parts to a LocationVisitor.
 */
package com.baidu.hi.message.richmedia;

import android.text.TextUtils;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class LocationMessage extends MsgEngine {

    private RichMessageTextItem titleElement;
    private RichMessageTextItem addrElement;
    private LocationContent locationElement;

    LocationMessage(String type, String version) {
        super(type, version);
    }

    /**
     * Uses string comparison, so only versions that sort at or before "1" are supported: "0" and
     * "1" pass, "2" fails.
     */
    @Override
    public boolean supportsVersion() {
        return "1".compareTo(getVersion()) >= 0;
    }

    /**
     * @return the titleElement
     */
    public RichMessageTextItem getTitleElement() {
        return titleElement;
    }

    /**
     * @return the addrElement
     */
    public RichMessageTextItem getAddrElement() {
        return addrElement;
    }

    /**
     * @return the locationElement
     */
    public LocationContent getLocationElement() {
        return locationElement;
    }

    public void accept(LocationVisitor visitor) {
        if (visitor == null) {
            return;
        }

        if (getTitleElement() != null) {
            visitor.visitTitle(getTitleElement());
        }
        if (getAddrElement() != null) {
            visitor.visitAddr(getAddrElement());
        }
        if (getLocationElement() != null) {
            visitor.visitLocation(getLocationElement());
        }
        // The combined address callback fires only when all three parts are present, and only
        // after the individual callbacks.
        if (getTitleElement() != null && getAddrElement() != null && getLocationElement() != null) {
            visitor.visitAddress(getTitleElement(), getAddrElement(), getLocationElement());
        }
    }

    @Override
    public void resolveRefs(List<RichMediaNode> nodes) {
        // The continue statements let each node fill at most one slot, checked in the order title,
        // address, location. A placeholder with a null id never matches. Resolution here covers
        // just these three placeholders.
        for (RichMediaNode node : nodes) {
            if (titleElement != null && titleElement.getId() != null
                    && titleElement.getId().equals(node.getId())
                    && node instanceof RichMessageTextItem) {

                titleElement = (RichMessageTextItem) node;
                continue;
            }

            if (addrElement != null && addrElement.getId() != null
                    && addrElement.getId().equals(node.getId())
                    && node instanceof RichMessageTextItem) {

                addrElement = (RichMessageTextItem) node;
                continue;
            }

            if (locationElement != null && locationElement.getId() != null
                    && locationElement.getId().equals(node.getId())
                    && node instanceof LocationContent) {

                locationElement = (LocationContent) node;
                continue;
            }
        }
    }

    @Override
    public void parseTag(XmlPullParser parser, String tag) {
        if (parser == null) return;
        if (TextUtils.isEmpty(tag)) return;

        // No superclass handling runs for these tags. A missing id attribute gives a placeholder
        // with a null id, which resolveRefs then leaves as it is.
        switch (tag) {
            case "title":
                titleElement = new RichMessageTextItem(parser.getAttributeValue(null, "id"));
                break;
            case "addr":
                addrElement = new RichMessageTextItem(parser.getAttributeValue(null, "id"));
                break;
            case "location":
                locationElement = new LocationContent(parser.getAttributeValue(null, "id"));
                break;
            default:
                break;
        }
    }
}
