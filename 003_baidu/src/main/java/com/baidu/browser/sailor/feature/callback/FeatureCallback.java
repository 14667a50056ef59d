/*
 * Declares a versioned callback whose start method runs its work.
 */
package com.baidu.browser.sailor.feature.callback;

public interface FeatureCallback {
    
    /**
     * 当前回调类版本号
     * 
     * @return int
     */
    public int getVersion();
    
    /**
     * 执行回调函数
     */
    public void start();
}
