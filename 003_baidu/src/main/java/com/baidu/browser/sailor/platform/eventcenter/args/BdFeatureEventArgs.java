/*
 * Names a feature in an event; it has no web view, so EventFilter passes it to every listener.
 */
package com.baidu.browser.sailor.platform.eventcenter.args;

import com.baidu.browser.sailor.platform.eventcenter.BdSailorEventArgs;

public class BdFeatureEventArgs extends BdSailorEventArgs<Void> {
    private String mFeatureName;

    public String getFeatureName() {
        return mFeatureName;
    }

    public void setFeatureName(String featureName) {
        mFeatureName = featureName;
    }
}
