/*
 * HTTP verbs that FileShareLoader.load switches on to choose get or post.
 */
package com.baidu.hi.file.fileshare.loader;

public enum FSHARE_METHOD_TYPE {
    GET, POST
}
