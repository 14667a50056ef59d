package com.baidu.searchbox.aps.center.callback.impl;

import com.baidu.searchbox.aps.center.callback.UICallback;

/**
 * Used when the host names no UI callback: the center's screens show only the center's own content.
 */
public class DefaultUICallback extends UICallback {
}
