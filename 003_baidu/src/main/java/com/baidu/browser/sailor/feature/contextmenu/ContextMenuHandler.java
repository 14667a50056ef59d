/*
 * Types context-menu handlers by extending FeatureCallback, with no members of its own.
 */
package com.baidu.browser.sailor.feature.contextmenu;

import com.baidu.browser.sailor.platform.featurecenter.FeatureCallback;

public interface ContextMenuHandler extends FeatureCallback {
}
