package com.baidu.hi.callback;

/**
 * Marker type with no members, passed back in Callback to identify which request a result belongs
 * to.
 */
public interface RequestTag {
}
