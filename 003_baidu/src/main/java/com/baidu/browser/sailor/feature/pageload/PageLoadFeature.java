/*
 * Marks page-load feature callbacks by extending FeatureCallback, adding no members.
 */
package com.baidu.browser.sailor.feature.pageload;

import com.baidu.browser.sailor.platform.featurecenter.FeatureCallback;

public interface PageLoadFeature extends FeatureCallback {

}
