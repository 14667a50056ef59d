/*
 * Holds one process-wide Otto Bus that every caller of get() shares.
 */
package com.baidu.hi.bus;

import com.squareup.otto.Bus;

/**
 * Otto Event Bus
 *
 */
public class OttoBus {

    private static final Bus BUS = new Bus();

    private OttoBus() {
    }

    public static Bus get() {
        return BUS;
    }

}
