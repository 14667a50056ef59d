/*
 * Plain holder, filled through its setters, for the shown name and message text of one choice
 * card; both start null and nothing checks them.
 */
package com.baidu.hi.voicecontrol.holder;

/**
 * Data of a choice card (content types 14-16): the person's name and the message text.
 */
public class ChoiceEntity {
    private String name;
    private String content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
