/*
 * inject has an empty body, so calling it leaves any target unchanged.
 */
package com.baidu.hi;

/**
 * Hands the application's shared parts to the objects that ask for them when they are made.
 * The device handlers that ask now declare no such parts, so inject sets nothing on them.
 */
public class AppComponent {

    public void inject(Object target) {
    }
}
