/*
 * Holds a location node's coordinates, preview image URL and location link. They are read from the
 * attributes of a location tag after the base class has read the id.
 */
package com.baidu.hi.message.richmedia;

import org.xmlpull.v1.XmlPullParser;

public class LocationContent extends RichMediaNode {

    private double latitude;
    private double longitude;
    private String imgUrl;
    private String locationUrl;

    LocationContent() {
    }

    LocationContent(final String id) {
        super(id);
    }

    /**
     * @return the imgUrl
     */
    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * @return the locationUrl
     */
    public String getLocationUrl() {
        return locationUrl;
    }

    /**
     * @return the latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * @return the longitude
     */
    public double getLongitude() {
        return longitude;
    }

    @Override
    public RichMediaNode parse(XmlPullParser parser) {
        RichMediaNode parse = super.parse(parser);
        // A null parser yields null, and no attribute is read.
        if (parse == null) {
            return null;
        }

        // Double.valueOf throws on a missing or non-numeric coordinate. Inside MessageBodyParser's
        // loop, that exception ends the parse, and the exception is logged.
        latitude = Double.valueOf(parser.getAttributeValue(null, "latitude"));
        longitude = Double.valueOf(parser.getAttributeValue(null, "longitude"));
        imgUrl = parser.getAttributeValue(null, "img_url");
        locationUrl = parser.getAttributeValue(null, "location_url");

        return this;
    }

}
