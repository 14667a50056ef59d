package com.baidu.hi.player;

/**
 * Told when the audio player is done with a file (played to the end or stopped).
 */
public interface AudioPlayCallback {
    void callback(String param);
}
