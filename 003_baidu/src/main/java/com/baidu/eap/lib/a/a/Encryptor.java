/*
 * Groups string encryption under one type, which RsaEncryptor implements.
 */
package com.baidu.eap.lib.a.a;

public interface Encryptor extends StringEncryptor {
}
