/*
 * Declares one operation that turns a message into its encrypted text.
 */
package com.baidu.eap.lib.a.a;

public interface StringEncryptor {
    String encrypt(String message);
}
