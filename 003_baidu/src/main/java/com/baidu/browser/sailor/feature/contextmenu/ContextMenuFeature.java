/*
 * Tags context-menu feature callbacks; it only extends FeatureCallback and adds no members.
 */
package com.baidu.browser.sailor.feature.contextmenu;

import com.baidu.browser.sailor.platform.featurecenter.FeatureCallback;

public interface ContextMenuFeature extends FeatureCallback {

}
