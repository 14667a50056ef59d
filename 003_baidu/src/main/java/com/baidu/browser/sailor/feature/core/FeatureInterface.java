package com.baidu.browser.sailor.feature.core;

import com.baidu.browser.sailor.platform.featurecenter.FeatureCenterItem;

/**
 * 定义Feature接口
 */
public interface FeatureInterface extends FeatureCenterItem {
}
