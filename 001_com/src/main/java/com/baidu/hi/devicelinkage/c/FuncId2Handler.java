/*
 * Uses the base request flow unchanged, with dialog state 2.
 */
package com.baidu.hi.devicelinkage.c;

/**
 * funcId 2: Moves the meeting in the box's room onto the box.
 */
class FuncId2Handler extends DeviceRequestHandler {

    FuncId2Handler() {
        super(2);
    }
}
