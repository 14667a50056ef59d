package com.baidu.hi.entity;

/**
 * The tag a friend is filed under in the contact lists. A friend without one has none.
 */
public class ContactTag {
}
