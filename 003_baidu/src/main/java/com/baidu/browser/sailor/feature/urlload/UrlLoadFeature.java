/*
 * Marks URL-load feature callbacks by extending FeatureCallback, adding no members.
 */
package com.baidu.browser.sailor.feature.urlload;

import com.baidu.browser.sailor.platform.featurecenter.FeatureCallback;

public interface UrlLoadFeature extends FeatureCallback {

}
