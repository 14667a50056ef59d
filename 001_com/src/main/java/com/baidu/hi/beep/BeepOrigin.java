/*
 * Process-wide singleton holding three flags that record where a beep request came from. Callers
 * set the flags, ask isNotFromQrOrChat, and call reset to clear all three.
 */
package com.baidu.hi.beep;

public class BeepOrigin {
    private boolean fromQRImage = false;

    private boolean fromQrScan = false;

    private boolean fromChatLink = false;

    private static BeepOrigin instance;

    private BeepOrigin() {

    }

    public static BeepOrigin getInstance() {
        if (instance == null) {
            synchronized (BeepOrigin.class) {
                if (instance == null) {
                    instance = new BeepOrigin();
                }
            }
        }
        return instance;
    }

    public void setFromQRImage(boolean fromQRImage) {
        this.fromQRImage = fromQRImage;
    }

    public void setFromQrScan(boolean fromQrScan) {
        this.fromQrScan = fromQrScan;
    }

    public void setFromChatLink(boolean fromChatLink) {
        this.fromChatLink = fromChatLink;
    }

    /**
     * Sets both QR flags together, the combination that isNotFromQrOrChat counts as a QR origin.
     */
    public void markFromQrImageAndScan() {
        this.fromQRImage = true;
        this.fromQrScan = true;
    }

    public boolean isNotFromQrOrChat(){
        // Example: fromQRImage true, fromQrScan false and no chat link returns true; both QR
        // flags, or the chat-link flag alone, return false.
        if ((fromQRImage && fromQrScan) || fromChatLink) {
            return false;
        } else {
            return true;
        }
    }

    public void reset(){
        fromQRImage = false;
        fromQrScan = false;
        fromChatLink = false;
    }

    @Override
    public String toString() {
        return "BeepOrigin{" +
                "fromQRImage=" + fromQRImage +
                ", fromQrScan=" + fromQrScan +
                ", fromChatLink=" + fromChatLink +
                '}';
    }
}
