// Stand-in for the location SDK's offline-data uploader (com.baidu.location.d.h). The SDK's
// server can't be reached here: it is never ready and uploads nothing.
package com.baidu.location.d;

public class h {
    private static final h INSTANCE = new h();

    public static h a() {
        return INSTANCE;
    }

    public boolean d() {
        return false;
    }

    public void i() {
    }

    public void m() {
    }
}
