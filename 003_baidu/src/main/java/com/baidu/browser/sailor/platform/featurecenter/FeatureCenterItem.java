package com.baidu.browser.sailor.platform.featurecenter;

/**
 * Feature的Sailor监听器接口.
 */
public interface FeatureCenterItem {

}
