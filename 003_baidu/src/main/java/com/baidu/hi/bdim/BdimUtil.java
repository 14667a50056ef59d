/*
 * Returns the installed app's version name through PackageInfoUtil; the query argument is ignored,
 * so every caller gets the same answer. The private constructor keeps the class from being
 * instantiated.
 */
package com.baidu.hi.bdim;

import com.baidu.hi.HiApplication;
import com.baidu.hi.utils.PackageInfoUtil;

/**
 * Answers a page of the company's domain that asks whether it runs inside this IM client.
 */
public final class BdimUtil {

    private BdimUtil() {
    }

    /**
     * The version name of this client, which tells the page it is inside it; the page's own
     * argument carries nothing the answer depends on.
     */
    public static String getBdimInfo(String query) {
        return PackageInfoUtil.getVersionName(HiApplication.context);
    }
}
