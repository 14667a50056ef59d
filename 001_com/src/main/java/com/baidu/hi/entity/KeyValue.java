/*
 * Plain row holder; the fields are public and the setters write the same fields, so either way
 * works, and type stays plain text.
 */
package com.baidu.hi.entity;

/**
 * One row of the key-value table: a typed text stored under a key.
 */
public class KeyValue {

    public String key;

    public String type;

    public String content;

    public void setKey(String key) {
        this.key = key;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
