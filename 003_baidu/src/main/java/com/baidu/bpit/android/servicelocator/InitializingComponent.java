/*
 * Declares one no-argument callback, `didInit`, that implementing classes provide.
 */
package com.baidu.bpit.android.servicelocator;

public interface InitializingComponent {

    void didInit();

}
