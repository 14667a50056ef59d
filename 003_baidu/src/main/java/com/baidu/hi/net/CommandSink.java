/*
 * Package-private contract NetManager implements for sequence numbers and for sending data by
 * connection type.
 */
package com.baidu.hi.net;

interface CommandSink {
    int nextSequence();
    int sendWithType(int connType, String data, int trackId);
}
