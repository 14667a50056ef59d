/*
 * Holder for one scan outcome. getText returns displayResult as it is, and toString shows type and
 * displayResult but not codeType.
 */
package com.baidu.hi.openapis.model;

/**
 * What a QR code scan found: the kind of code and the text to show for it.
 */
public class QrScanResult {
    public int type;
    public String displayResult;
    /** What was read: 2 a bar code, anything else a QR code. */
    public int codeType;

    /**
     * @return the text the code carries, as shown to the user
     */
    public String getText() {
        return displayResult;
    }

    @Override
    public String toString() {
        return "QrScanResult{type=" + type + ", displayResult=" + displayResult + "}";
    }
}
