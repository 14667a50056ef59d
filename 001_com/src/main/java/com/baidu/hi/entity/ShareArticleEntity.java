package com.baidu.hi.entity;

/**
 * A shared article: a share message whose body, as sent in a chat message, is its sharemsg xml.
 */
public class ShareArticleEntity extends ShareMessage {

    public String getBody() {
        return toXml();
    }
}
