/*
 * Stand-in for the permission helper library's PermissionConfig (com.baidu.a), which can't be had
 * here: whether a permission check that fails outright counts as a denial (strict) or not.
 */
package com.baidu.a;

public final class PermissionConfig {

    private static final boolean STRICT_MODE = false;

    private PermissionConfig() {
    }

    public static boolean isStrictMode() {
        return STRICT_MODE;
    }
}
