package com.baidu.hi.utils;

/**
 * What a web page's picture request hands to the screen that picks or takes the pictures. The
 * pictures themselves reach the page through the upload events (PicJsUploadResultEvent), so no
 * screen calls back through it.
 *
 * @param <T> the kind of item picked
 */
public interface MediaCallback<T> {
}
