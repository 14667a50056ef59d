/*
 * Keeps the entries in one list created with the object; getItems returns that live list, so
 * callers add and remove through it.
 */
package com.baidu.hi.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A public account's profile menu: its entries in order.
 */
public class PublicAccountProfile {

    private final List<ProfileItem> items = new ArrayList<>();

    public List<ProfileItem> getItems() {
        return items;
    }

    public int size() {
        return items.size();
    }
}
