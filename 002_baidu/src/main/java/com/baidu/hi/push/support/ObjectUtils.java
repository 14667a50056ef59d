/*
 * Null-safe string equality: two nulls are equal, while a null and a non-null string are not.
 */
package com.baidu.hi.push.support;

public class ObjectUtils {

    public static boolean isEqual(String object1, String object2) {
        return (object1 == null && object2 == null) || (object1 != null && object2 != null && object1.equals(object2));
    }
}
