/*
 * Stand-in for the browser engine's video player factory (com.baidu.webkit.sdk.VideoPlayerFactory):
 * the engine is Android's own WebView here, which plays pages' videos itself, so a factory handed
 * to it is kept and not called.
 */
package com.baidu.webkit.sdk;

public abstract class VideoPlayerFactory {
}
