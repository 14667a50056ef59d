/*
 * Constants are declared in lifecycle order, so ordinal() and compareTo() rank START lowest and
 * DISMISS highest.
 */
package com.baidu.hi.voiceinput;

/**
 * State of one voice input session: START once recording is asked for, READY when the recognizer
 * listens, CANCEL after the user released or cancelled, EXIT when the session is over, DISMISS once
 * the board that owns it is closed (late callbacks are then ignored).
 */
public enum VoiceStatus {
    START,
    READY,
    CANCEL,
    EXIT,
    DISMISS
}
