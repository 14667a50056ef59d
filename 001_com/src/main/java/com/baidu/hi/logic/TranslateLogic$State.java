package com.baidu.hi.logic;

/**
 * Translation states of a message. The callbacks here set only SUCCESS and FAILURE.
 */
enum State {
    PROCESS, SUCCESS, FAILURE, ACTIVE_SHOW_ORIGINAL
}
