/*
 * Shortens a display name. Null or empty gives "". All digits keep the last four ("123456" becomes
 * "3456"). Names that ToastUtil.isChinese accepts keep their last two characters. Anything else
 * keeps only its first character. Shorter strings stay whole.
 */
package com.baidu.hi.voice.utils;

import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.ToastUtil;

public class NameAbbreviator {

    public static  String abbreviateName(String name) {
        if (StringUtils2.isNotEmpty(name)) {
            if (!ToastUtil.isAllDigits(name)) {
                if (ToastUtil.isChinese(name)) {
                    if (name.length() >= 2) {
                        name = name.substring(name.length() - 2, name.length());
                    }
                } else {
                    name = name.substring(0, 1);
                }
            } else if (name.length() >= 4) {
                name = name.substring(name.length() - 4, name.length());
            }
        } else {
            name = "";
        }
        return name;
    }
}
