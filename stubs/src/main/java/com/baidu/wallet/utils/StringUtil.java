// Stand-in for the wallet SDK's string helper (com.baidu.wallet.utils.StringUtil): the web
// addresses a wallet page may link to (http or https).
package com.baidu.wallet.utils;

import java.util.regex.Pattern;

public class StringUtil {
    public static final Pattern AcceptUrlPat = Pattern.compile("^https?://\\S+$", Pattern.CASE_INSENSITIVE);
}
