// Stand-in for the location SDK's positioning-state holder (com.baidu.location.a.h). The SDK's
// location engine is not available here: its state is always 0 (not positioning).
package com.baidu.location.a;

public class h {
    private static final h INSTANCE = new h();

    public static h a() {
        return INSTANCE;
    }

    /** The engine's state; 0, as no engine runs. */
    public int d() {
        return 0;
    }
}
