/* Stand-in for the location SDK's listener base class (com.baidu.location); see BDLocation. */
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {
}
