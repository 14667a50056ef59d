/*
 * Callbacks for long presses in a page, one for each kind of target, each given the pressed text
 * or address.
 */
package com.baidu.hi.webapp.core.webview;

/**
 * Told what the user long-pressed in a page: an e-mail address, a place, a phone number, a link or
 * an image.
 */
public interface WebViewListener {

    void onLongPressEmail(String email);

    void onLongPressGEO(String geo);

    void onLongPressNumber(String number);

    void onLongPressSrcAnchor(String url);

    void onLongPressImgAnchor(String imageUrl);
}
