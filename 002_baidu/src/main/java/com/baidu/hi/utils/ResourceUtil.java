/*
 * All four methods look the name up in AvatarUtil: the boolean methods ask whether its table has
 * the name, and the getters return the matching resource id.
 */
package com.baidu.hi.utils;

/**
 * The head images bundled with the app: a head name that is one of them is shown from the
 * app's resources (AvatarUtil's table) instead of a file.
 */
public class ResourceUtil {

    public static boolean isDefaultHead(String headName) {
        return AvatarUtil.containsHeader(headName);
    }

    public static Integer getDefaultHeadResId(String headName) {
        return AvatarUtil.getHeaderResId(headName);
    }

    /**
     * The same lookup as isDefaultHead, under another name.
     */
    public static boolean isLocalResource(String name) {
        return AvatarUtil.containsHeader(name);
    }

    public static Integer getResourceId(String name) {
        return AvatarUtil.getHeaderResId(name);
    }
}
