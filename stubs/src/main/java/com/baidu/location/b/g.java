// Stand-in for the location SDK's Wi-Fi scan worker (com.baidu.location.b.g). The SDK's engine is
// not available here: its calls do nothing.
package com.baidu.location.b;

public class g {
    private static final g INSTANCE = new g();

    public static g a() {
        return INSTANCE;
    }

    public void c() {
    }

    public void d() {
    }
}
