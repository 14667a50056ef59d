/*
 * Network connection categories, from Wi-Fi through 4G, 3G and 2G to unknown.
 */
package com.baidu.hi.email.ui;

enum NetType {
	TYPE_WIFI,
	TYPE_4G,
    TYPE_3G,
    TYPE_2G,
    TYPE_UNKNOW
}
