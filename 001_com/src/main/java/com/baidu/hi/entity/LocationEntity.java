/*
 * Models one shared map location: name, address, coordinates, a map image URL and a location link.
 * parse and fromMessage read it out of a parsed rich-media message body, and toMessageXml writes
 * it back as a message body string. The Parcel constructor and writeToParcel carry the six data
 * fields between components. Every instance reads displayMsg from the application's string
 * resources when it is created, so HiApplication.context must be set before any constructor runs,
 * including the parcel one.
 */
package com.baidu.hi.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.hi.HiApplication;
import com.baidu.hi.email.R;
import com.baidu.hi.message.richmedia.MsgEngine;
import com.baidu.hi.message.richmedia.MessageBodyParser;
import com.baidu.hi.message.richmedia.LocationContent;
import com.baidu.hi.message.richmedia.LocationMessage;
import com.baidu.hi.utils.StringUtils;
import com.baidu.mapapi.model.LatLng;

import java.util.UUID;

public class LocationEntity implements Parcelable {
    private String name;
    private String address;
    private double latitude;
    private double longitude;
    private String imgUrl;
    private String locationUrl;
    /**
     * Not parceled or printed. It is loaded from resources again for each new instance and written
     * unescaped into the apns attribute.
     */
    private final String displayMsg = HiApplication.context.getString(R.string.location_display_msg);

    /**
     * Used by fromMessage, which fills the fields through the private setters; the coordinates
     * stay 0.0 when no location element is found.
     */
    private LocationEntity() {
    }

    public LocationEntity(final double latitude, final double longitude,
                                                       final String name, final String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.address = address;
    }

    /**
     * Reads the entity from a message body XML: the body is parsed as the chat shows it, then read
     * as fromMessage does.
     */
    public static LocationEntity parse(String xml) {
        return fromMessage(new MessageBodyParser().parseMsgEngine(xml));
    }

    /**
     * Always returns a new entity, never null. A null or non-location message yields one with null
     * strings and 0.0 coordinates. The title, address and location elements are each optional and
     * are read only when present.
     */
    public static LocationEntity fromMessage(MsgEngine locationMessage) {
        LocationEntity entity = new LocationEntity();
        if (locationMessage != null && locationMessage.isLocation()) {
            LocationMessage message = (LocationMessage) locationMessage;
            if (null != message.getTitleElement()) {
                entity.setName(message.getTitleElement().getContent());
            }
            if (null != message.getAddrElement()) {
                entity.setAddress(message.getAddrElement().getContent());
            }
            if (null != message.getLocationElement()) {
                LocationContent locationContent = message.getLocationElement();
                entity.setLatitude(locationContent.getLatitude());
                entity.setLongitude(locationContent.getLongitude());
                final String imgUrl = locationContent.getImgUrl();
                // '&' is turned into "&amp;" because imgUrl is later written into an XML attribute
                // by toMessageXml. A blank URL leaves imgUrl null.
                if(StringUtils.isNotBlank(imgUrl)){
                    entity.setImgUrl(imgUrl.replace("&","&amp;"));
                }
                // locationUrl is stored raw, unlike imgUrl; toMessageXml escapes it on output.
                entity.setLocationUrl(locationContent.getLocationUrl());
            }
        }
        return entity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Replaces '&' first so that the '&' of the entities added after it is not escaped again, e.g.
     * "<a&b>" becomes "&lt;a&amp;b&gt;". A null value passes through as null.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void setAddress(String address) {
        this.address = address;
    }

    private void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    private void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    private void setName(String name) {
        this.name = name;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLocationUrl(String locationUrl) {
        this.locationUrl = locationUrl;
    }

    /**
     * Reads the six fields in writeToParcel's order. displayMsg is reloaded by its initializer,
     * and convertedPoint stays null.
     */
    LocationEntity(final Parcel parcel) {
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        name = parcel.readString();
        address = parcel.readString();
        imgUrl = parcel.readString();
        locationUrl = parcel.readString();
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    String getDisplayMsg(){
        return displayMsg;
    }

    /**
     * Builds the message body in three blocks. contents holds a location element and two text
     * elements, each with a fresh 32-character hex id (a random UUID with its dashes removed).
     * engines then refers to those ids as title, addr and location, tying the name, address and
     * point to one location engine, and trailing text and url elements close the message. Because
     * the ids are random, two calls on the same entity give different strings.
     */
    public String toMessageXml() {
        StringBuilder builder = new StringBuilder();
        builder.append("<msg>");

        builder.append("<text c").append("=\"").append("\u4f60\u6536\u5230\u4e00\u6761\u4f4d\u7f6e\u6d88\u606f").append("\" ");
        builder.append("cfn").append("=\"").append("8").append("\" ");
        builder.append("apns").append("=\"").append(displayMsg).append("\" ");
        builder.append(">");

        builder.append("<contents>");
        builder.append("<location id").append("=\"");
        String locId = UUID.randomUUID().toString().replaceAll("-", "");
        builder.append(locId).append("\" ");
        // Coordinates go through StringBuilder's double formatting, e.g. 39.9 is written as
        // "39.9".
        builder.append("latitude").append("=\"").append(latitude).append("\" ");
        builder.append("longitude").append("=\"").append(longitude).append("\" ");
        // imgUrl is appended without escapeXml. A null value here, like any null string passed to
        // append in this method, is written as the text "null".
        builder.append("img_url").append("=\"").append(imgUrl).append("\" ");
        builder.append("location_url").append("=\"").append(escapeXml(locationUrl)).append("\" ");
        builder.append("/>");

        builder.append("<text id").append("=\"");
        String nameId = UUID.randomUUID().toString().replaceAll("-", "");
        builder.append(nameId).append("\" ");
        builder.append("c").append("=\"").append(escapeXml(name)).append("\" ");
        builder.append("/>");

        builder.append("<text id").append("=\"");
        String addressId = UUID.randomUUID().toString().replaceAll("-", "");
        builder.append(addressId).append("\" ");
        builder.append("c").append("=\"").append(escapeXml(address)).append("\" ");
        builder.append("/>");
        builder.append("</contents>");

        builder.append("<engines>");
        builder.append("<engine t").append("=\"").append("location").append("\" ");
        builder.append("v").append("=\"").append("1").append("\" ");
        builder.append(">");
        // These ids must equal the ones generated above for the same parts, which is why nameId,
        // addressId and locId are kept in locals.
        builder.append("<title id").append("=\"").append(nameId).append("\" ");
        builder.append("/>");
        builder.append("<addr id").append("=\"").append(addressId).append("\" ");
        builder.append("/>");
        builder.append("<location id").append("=\"").append(locId).append("\" ");
        builder.append("/>");
        builder.append("</engine>");
        builder.append("</engines>");

        builder.append("</text>");
        builder.append("<text c").append("=\"").append("\uff0c\u8bf7").append("\" ")
                .append("cfn").append("=\"").append("999").append("\" ").append("/>");
        builder.append("<url ref").append("=\"").append("https://im.example/upgrade?t=groupmsg").append("\" ")
                .append("c").append("=\"").append("\u4e0b\u8f7d\u65b0\u7248ExampleIM").append("\" ")
                .append("cfn").append("=\"").append("999").append("\" ").append("t=\"0\"").append(" />");
        builder.append("<text c").append("=\"").append("\u67e5\u770b").append("\" ")
                .append("cfn").append("=\"").append("999").append("\" ").append("/>");
        builder.append("</msg>");

        return builder.toString();
    }

    @Override
    public String toString() {
        return "LocationEntity:" + "name--> " + name + " addr-->" + address + " lat-->" + latitude + " log-->" + longitude
                + " img-->" + imgUrl + " location-->" + locationUrl;
    }

    /**
     * Delegates to the Parcel constructor and to a plain typed array, in the same way as Group's
     * creator.
     */
    public static final Parcelable.Creator<LocationEntity> CREATOR = new Parcelable.Creator<LocationEntity>() {
        public LocationEntity createLocation(Parcel parcel) {
            return new LocationEntity(parcel);
        }

        public LocationEntity[] newLocationArray(int size) {
            return new LocationEntity[size];
        }

        @Override
        public LocationEntity createFromParcel(Parcel source) {
            return createLocation(source);
        }

        @Override
        public LocationEntity[] newArray(int size) {
            return newLocationArray(size);
        }
    };

    @Override
    public void writeToParcel(Parcel outParcel, int arg1) {
        // The order must match the Parcel constructor: latitude, longitude, name, address, imgUrl,
        // locationUrl.
        outParcel.writeDouble(latitude);
        outParcel.writeDouble(longitude);
        outParcel.writeString(name);
        outParcel.writeString(address);
        outParcel.writeString(imgUrl);
        outParcel.writeString(locationUrl);
    }

    /** the point in the map's own coordinates, set before the location is sent */
    private LatLng convertedPoint;

    /**
     * Only stores the point; it is not parceled, written into the message XML or printed.
     */
    public void setConvertedPoint(LatLng convertedPoint) {
        this.convertedPoint = convertedPoint;
    }
}
