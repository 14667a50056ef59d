/*
 * Holds one parsed mail address and its optional display name. getEmailAddress builds it from a
 * raw header by tokenizing with Android's RFC 822 tokenizer and keeping only the first entry.
 */
package com.baidu.hi.mail.eas.providers;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

/**
 * A mail address with its display name, as a header gives it: "Name &lt;user@host&gt;" or
 * "user@host".
 */
public class Address {
    private final String address;
    private final String name;

    public Address(String address, String name) {
        this.address = address;
        this.name = name;
    }

    /**
     * Parses the first address of a header value; null when the value is empty or holds no
     * address with an '@'.
     */
    public static Address getEmailAddress(String rawAddress) {
        if (TextUtils.isEmpty(rawAddress)) {
            return null;
        }
        // The tokenizer splits on commas, so for "Name <user@host>, other@host" only user@host
        // with the name Name is kept.
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(rawAddress);
        if (tokens.length == 0) {
            return null;
        }
        String addr = tokens[0].getAddress();
        if (TextUtils.isEmpty(addr) || addr.indexOf('@') < 0) {
            return null;
        }
        String displayName = tokens[0].getName();
        // An empty display name is stored as null, so a parsed address has a null name rather than
        // an empty one.
        return new Address(addr, TextUtils.isEmpty(displayName) ? null : displayName);
    }

    public String getAddress() {
        return address;
    }

    /** The display name; null when the header gives none. */
    public String getName() {
        return name;
    }
}
