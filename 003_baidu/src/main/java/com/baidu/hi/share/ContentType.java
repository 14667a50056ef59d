/*
 * Maps between three encodings of a shared message's kind: each constant has a number and a ctype
 * string, and name cards add their own cardtype digits. Lookups fall back instead of throwing:
 * unknown numbers and ctypes become WEB, and unknown cardtypes become NAMECARDERROR. valyeToXml
 * writes "0" for any type that is not a card. valueOf(int) sits beside the enum's built-in
 * valueOf(String).
 */
package com.baidu.hi.share;

/**
 * What a shared message carries: its ctype in the share XML ("<content ctype=...>"), its cardtype
 * in a name card ("<namecard cardtype=...>"), and the number an outside app passes as "type".
 */
public enum ContentType {
    TEXT(1, "text"),
    IMAGE(2, "image"),
    WEB(3, "web"),
    MUSIC(4, "music"),
    VIDEO(5, "video"),
    SYS_TEXT(6, "systext"),
    SYS_IMAGE(7, "sysimage"),
    SYS_FILE(8, "sysfile"),
    VCARDFRIEND(9, "friend"),
    VCARDGROUP(10, "group"),
    VCARDPUBLIC(11, "public"),
    PHONE_CONTACT(12, "phonecontact"),
    /**
     * Number 0 belongs to this constant, so valueOf(0) returns NAMECARDERROR rather than the WEB
     * fallback.
     */
    NAMECARDERROR(0, "error");

    private final int value;

    private final String stringValue;

    ContentType(int value, String stringValue) {
        this.value = value;
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    /**
     * The type an outside app passes; an unknown number is a web page.
     */
    public static ContentType valueOf(int value) {
        // A linear scan over values(); every number is distinct, so at most one constant matches.
        for (ContentType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return WEB;
    }

    /**
     * The ctype of the share XML; a missing or unknown one is a web page.
     */
    public static ContentType valueFromString(String stringValue) {
        for (ContentType type : values()) {
            // equals is called on the constant's string, so a null argument matches nothing and
            // yields WEB without an exception.
            if (type.stringValue.equals(stringValue)) {
                return type;
            }
        }
        return WEB;
    }

    /**
     * A name card's cardtype: "1" a friend, "2" a group, "3" a public account, "4" a phone
     * contact; anything else is a broken card.
     */
    public static ContentType valueFromXml(String cardType) {
        // Cardtype digits are not the constants' numbers: VCARDFRIEND is 9 for valueOf but "1"
        // here.
        if ("1".equals(cardType)) {
            return VCARDFRIEND;
        } else if ("2".equals(cardType)) {
            return VCARDGROUP;
        } else if ("3".equals(cardType)) {
            return VCARDPUBLIC;
        } else if ("4".equals(cardType)) {
            return PHONE_CONTACT;
        }
        return NAMECARDERROR;
    }

    /**
     * The cardtype written for a name card, the inverse of valueFromXml.
     */
    public static String valyeToXml(ContentType type) {
        if (type == VCARDFRIEND) {
            return "1";
        } else if (type == VCARDGROUP) {
            return "2";
        } else if (type == VCARDPUBLIC) {
            return "3";
        } else if (type == PHONE_CONTACT) {
            return "4";
        }
        // Every non-card type, NAMECARDERROR included, gives "0", which valueFromXml reads back as
        // NAMECARDERROR; so TEXT becomes "0" and then NAMECARDERROR.
        return "0";
    }
}
