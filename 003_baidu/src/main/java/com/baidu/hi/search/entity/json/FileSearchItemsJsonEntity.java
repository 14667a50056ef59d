/*
 * Holds one file hit from a search response, filled by fastjson through its setters, with
 * @JSONField mapping JSON keys such as "chatid", "from_name" and "extends" onto these fields. The
 * "extends" value arrives as JSON text, so its setter keeps the raw string and also parses it into
 * an Extends object that getAnExtends returns.
 */
package com.baidu.hi.search.entity.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.hi.BaseEntity;
import com.baidu.hi.utils.StringUtil2;

public class FileSearchItemsJsonEntity extends BaseEntity {

    private String body;
    @JSONField(name = "chatid")
    private long chatId;
    @JSONField(name = "chattype")
    private int chatType;
    private String createTime;
    private long from;
    @JSONField(name = "from_name")
    private String fromName;
    private long id;
    private long size;
    @JSONField(name = "extends")
    private String strExtends;
    /**
     * Has no setter of its own and is filled only by setStrExtends, so it stays null when
     * "extends" is missing or empty.
     */
    private Extends anExtends;
    private String tag;

    public Extends getAnExtends() {
        return anExtends;
    }

    public String getBody() {
        return body;
    }

    public long getChatId() {
        return chatId;
    }

    public int getChatType() {
        return chatType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getFrom() {
        return from;
    }

    public String getFromName() {
        return fromName;
    }

    public long getId() {
        return id;
    }

    public long getSize() {
        return size;
    }

    public String getStrExtends() {
        return strExtends;
    }

    public String getTag() {
        return tag;
    }

    public void setBody(final String body) {
        this.body = body;
    }

    public void setChatId(final long chatId) {
        this.chatId = chatId;
    }

    public void setChatType(final int chatType) {
        this.chatType = chatType;
    }

    public void setCreateTime(final String createTime) {
        this.createTime = createTime;
    }

    public void setFrom(final long from) {
        this.from = from;
    }

    public void setFromName(final String fromName) {
        this.fromName = fromName;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public void setSize(final long size) {
        this.size = size;
    }

    public void setStrExtends(final String strExtends) {
        // An empty or null string leaves anExtends at whatever it held before rather than clearing
        // it.
        if (StringUtil2.isNotEmpty(strExtends)) {
            // If the text is not valid JSON, parseObject throws before the next line runs, so
            // strExtends is not updated either.
            this.anExtends = JSON.parseObject(strExtends, Extends.class);
        }
        this.strExtends = strExtends;
    }

    public void setTag(final String tag) {
        this.tag = tag;
    }
}
