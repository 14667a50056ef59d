/*
 * Holds the file-share base URL with a trailing slash, for building request paths.
 */
package com.baidu.hi.file.fileshare;

import com.baidu.hi.common.Constant;

public class FShareConstants {

    public static final String baseUrl = Constant.FSHARE_BASE_URL + "/";

}
