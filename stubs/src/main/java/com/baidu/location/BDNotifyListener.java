/* Stand-in for the location SDK's distance notifier (com.baidu.location); see BDLocation. */
package com.baidu.location;

public class BDNotifyListener {
    public void onNotify(BDLocation location, float distance) {
    }
}
