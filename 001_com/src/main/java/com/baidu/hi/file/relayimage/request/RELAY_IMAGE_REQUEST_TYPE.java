/*
 * Relay request types, each tagged with an int code so that parse can map a stored code back to a
 * constant.
 */
package com.baidu.hi.file.relayimage.request;

/**
 * Define relay request type.
 */
public enum RELAY_IMAGE_REQUEST_TYPE {
    /**
     * Type unknown.
     */
    UNKNOWN(0),
    /**
     * Request upload image.
     */
    UPLOAD(1),
    /**
     * Request download image.
     */
    DOWNLOAD(2);

    private final int code;

    RELAY_IMAGE_REQUEST_TYPE(final int code) {
        this.code = code;
    }

    private int getCode() {
        return this.code;
    }

    /**
     * Linear scan over values(): parse(2) returns DOWNLOAD, and a code with no match, such as 5,
     * returns UNKNOWN instead of null.
     */
    public static RELAY_IMAGE_REQUEST_TYPE parse(int code) {
        RELAY_IMAGE_REQUEST_TYPE[] types = RELAY_IMAGE_REQUEST_TYPE.values();

        if (types != null) {
            for (RELAY_IMAGE_REQUEST_TYPE type: types) {
                if (type.getCode() == code) {
                    return type;
                }
            }
        }

        return RELAY_IMAGE_REQUEST_TYPE.UNKNOWN;
    }
}
