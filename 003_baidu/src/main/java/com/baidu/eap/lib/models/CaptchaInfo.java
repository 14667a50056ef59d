/*
 * Pairs a captcha image URL with the key that identifies that captcha.
 */
package com.baidu.eap.lib.models;

public class CaptchaInfo {
    public String imageUrl;
    public String vcodeKey;

    public CaptchaInfo(String imageUrl, String vcodeKey) {
        this.imageUrl = imageUrl;
        this.vcodeKey = vcodeKey;
    }
}
