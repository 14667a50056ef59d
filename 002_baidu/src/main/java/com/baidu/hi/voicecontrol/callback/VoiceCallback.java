/*
 * Declares an empty interface with no methods, constants or supertypes.
 */
package com.baidu.hi.voicecontrol.callback;

public interface VoiceCallback {
}
