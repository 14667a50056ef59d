/*
 * Gives each request a name used as its log tag.
 */
package com.baidu.hi.luckymoney.channel.request;

interface Request {
    String getRequestName();
}
