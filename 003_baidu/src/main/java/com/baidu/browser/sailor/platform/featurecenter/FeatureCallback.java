/*
 * Declares no methods, so implementing it only adds a type.
 */
package com.baidu.browser.sailor.platform.featurecenter;

public interface FeatureCallback {
}
