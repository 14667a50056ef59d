// Stand-in for the location SDK's upload-readiness check (com.baidu.location.b.d). The SDK's
// engine is not available here: it is never ready.
package com.baidu.location.b;

public class d {
    private static final d INSTANCE = new d();

    public static d a() {
        return INSTANCE;
    }

    public boolean e() {
        return false;
    }
}
