/*
 * Keeps one instance made when the class loads, and getInstance always returns that same object.
 */
package com.baidu.hi.utils;

/**
 * CharacterParser under the name the voice and task screens use.
 */
public class PinyinHelper extends CharacterParser {
    private static final PinyinHelper INSTANCE = new PinyinHelper();

    public static PinyinHelper getInstance() {
        return INSTANCE;
    }
}
