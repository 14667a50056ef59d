/*
 * decode returns its argument unchanged, null included; the class cannot be instantiated.
 */
package com.baidu.hi.email.store;

/**
 * Plain stand-in: decodes the mail user name that the account screens hand on. Its encoding is not
 * in the sources, so the name is kept as given.
 */
final class StringCodec {

    private StringCodec() {
    }

    static String decode(String text) {
        return text;
    }
}
