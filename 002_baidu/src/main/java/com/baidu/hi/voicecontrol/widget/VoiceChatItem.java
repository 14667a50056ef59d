/*
 * Generic holder of one dialogue item. The sender code picks the card, the content type picks its
 * layout, and data carries whatever that layout reads.
 */
package com.baidu.hi.voicecontrol.widget;

/**
 * One item of the voice assistant's dialogue list.
 *
 * <p>Who it comes from decides the card: 1 the assistant's text, 2 a card whose layout the content
 * type picks (12 date-time, 13 staff list, 14-16 choice, 17 schedule list, 18 web page), 3 the
 * user's own words. The data's type goes with the content type (a String for texts).
 *
 * @param <T> type of the item's data
 */
public class VoiceChatItem<T> {

    private int id;

    private T data;

    /**
     * Sender code (1, 2 or 3, as in the class comment); it is read back only through getCardType.
     */
    private int from;

    /**
     * Only picks a layout for cards from sender 2.
     */
    private int contentType;

    public void setId(int id) {
        this.id = id;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /** The card kind, which is who the item comes from (see the class comment). */
    public int getCardType() {
        return from;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }
}
