/*
 * Stand-in for the browser engine's Base64 helper (com.baidu.webkit.sdk.internal.Base64): plain
 * Base64 as the framework writes it.
 */
package com.baidu.webkit.sdk.internal;

public final class Base64 {

    private Base64() {
    }

    /** @return the data in Base64; wrapLines breaks the text into lines of 76 */
    public static byte[] encode(byte[] data, boolean wrapLines) {
        return android.util.Base64.encode(data, wrapLines ? android.util.Base64.DEFAULT : android.util.Base64.NO_WRAP);
    }
}
