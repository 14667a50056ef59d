/*
 * Uses the base request flow unchanged, with dialog state 3.
 */
package com.baidu.hi.devicelinkage.c;

/**
 * funcId 3: Takes the meeting on the box back out of the room.
 */
class FuncId3Handler extends DeviceRequestHandler {

    FuncId3Handler() {
        super(3);
    }
}
