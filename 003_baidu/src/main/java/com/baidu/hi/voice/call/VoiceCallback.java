package com.baidu.hi.voice.call;

import com.baidu.hi.voice.presenter.VoiceEventListeners;

/**
 * What a screen outside a call learns from the voice daemon (VoiceDaemonService.start/stop):
 * the network type as it changes.
 */
public interface VoiceCallback extends VoiceEventListeners.NetworkTypeListener {
}
