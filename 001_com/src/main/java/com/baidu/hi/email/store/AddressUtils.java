package com.baidu.hi.email.store;

import android.text.TextUtils;

/**
 * Address utils
 *
 */
class AddressUtils {

    /**
     * "a@b.com" -> "a"; returns null for an empty address
     *
     * @param address address
     * @return result
     */
    public static String getLocalPart(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        // Only the text before the first '@' is kept; without '@' the whole address is returned.
        String[] parts = address.split("@", 0);
        return parts[0];
    }
}
