/*
 * Adds to ShareMessage the target id and name a client-built card needs, plus the screen the share
 * started from. fromBody parses a sharemsg body with parseShareMsg and copies the parsed fields
 * into a new DefaultShareMessage, and parseShareInfo reuses it for picture-wall items.
 * setDescription, setUrl, setLink, setSource and setPlatform are aliases that write the inherited
 * digest, content url and source name.
 */
package com.baidu.hi.entity;

import com.baidu.hi.share.ContentType;

/**
 * A share card the client builds itself (a contact's or a group's card, or a shared image): a
 * ShareMessage with the target it points at and the name shown on the card. The card's body is
 * the same sharemsg xml that ShareMessage.parseShareMsg reads.
 */
public class DefaultShareMessage extends ShareMessage {

    /** Id of the shared target, as text (an imid or a gid). */
    public String param;

    public String showName;

    /** Screen the share was started from. */
    public String fromType;

    public String fromActivity;

    private String targetId;

    private String userName;

    public DefaultShareMessage() {
    }

    public DefaultShareMessage(String sourceName, String appKey, String linkUrl, String title, String digest,
                               byte[] thumbData, String thumbUrl, ContentType contentType, String contentUrl,
                               byte[] imageData) {
        // Passes every value unchanged to ShareMessage's full constructor.
        super(sourceName, appKey, linkUrl, title, digest, thumbData, thumbUrl, contentType, contentUrl, imageData);
    }

    /**
     * Reads a sharemsg body; null when it is empty or can't be parsed.
     */
    public static DefaultShareMessage fromBody(String body) {
        ShareMessage parsed = parseShareMsg(body);
        if (parsed == null) {
            return null;
        }
        // A new object is filled field by field because parseShareMsg gives a plain ShareMessage;
        // values not copied here, such as the source name, app key, link url and thumb or image
        // data, stay unset.
        DefaultShareMessage msg = new DefaultShareMessage();
        msg.setTitle(parsed.getTitle());
        msg.setDigest(parsed.getDigest());
        msg.setThumbUrl(parsed.getThumbUrl());
        msg.setContentUrl(parsed.getContentUrl());
        msg.setContentMd5(parsed.getContentMd5());
        msg.setContentTime(parsed.getContentTime());
        msg.setContentType(parsed.getContentType());
        msg.setSourceId(parsed.getSourceId());
        msg.setPubId(parsed.getPubId());
        msg.setAppId(parsed.getAppId());
        msg.setAppName(parsed.getAppName());
        return msg;
    }

    /**
     * The share info kept with a picture-wall item is the same sharemsg xml.
     */
    public static DefaultShareMessage parseShareInfo(String info) {
        return fromBody(info);
    }

    public void setDescription(String description) {
        setDigest(description);
    }

    public void setUrl(String url) {
        setContentUrl(url);
    }

    /**
     * setUrl and setLink write the same content url, so the later call wins.
     */
    public void setLink(String link) {
        setContentUrl(link);
    }

    public void setSource(String source) {
        setSourceName(source);
    }

    /**
     * Writes the same source name as setSource.
     */
    public void setPlatform(String platform) {
        setSourceName(platform);
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
