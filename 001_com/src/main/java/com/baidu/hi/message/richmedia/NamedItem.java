/*
 * Adds a name that only classes in this package can set, as the info items do while parsing.
 */
package com.baidu.hi.message.richmedia;

public class NamedItem extends RichMediaNode {
    NamedItem() {

    }

    NamedItem(String id) {
        super(id);
    }

    public String getName() {
        return mName;
    }

    void setName(String name) {
        mName = name;
    }

    private String mName;

}
