/* Stand-in for the location SDK's listener (com.baidu.location); see BDLocation. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
