/*
 * Holds one string, set once at construction and never reassigned.
 */
package com.baidu.eap.lib.a.a.a;

public class SecretHolder {
    private final String secret;

    public SecretHolder(String secret) {
        this.secret = secret;
    }
}
