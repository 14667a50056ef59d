package com.baidu.hi.utils;

/**
 * Orders contacts by their index letters ("@" first, "#" last), as ContactSortComparator does.
 */
public class PinyinComparator extends ContactSortComparator {
}
