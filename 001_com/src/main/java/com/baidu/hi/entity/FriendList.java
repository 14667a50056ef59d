/*
 * Wraps a list of Contact objects; the list is null until assigned.
 */
package com.baidu.hi.entity;

import java.util.List;

public class FriendList {
    public List<Contact> friendList;
}
