// Stand-in for the native string helper (com.baidu.hi.text), which is not in the sources.
// It holds none of the strings the helper resolves and decodes nothing: every lookup answers
// null, which the callers turn into "".
package com.baidu.hi.text;

public final class StringHelper {

    private StringHelper() {
    }

    public static String resolve(String resource) {
        return null;
    }

    public static String getBdim(String name) {
        return null;
    }
}
