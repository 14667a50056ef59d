/*
 * Plain holder for a user name, user id and result code.
 */
package com.baidu.hi.utils;

public class UcryptResult {
    /**
     * 用户名
     */
    public String username;
    /**
     * 用户ID
     */
    public int userid;
    /**
     * 解密结果
     */
    public int result;
}
